/*
 * Lists a student's contacts inside a dialog, each row being either a chat entry or a phone entry,
 * and acts on the tapped one. The adapter keeps the dialog and activity it was created with, and
 * each holder keeps the contact last bound to it for its click handler. A contact value of 0 shows
 * a notice that no parent is bound and leaves the dialog open. Any other value makes a chat row
 * open ChatActivity aimed at that value and any other row dial it, and the dialog is then
 * dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudentContacts;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.TelUtils;

public class PopuwindowAdapter extends RecyclerView.Adapter <PopuwindowAdapter.PopuwindowViewHolder>{
    /**
     * Used as given by the caller; the adapter reads it but never changes it.
     */
    private final List<AttMoveStudentContacts> list;
    /**
     * Dismissed once a chat or dial action has been started, so the user lands on the new screen.
     */
    private Dialog mDialog;
    private Activity mActivity;
    public PopuwindowAdapter(Dialog dialog, List<AttMoveStudentContacts> list, Activity activity) {
            mDialog=dialog;
        this.list=list;
        this.mActivity=activity;
    }

    class PopuwindowViewHolder extends RecyclerView.ViewHolder{
        private AttMoveStudentContacts attContact;
        /**
         * Type codes compared with the contact's type; only CHAT is tested, so any type other than
         * 1, PHONE included, is handled as a phone number.
         */
        private int CHAT=1;
        private int PHONE=0;
        public TextView name;
        public ImageView pic;
        public LinearLayout layout;

        PopuwindowViewHolder(View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.student_name);
            pic=itemView.findViewById(R.id.pop_pic);
            // Attached once per holder; it reads attContact, which setData replaces on each bind.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Ignores taps on a holder that has not been bound yet.
                    if(attContact == null)
                        return;
                    if(attContact.value==0){
                        HostImpl.getHostInterface(mActivity).showMessage("该学生还未绑定家长哟~");
                    }else{
                            if(attContact.type==CHAT){
                                ActivityChatIntentDataForSingle activityChatIntentDataForSingle=new ActivityChatIntentDataForSingle();
                                // Here value is the chat target uid; in the else branch the same
                                // value is the number to dial.
                                activityChatIntentDataForSingle.uid_target=attContact.value;
                                activityChatIntentDataForSingle.backMessageCenter=false;
                                Intent intent = new Intent(mActivity, ChatActivity.class);
                                intent.putExtra("IntentData",activityChatIntentDataForSingle);
                                mActivity.startActivity(intent);
                            }else{
                                TelUtils.startDial(mActivity,attContact.value);
                            }
                            mDialog.dismiss();
                    }
                }
            });
        }

        public void setData(AttMoveStudentContacts pbinBean) {
                this.attContact= pbinBean;
                name.setText(pbinBean.name);
                // The icon follows the same rule as the click: type 1 gets the chat icon and every
                // other type the call icon.
                if(pbinBean.type==CHAT){
                        pic.setImageResource(R.drawable.menu_faqihuihua);
                }else{
                        pic.setImageResource(R.drawable.menu_call);
                }
        }
    }
    @NonNull
    @Override
    public PopuwindowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflated with the activity's inflater; passing the parent with false applies its
                // layout params without attaching the view.
                View view=LayoutInflater.from(mActivity).inflate(R.layout.item_moving_student_dialog_item,parent,false);
                return new PopuwindowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PopuwindowViewHolder holder, int position) {
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
