/*
 * Wraps a bottom operate dialog that offers chat, SMS and call for a member's parent, and routes
 * the chosen option index to an onContactListener. show must be called before a click can arrive,
 * since OnClick reads the member stored there.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.app.Activity;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.classMemberBean;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

public class ContactPanl implements OperateDialog.OnOperateListener {
    private OperateDialog mDialog;
    private classMemberBean memberBean;
    public interface onContactListener{
        void onChat(long uid);
        void onSMS(long tel);
        void onTel(long tel);
    }
    private onContactListener listener;

    public ContactPanl(Activity activity){
        // The option order matches the indices 0, 1 and 2 that OnClick handles.
        mDialog = HostImpl.getHostInterface(activity).getBottomOperateDialog(activity,new String[]{"发起会话","发送短信","拨打电话"});
        mDialog.setOnClickListener(this);
    }

    public void setOnContactListener(onContactListener listener){
        this.listener = listener;
    }

    @Override
    public void OnClick(int index) {
        if (listener != null)
        {
            switch (index){
                case 0:
                    // Chat receives the parent's gen_uid, while SMS and call receive gen_tel.
                    listener.onChat(memberBean.gen_uid);
                    break;
                case 1:
                    listener.onSMS(memberBean.gen_tel);
                    break;
                case 2:
                    listener.onTel(memberBean.gen_tel);
                    break;
            }
        }
    }

    public void show(Activity activity, classMemberBean memberBean){
        this.memberBean = memberBean;
        mDialog.setTitle(memberBean.real_name+"的家长");
        mDialog.show(activity);
    }
}
