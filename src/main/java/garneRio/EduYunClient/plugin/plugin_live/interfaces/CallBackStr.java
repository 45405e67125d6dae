/*
 * Callback that hands back one chosen string, such as a dialog choice.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * 回传一个字符串（如弹窗中选中的项）
 */
public interface CallBackStr {
    void callBack(String str);
}
