/*
 * Fixed text and a visibility flag for the unbind confirmation dialog.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.util;

/**
 * 设备配置信息
 */
public class DeviceStringConfig {
    //解除绑定弹窗提示消息
    public static final String CONFIG_UNBIND_DIALOG_MESSAGE = "确定要取消绑定吗？";
    public static final String CONFIG_UNBIND_DIALOG_TITLE_STR = "解除绑定";
    public static final boolean CONFIG_UNBIND_DIALOG_TITLE_SHOW = false;//标题是否显示
}
