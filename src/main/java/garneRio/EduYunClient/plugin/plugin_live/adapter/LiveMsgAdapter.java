/*
 * Binds live-room chat messages to a RecyclerView, one TextView row per LiveRecordMsgEntity, shown
 * as "name: message" through CommonUtilsManager.getExpressionString. The constructor reads the
 * signed-in user's uid and display name once from BaseData. Each bind compares the message's
 * sender with that uid to pick the own-message style or the other-member style. Another member's
 * name comes from the message, then from the hosting Context if it implements
 * onChatRoomMemberInterface, then from the raw sender id.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.onChatRoomMemberInterface;
import garneRio.EduYunClient.support.util.CommonUtilsManager;

public class LiveMsgAdapter extends RecyclerView.Adapter<LiveMsgAdapter.MyViewHolder> {
    private Context mContext;
    private final List<LiveRecordMsgEntity> msgList;
    /**
     * Signed-in uid, read once at construction; a message whose from equals it is drawn as the
     * user's own.
     */
    private long mUID;
    private String mName;
    public LiveMsgAdapter(Context context, List<LiveRecordMsgEntity> msgs) {
        mContext = context;
        msgList = msgs;
        BaseData baseData = BaseData.getInstance(mContext);
        mUID = baseData.uid;
        mName = baseData.nick_name;
        // The display name falls back from nick_name to realName to the literal "我", so the
        // own-message prefix always has a name.
        if (TextUtils.isEmpty(mName)){
            mName = baseData.realName;
            if (TextUtils.isEmpty(mName)){
                mName = "我";
            }
        }
        // Grey used only for other members' name prefixes; it is resolved once here instead of on
        // every bind.
        namecolor = mContext.getResources().getColor(R.color.common_text_grey_color);
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_msg,viewGroup,false));
    }
    private int namecolor;
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        //登录的用户是否是自己
        LiveRecordMsgEntity info = msgList.get(position);
        if (mUID == info.from){
            //自己
            holder.msg_name.setSelected(true);
            String prefix = mName + ": ";
            CharSequence spannableString = CommonUtilsManager.getExpressionString(mContext,
                    prefix, info.message, holder.msg_name);
            holder.msg_name.setText(spannableString);
        }else {
            holder.msg_name.setSelected(false);
            //别人发的
            String nickname = info.name;
            // Fallback order when the message has no name: the host Context lookup, then the
            // sender id as text, e.g. from 1234 gives the prefix "1234: ".
            if (TextUtils.isEmpty(nickname)){
                onChatRoomMemberInterface listener = getChatRoomMemberInterface();
                if (listener != null) {
                    nickname = listener.getNickname(info.from);
                }
                if (TextUtils.isEmpty(nickname)){
                    nickname = String.valueOf(info.from);
                }
            }
            String prefix = nickname + ": ";
            SpannableString spannableString = new SpannableString(
                    CommonUtilsManager.getExpressionString(mContext,
                            prefix, info.message, holder.msg_name));
            // The span covers the first prefix.length() characters, e.g. "Tom: " colours indices 0
            // to 5, so it greys only the name as long as getExpressionString keeps the prefix at
            // the start.
            spannableString.setSpan(new ForegroundColorSpan(namecolor),0,prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.msg_name.setText(spannableString);
        }
    }

    /**
     * Returns the Context itself only when it implements the member lookup, otherwise null, so the
     * adapter also works in hosts without one.
     */
    private onChatRoomMemberInterface getChatRoomMemberInterface(){
        if (mContext instanceof onChatRoomMemberInterface){
            return (onChatRoomMemberInterface) mContext;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView msg_name;
        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            msg_name = itemView.findViewById(R.id.msg_name);
        }
    }
}
