/*
 * Gives the album screens their own bottom-dialog type, with all behaviour inherited from
 * CommonBottomDialog.
 */
package garneRio.EduYunClient.plugin.plugin_album.ui.common;

import android.content.Context;

import garneRio.EduYunClient.ui.common.CommonBottomDialog;

/**
 * 相册底部弹出对话框的基类：全宽、从屏幕底部滑出，子类在 onCreate 中设置内容。
 */
public class albumBottomDialog extends CommonBottomDialog {

    public albumBottomDialog(Context context) {
        super(context);
    }
}
