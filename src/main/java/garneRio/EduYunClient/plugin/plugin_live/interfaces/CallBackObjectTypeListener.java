/*
 * Callback that hands back one chosen item with an int type or position.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * 回传一个选中的对象及其位置/类型（如滚轮弹窗中选中的项）
 */
public interface CallBackObjectTypeListener<T> {
    void callBack(T obj, int type);
}
