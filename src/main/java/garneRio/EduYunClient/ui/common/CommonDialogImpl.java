/*
 * Builds and shows a custom-styled dialog over an Activity through a fluent builder. Setter calls
 * store labels, listeners, a title switch and a line-spacing multiplier in fields. One of the show
 * methods then inflates a layout, applies those fields and displays it. Each show method creates a
 * fresh AlertDialog, stores it in alertDialog, shows it and only then installs the inflated view
 * as its content. Buttons are wired to this object's onClick, which forwards the click to the
 * matching stored listener, then dismisses the dialog and clears alertDialog, so setters must be
 * called before the show method they should affect.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.view.RoundFrameLayout;

/**
 * Acts as its own click listener so every dialog button goes through one dispatch point, which
 * both forwards the click and closes the dialog.
 */
public class CommonDialogImpl extends CommonDialog implements View.OnClickListener{

    /**
     * Button and text labels. Each show method overwrites a view's text only when
     * TextUtils.isEmpty is false, so a null or empty value keeps the layout's default text.
     */
    private CharSequence title,message,confirm,cancel,close;
    /**
     * Optional callbacks, each invoked by onClick only when non-null; the dialog is dismissed
     * whether or not one is set.
     */
    private View.OnClickListener confirmOnClickListener,cancelOnClickListener,closeOnClickListener,systemMsgOnClistener,selfMsgOnClistener;
    /**
     * Fired for check box taps in showCheckBox, through a separate wrapper listener that does not
     * dismiss the dialog.
     */
    private View.OnClickListener checkBoxOnClickListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * When false, the title view is hidden and the message gets a taller minimum height to take up
     * the freed space.
     */
    private boolean hasTitle = true;
    private float messageMult = 1;
    /**
     * Owner of every dialog built here; its application context is used for inflation and
     * resources.
     */
    private Activity activity;
    /**
     * Holds the most recently shown dialog; onClick ignores clicks while it is null and resets it
     * to null after dismissing.
     */
    private Dialog alertDialog;

    public CommonDialogImpl(Activity activity){
        this.activity = activity;
    }

