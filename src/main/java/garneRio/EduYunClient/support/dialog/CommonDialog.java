/*
 * Declares a chainable contract for a common dialog. Each setter returns the same CommonDialog so
 * calls can be chained, and the show methods return void to end the chain. Instances are not
 * created directly: Build asks the host interface for the given activity to supply the concrete
 * subclass, so that host decides the look and behaviour.
 */
package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import garneRio.EduYunClient.support.impl.HostImpl;

public abstract class CommonDialog {

    /**
     * Resolves the host interface from the activity and passes the activity on again, so the
     * returned dialog is bound to it.
     */
    public static CommonDialog Build(Activity activity) {
        return HostImpl.getHostInterface(activity).getCommonDialog(activity);
    }

    /**
     * 设置对话框标题
     */
    public abstract CommonDialog setTitle(CharSequence title);

    public abstract CommonDialog setTitle(boolean b);

    public abstract CommonDialog setSelfMsg(View.OnClickListener listener);

    public abstract CommonDialog setSystemMsg(View.OnClickListener listener);

    public abstract void showCheckBox();

    /**
     * 设置对话框信息
     */
    public abstract CommonDialog setMessage(CharSequence message);

    /**
     * 设置对话框的注释大小
     */
    public abstract CommonDialog setMessage(float msgSize);

    /**
     * 设置取消按钮及其事件
     */
    public abstract CommonDialog setCancel(View.OnClickListener listener);

    /**
     * 设置取消按钮及其事件
     */
    public abstract CommonDialog setCancel(CharSequence cancel, View.OnClickListener listener);

    /**
     * 设置确认按钮及其事件
     */
    public abstract CommonDialog setConfirm(View.OnClickListener listener);

    /**
     * 设置确认按钮及其事件
     */
    public abstract CommonDialog setConfirm(CharSequence confirm, View.OnClickListener listener);

    public abstract CommonDialog setClose(View.OnClickListener listener);

    public abstract CommonDialog setClose(CharSequence close, View.OnClickListener listener);

    /**
     * 添加dismiss监听接口
     */
    public abstract CommonDialog setDismissListener(DialogInterface.OnDismissListener listener);

    public abstract CommonDialog setCheckBox(View.OnClickListener listener);

    public abstract void showclose();

    public abstract void showaffirm();

    public abstract void showconfirm();

    public abstract void showChooseMsgType();

    public abstract void showLoginDialog();
}
