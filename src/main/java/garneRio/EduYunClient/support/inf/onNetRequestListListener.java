package garneRio.EduYunClient.support.inf;

import java.util.List;

/**
 * Gives one page of items plus the full total, which can be larger than the list size.
 */
public interface onNetRequestListListener<T> {
    /**
     * 网络请求，回调函数
     * @param list
     * @param total
     * @param msg
     */
    void onNetRequestList(List<T> list, int total, String msg);
}