    @Override
    public CommonDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * Overload that only toggles title visibility, separate from setTitle(CharSequence), which
     * sets the text.
     */
    @Override
    public CommonDialog setTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
        return this;
    }

    @Override
    public CommonDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Overload that takes the line-spacing multiplier rather than the message text.
     */
    @Override
    public CommonDialog setMessage(float messageMult) {
        this.messageMult = messageMult;
        return this;
    }

    @Override
    public CommonDialog setConfirm(CharSequence confirm, View.OnClickListener confirmOnClickListener) {
        this.confirm = confirm;
        this.confirmOnClickListener = confirmOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setCancel(CharSequence cancel, View.OnClickListener cancelOnClickListener) {
        this.cancel = cancel;
        this.cancelOnClickListener = cancelOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setClose(CharSequence close, View.OnClickListener closeOnClickListener) {
        this.close = close;
        this.closeOnClickListener = closeOnClickListener;
        return this;
    }

    /**
     * Replaces only the listener and keeps any label set earlier.
     */
    @Override
    public CommonDialog setConfirm(View.OnClickListener confirmOnClickListener) {
        this.confirmOnClickListener = confirmOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setCancel(View.OnClickListener cancelOnClickListener) {
        this.cancelOnClickListener = cancelOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setClose(View.OnClickListener closeOnClickListener) {
        this.closeOnClickListener = closeOnClickListener;
        return this;
    }

    @Override
    public CommonDialog setCheckBox(View.OnClickListener checkBoxOnClickListener) {
        this.checkBoxOnClickListener = checkBoxOnClickListener;
        return this;
    }


    @Override
    public CommonDialog setSystemMsg(View.OnClickListener systemMsgOnClistener) {
        this.systemMsgOnClistener = systemMsgOnClistener;
        return this;
    }

    @Override
    public CommonDialog setSelfMsg(View.OnClickListener selfMsgOnClistener) {
        this.selfMsgOnClistener = selfMsgOnClistener;
        return this;
    }

    @Override
    public CommonDialog setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Message-only dialog with just the close control: the whole button_layout holding confirm and
     * cancel is hidden, so the close button, which runs closeOnClickListener and dismisses, is the
     * only button.
     */
    @Override
    public void showclose() {
        alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_TRADITIONAL).create();
        // The dismiss listener runs on every dismissal path, including onClick's dismiss and a
        // back press.
        if(dismissListener!=null)
            alertDialog.setOnDismissListener(dismissListener);
        Context content = activity.getApplicationContext();
        Resources resources = content.getResources();
        View view = View.inflate(content, R.layout.view_common_dialog, null);
        RoundFrameLayout roundFrameLayout = (RoundFrameLayout) view.findViewById(R.id.round_layout);
        roundFrameLayout.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));

        //dialog的关口
        Button close_botton_dialog = (Button) view.findViewById(R.id.close);
        close_botton_dialog.setOnClickListener(this);
        if(!TextUtils.isEmpty(close))
            close_botton_dialog.setText(close);

        TextView title_tv = (TextView) view.findViewById(R.id.title);
        TextView message_tv = (TextView) view.findViewById(R.id.message);
        // With a title the message is kept at least 70dp tall, without one at least 80dp, so the
        // body does not shrink when the title is removed.
        if(hasTitle) {
            if(!TextUtils.isEmpty(title))
                title_tv.setText(title);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        }else {
            //隐藏title
            title_tv.setVisibility(View.GONE);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_80));
        }
        // setLineSpacing(0, mult) keeps the extra spacing at zero and scales line height by the
        // multiplier; skipped at the default of 1.
        if(messageMult!=1)
            message_tv.setLineSpacing(0,messageMult);
        if(!TextUtils.isEmpty(message))
            message_tv.setText(message);

        ////隐藏按钮
        view.findViewById(R.id.button_layout).setVisibility(View.GONE);
        //布局插入
        alertDialog.show();
        // show() lets AlertDialog install its own built-in layout; setting the custom view
        // afterwards replaces it, so swapping these two calls would leave the standard layout on
        // screen.
        alertDialog.setContentView(view);

    }

    /**
     * Single-button confirmation: confirm is visible, cancel is hidden although it still gets a
     * label and a listener, and the close control is hidden.
     */
    @Override
    public void showaffirm() {
        alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_TRADITIONAL).create();
        if(dismissListener!=null)
            alertDialog.setOnDismissListener(dismissListener);
        Context content = activity.getApplicationContext();
        Resources resources = content.getResources();
        View view = View.inflate(content, R.layout.view_common_dialog, null);
        RoundFrameLayout roundFrameLayout = (RoundFrameLayout) view.findViewById(R.id.round_layout);
        roundFrameLayout.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));
        //dialog的确认
        Button confirm_botton_dialog = (Button) view.findViewById(R.id.confirm);
        confirm_botton_dialog.setOnClickListener(this);
        if(!TextUtils.isEmpty(confirm))
            confirm_botton_dialog.setText(confirm);
        //dialog取消
        Button cancel_botton_dialog = (Button) view.findViewById(R.id.cancel);
        cancel_botton_dialog.setOnClickListener(this);
        // With cancel hidden, confirm is the only button that closes the dialog through onClick; a
        // back press still dismisses it and runs only the dismiss listener.
        cancel_botton_dialog.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(cancel))
            cancel_botton_dialog.setText(cancel);

        TextView title_tv = (TextView) view.findViewById(R.id.title);
        TextView message_tv = (TextView) view.findViewById(R.id.message);
        if(hasTitle) {
            if(!TextUtils.isEmpty(title))
                title_tv.setText(title);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        }else {
            //隐藏title
            title_tv.setVisibility(View.GONE);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_80));
        }
        if(messageMult!=1)
            message_tv.setLineSpacing(0,messageMult);
        if(!TextUtils.isEmpty(message))
            message_tv.setText(message);

        ////隐藏按钮
        view.findViewById(R.id.close).setVisibility(View.GONE);
        //布局插入
        alertDialog.show();
        alertDialog.setContentView(view);
    }

    /**
     * Two-button variant: both confirm and cancel are shown and routed through onClick, and only
     * the close control is hidden; otherwise it matches showaffirm.
     */
    @Override
    public void showconfirm() {
        alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_TRADITIONAL).create();
        if(dismissListener!=null)
            alertDialog.setOnDismissListener(dismissListener);
        Context content = activity.getApplicationContext();
        Resources resources = content.getResources();
        View view = View.inflate(content, R.layout.view_common_dialog, null);
        RoundFrameLayout roundFrameLayout = (RoundFrameLayout) view.findViewById(R.id.round_layout);
        roundFrameLayout.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));
        //dialog的确认
        Button confirm_botton_dialog = (Button) view.findViewById(R.id.confirm);
        confirm_botton_dialog.setOnClickListener(this);
        if(!TextUtils.isEmpty(confirm))
            confirm_botton_dialog.setText(confirm);
        //dialog取消
        Button cancel_botton_dialog = (Button) view.findViewById(R.id.cancel);
        cancel_botton_dialog.setOnClickListener(this);
        if(!TextUtils.isEmpty(cancel))
            cancel_botton_dialog.setText(cancel);

        TextView title_tv = (TextView) view.findViewById(R.id.title);
        TextView message_tv = (TextView) view.findViewById(R.id.message);
        if(hasTitle) {
            if(!TextUtils.isEmpty(title))
                title_tv.setText(title);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        }else {
            //隐藏title
            title_tv.setVisibility(View.GONE);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_80));
        }
        if(messageMult!=1)
            message_tv.setLineSpacing(0,messageMult);
        if(!TextUtils.isEmpty(message))
            message_tv.setText(message);

        ////隐藏按钮
        view.findViewById(R.id.close).setVisibility(View.GONE);
        //布局插入
        alertDialog.show();
        alertDialog.setContentView(view);
    }

    /**
     * Two-button dialog with a check box. Unlike the other variants it sets no corner radius and
     * ignores messageMult, and without a title the message minimum height is 100dp instead of
     * 80dp.
     */
    @Override
    public void showCheckBox() {
        alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_TRADITIONAL).create();
        if(dismissListener!=null)
            alertDialog.setOnDismissListener(dismissListener);
        Context content = activity.getApplicationContext();
        Resources resources = content.getResources();
        View view = View.inflate(content, R.layout.view_common_dialog, null);
        //dialog的确认
        Button confirm_botton_dialog = (Button) view.findViewById(R.id.confirm);
        confirm_botton_dialog.setOnClickListener(this);
        if(!TextUtils.isEmpty(confirm))
            confirm_botton_dialog.setText(confirm);
        //dialog取消
        Button cancel_botton_dialog = (Button) view.findViewById(R.id.cancel);
        cancel_botton_dialog.setOnClickListener(this);
        if(!TextUtils.isEmpty(cancel))
            cancel_botton_dialog.setText(cancel);

        TextView title_tv = (TextView) view.findViewById(R.id.title);
        TextView message_tv = (TextView) view.findViewById(R.id.message);
        if(hasTitle) {
            if(!TextUtils.isEmpty(title))
                title_tv.setText(title);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        }else {
            //隐藏title
            title_tv.setVisibility(View.GONE);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_100));
        }
        if(!TextUtils.isEmpty(message))
            message_tv.setText(message);

        ////隐藏按钮
        view.findViewById(R.id.close).setVisibility(View.GONE);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_checkbox);
        checkBox.setVisibility(View.VISIBLE);
        // Check box taps go to checkBoxOnClickListener through this wrapper instead of onClick, so
        // toggling the box never dismisses the dialog; with no listener set the tap does nothing
        // further.
        checkBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(checkBoxOnClickListener!=null){
                    checkBoxOnClickListener.onClick(v);
                }
            }
        });

        //布局插入
        alertDialog.show();
        alertDialog.setContentView(view);
    }

    /**
     * Uses a separate layout offering two choices plus a close button, all routed through onClick,
     * so picking either option runs its listener and closes the dialog. Here the title switch only
     * changes title visibility, and there is no message text.
     */
    @Override
    public void showChooseMsgType() {
        alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_TRADITIONAL).create();
        if(dismissListener!=null)
            alertDialog.setOnDismissListener(dismissListener);
        Context content = activity.getApplicationContext();
        Resources resources = content.getResources();
        View view = View.inflate(content, R.layout.view_choose_msg_type_dialog, null);

        TextView title_tv = (TextView) view.findViewById(R.id.title);
        if(hasTitle) {
            if(!TextUtils.isEmpty(title))
                title_tv.setText(title);
        }else {
            //隐藏title
            title_tv.setVisibility(View.GONE);
        }

        //dialog的关口
        Button close_botton_dialog = (Button) view.findViewById(R.id.close);
        close_botton_dialog.setOnClickListener(this);
        if(!TextUtils.isEmpty(close))
            close_botton_dialog.setText(close);
        TextView btn_system_msg = (TextView) view.findViewById(R.id.btn_system_msg);
        // Both choice buttons get the same 70dp minimum height.
        btn_system_msg.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        btn_system_msg.setOnClickListener(this);
        TextView btn_self_msg = (TextView) view.findViewById(R.id.btn_self_msg);
        btn_self_msg.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        btn_self_msg.setOnClickListener(this);
        //布局插入
        alertDialog.show();
        alertDialog.setContentView(view);
    }

    /**
     * Message-only dialog with every button area hidden; it is closed by tapping the surrounding
     * window layout.
     */
    @Override
    public void showLoginDialog() {
        alertDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_TRADITIONAL).create();
        if(dismissListener!=null)
            alertDialog.setOnDismissListener(dismissListener);
        Context content = activity.getApplicationContext();
        Resources resources = content.getResources();
        View view = View.inflate(content, R.layout.view_common_dialog, null);
        RoundFrameLayout roundFrameLayout = (RoundFrameLayout) view.findViewById(R.id.round_layout);
        roundFrameLayout.setRoundRadius(resources.getDimension(R.dimen.common_dp_5));

        RelativeLayout dialogBoomLayout = (RelativeLayout) view.findViewById(R.id.dialog_boom_layout);
        dialogBoomLayout.setVisibility(View.GONE);

        RelativeLayout dialogWindowLayout = (RelativeLayout) view.findViewById(R.id.dialog_window_layout);
        // This tap dismisses the dialog directly rather than through onClick, so no stored button
        // listener runs and alertDialog is not cleared; only the dismiss listener, if set, fires.
        dialogWindowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        TextView title_tv = (TextView) view.findViewById(R.id.title);
        TextView message_tv = (TextView) view.findViewById(R.id.message);
        if(hasTitle) {
            if(!TextUtils.isEmpty(title))
                title_tv.setText(title);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_70));
        }else {
            //隐藏title
            title_tv.setVisibility(View.GONE);
            message_tv.setMinHeight(resources.getDimensionPixelSize(R.dimen.common_dp_80));
        }
        if(messageMult!=1)
            message_tv.setLineSpacing(0,messageMult);
        if(!TextUtils.isEmpty(message))
            message_tv.setText(message);

        ////隐藏按钮
        view.findViewById(R.id.button_layout).setVisibility(View.GONE);
        //布局插入
        alertDialog.show();
        alertDialog.setContentView(view);
    }

    /**
     * Dispatches by view id: close, cancel, confirm and the two message-type buttons each map to
     * their own listener. Each listener runs while the dialog is still showing. After the switch
     * the dialog is dismissed for any id, including ones without a case.
     */
    @Override
    public void onClick(View v) {
        // After a dismissal here the field is null, so a second tap that arrives before the dialog
        // has gone is ignored instead of running a listener twice.
        if(alertDialog!=null){
            switch (v.getId()){
                case R.id.close:
                    if(closeOnClickListener!=null){
                        closeOnClickListener.onClick(v);
                    }
                    break;
                case R.id.cancel:
                    if(cancelOnClickListener!=null){
                        cancelOnClickListener.onClick(v);
                    }
                    break;
                case R.id.confirm:
                    if(confirmOnClickListener!=null){
                        confirmOnClickListener.onClick(v);
                    }
                    break;

                case R.id.btn_self_msg:
                    if(selfMsgOnClistener!=null)
                        selfMsgOnClistener.onClick(v);
                    break;
                case R.id.btn_system_msg:
                    if(systemMsgOnClistener!=null)
                        systemMsgOnClistener.onClick(v);
                    break;
            }
            alertDialog.dismiss();
            // Cleared so later clicks fail the null check above until a show method stores a new
            // dialog.
            alertDialog = null;
        }
    }
}
