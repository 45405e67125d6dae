/*
 * Builds confirmation dialogs from one shared layout that holds a message view and a title view.
 * Two variants use AlertDialog.Builder with the inflated view and standard buttons: the positive
 * button runs the caller's listener and the negative button dismisses. The title variant instead
 * installs the layout into a dialog that is already shown and wires the layout's own buttons.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class MyCourseDialogUtils {

    /**
     * 提交确认对话框
     */
    public static void initDialog(Activity activity,String text,DialogInterface.OnClickListener listener){
        View mView = activity.getLayoutInflater().inflate(R.layout.live_mycourse_dialog_layout, null);
        TextView dialogText = (TextView) mView.findViewById(R.id.live_mycourse_dialog_text);
        dialogText.setText(text);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity,5);
        mBuilder.setView(mView);
        mBuilder.setPositiveButton("确定", listener);
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.create();
        mBuilder.show();
    }

    /**
     * 带标题的提交确认对话框
     */
    public static void initTitleDialog(Activity activity,String titletext,String text, View.OnClickListener listener){
        final AlertDialog builder = new AlertDialog.Builder(activity).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown. Setting the window content afterwards replaces that layout, and the views
        // looked up below exist only after that.
        builder.show();
        builder.getWindow().setContentView(R.layout.live_mycourse_dialog_layout);
        TextView dialogText = (TextView) builder.findViewById(R.id.live_mycourse_dialog_text);
        TextView dialogTitle = (TextView) builder.findViewById(R.id.live_mycourse_dialog_title);
        dialogTitle.setText(titletext);
        dialogText.setText(text);
        builder.getWindow().findViewById(R.id.EduCenter_Dialog_NegativeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               builder.dismiss();
            }
        });
        // The positive button gets the caller's View listener directly and does not dismiss the
        // dialog, so closing it is up to that listener.
        builder.getWindow().findViewById(R.id.EduCenter_Dialog_PositiveBtn).setOnClickListener(listener);
    }

    /**
     * 可自定义确定按钮文字的提交确认对话框
     */
    public static void initPositiveDialog(Activity activity,String posText,String text, DialogInterface.OnClickListener listener){
        View mView = activity.getLayoutInflater().inflate(R.layout.live_mycourse_dialog_layout, null);
        TextView dialogText = (TextView) mView.findViewById(R.id.live_mycourse_dialog_text);
        dialogText.setText(text);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity,5);
        mBuilder.setView(mView);
        mBuilder.setPositiveButton(posText, listener);
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.create();
        mBuilder.show();
    }

}
