/*
 * Shows chat lines in a RecyclerView, one TextView per row, drawing either from live chat room
 * messages or from recorded message entities depending on the constructor used. Each row is
 * labeled with the sender's name or a self label and rendered with expression support through
 * CommonUtilsManager. The activity used for that rendering and for the current-user lookup is only
 * set through setActivity, so it stays null until that call.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.support.util.CommonUtilsManager;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MyViewHolder> {
    private List<ChatRoomMessage> msgData;
    private List<LiveRecordMsgEntity> model;
    private LayoutInflater mInflater;
    /**
     * 0 selects the chat room list; the recorded-list constructor stores whatever type it is
     * given.
     */
    private int type = 0;
    private Activity activity;

    public MsgAdapter(List<ChatRoomMessage> msgData, LayoutInflater mInflater) {
        this.msgData = msgData;
        this.mInflater = mInflater;
    }

    public MsgAdapter(List<LiveRecordMsgEntity> model, LayoutInflater mInflater,int type) {
        this.mInflater = mInflater;
        this.model = model;
        this.type = type;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.layout_msg, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int j) {
        // Type 0 binds from msgData; every other type binds from model.
        if(type == 0) {
            if (msgData != null && msgData.size() > 0) {
                ChatRoomMessage message = msgData.get(j);
                String name = "";
                // A direction value of 1 takes the sender's nickname from the chat room extension;
                // any other direction uses the self label.
                if (message.getDirect().getValue() == 1) {
                    name = message.getChatRoomMessageExtension().getSenderNick() + " :";
                } else {
                    name = "我 :";
                }
                viewHolder.msg_name.setText(CommonUtilsManager.getExpressionString(activity, name, message.getContent(), viewHolder.msg_name));
            }
        }else{
            if(model != null && model.size() > 0){
                LiveRecordMsgEntity entity = model.get(j);
                String name = "";
                // Compares the current account's uid with the entity's sender to decide between
                // the self label and the stored name.
                if(BaseData.getInstance(activity).uid == entity.getFrom()){
                    name = "我 :";
                }else {
                    name = entity.getName()+":";
                }
                viewHolder.msg_name.setText(CommonUtilsManager.getExpressionString(activity, name, entity.getMessage(), viewHolder.msg_name));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from model only when type is 2; every other type counts msgData.
        if(type == 2){
            return model != null ? model.size() : 0;
        }
        return msgData != null ? msgData.size() : 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView msg_name;

        public MyViewHolder(View view) {
            super(view);
            msg_name = (TextView) view.findViewById(R.id.msg_name);

        }
    }
}
