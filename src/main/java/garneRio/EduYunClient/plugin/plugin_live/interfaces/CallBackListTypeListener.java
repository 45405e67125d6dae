/*
 * Callback that hands back a list of chosen items with an int type.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

import java.util.List;

/**
 * 回传选中的一组对象及其类型（如多选弹窗中选中的项）
 */
public interface CallBackListTypeListener<T> {
    void callBack(List<T> list, int type);
}
