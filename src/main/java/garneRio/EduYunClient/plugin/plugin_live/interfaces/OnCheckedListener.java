/*
 * Callback that reports a new checked state, such as agreeing to terms.
 */
package garneRio.EduYunClient.plugin.plugin_live.interfaces;

/**
 * 选中状态变化回调（如同意协议）
 */
public interface OnCheckedListener {
    void onChecked(boolean isCheck);
}
