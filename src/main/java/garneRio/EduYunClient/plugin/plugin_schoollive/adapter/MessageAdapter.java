/*
 * A RecyclerView adapter for a chat room feed, with row 0 fixed as an announcement and every later
 * row drawn from the message list. Row 0 shows live_msg, and tapping it opens the convention URL
 * in a web page. Position p (p ≥ 1) binds messages.get(p - 1), so the count is the list size plus
 * one. ViewHolder.setContent draws either a custom notice (message type 100, read from the remote
 * extension map) or a user line with an avatar, a coloured nickname and an avatar tap that passes
 * the sender uid to onClickUserListener. Holders are recycled across rows, so each branch resets
 * background, padding and click handlers.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.onClickUserListener;
import garneRio.EduYunClient.support.util.DensityUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private List<ChatRoomMessage> messages;
    private LayoutInflater inflater;
    private Context context;
    private String live_msg, convention;
    private Drawable mDrawable;

    public MessageAdapter(Context context, List<ChatRoomMessage> messageList, String live_msg, String convention) {
        this.context = context;
        messages = messageList;
        inflater = LayoutInflater.from(context);
        this.live_msg = live_msg;
        this.convention = convention;
        // Loaded once and passed as the placeholder for every avatar load.
        mDrawable = context.getResources().getDrawable(R.drawable.care_default_head);//默认头像
    }

    /**
     * Optional; the avatar click checks it for null before use.
     */
    private onClickUserListener userListener;

    public void setOnClickUserListener(onClickUserListener userListener) {
        this.userListener = userListener;
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.item_message_chat, parent, false);
        return new MessageAdapter.ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder holder, int position) {
        if (position == 0) {
            //  加上前者为公告信息
            holder.rl_bg.setBackgroundResource(R.color.transparent);
            holder.rl_bg.setPadding(0, 0, 0, 0);
            holder.mIv_header.setVisibility(View.GONE);
            // With an empty live_msg the text is left as it was.
            if (!TextUtils.isEmpty(live_msg)) {
                SpannableString spannableString = new SpannableString(live_msg);
                int colorLeft = context.getResources().getColor(R.color.common_school_live_text);
                // Colours live_msg from index 5 to the end, so the first five characters keep the
                // default colour. A live_msg shorter than 5 characters keeps the default colour.
                spannableString.setSpan(new ForegroundColorSpan(colorLeft), Math.min(5, live_msg.length()), live_msg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tv_message.setText(spannableString);
            }
            holder.tv_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                    // An empty convention makes the tap do nothing; otherwise the URL opens with a
                    // fixed page title.
                    if (!StringFormatUtil.isStringEmpty(convention)) {


                        webIntentData.url = convention;
                        webIntentData.title = "世纪守护文明公约";
                        WebViewActivity.webActivityTask(context, webIntentData);
                    }
                }
            });

        } else {
            // Message rows restore the padding and background that row 0 strips, since a holder
            // may come back from the announcement row.
            holder.rl_bg.setPadding(DensityUtil.dip2px(context, context.getResources().getDimension(R.dimen.common_dp_5)), DensityUtil.dip2px(context, context.getResources().getDimension(R.dimen.common_dp_2)), DensityUtil.dip2px(context, context.getResources().getDimension(R.dimen.common_dp_5)), DensityUtil.dip2px(context, context.getResources().getDimension(R.dimen.common_dp_2)));
            holder.rl_bg.setBackgroundResource(R.drawable.shape_gray_trans);
            // Drops the convention click that row 0 may have left on this recycled holder.
            holder.tv_message.setOnClickListener(null);
            // The offset skips the announcement row, e.g. position 1 binds messages.get(0).
            holder.setContent(messages.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 messages give 4 rows, and a null list still gives the single announcement
        // row.
        return (messages != null) ? messages.size() + 1 : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mIv_header;
        private TextView tv_message;
        private RelativeLayout rl_bg;
        /**
         * Sender id for the bound message, set in setContent and read by the avatar click when it
         * fires.
         */
        long uid;

        public ViewHolder(View itemView) {
            super(itemView);
            mIv_header = (CircleImageView) itemView.findViewById(R.id.iv_header);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            rl_bg = (RelativeLayout) itemView.findViewById(R.id.rl_bg);
        }

        public void setContent(ChatRoomMessage cm) {
            // Type value 100 marks a custom message whose meaning comes from the remote extension
            // map. Without ext_mes_type it returns early, leaving the row cleared.
            if (cm.getMsgType().getValue() == 100) {
                mIv_header.setVisibility(View.GONE);
                tv_message.setText("");
                Map<String, Object> map_msg_remot_extension = cm.getRemoteExtension();
                if (map_msg_remot_extension.get("ext_mes_type") == null) {
                    return;
                }
                // The cast assumes the value is an Integer; any other type throws
                // ClassCastException.
                int mesType = (Integer) map_msg_remot_extension.get("ext_mes_type");
                if (mesType == 1) {
                    int modify_mes_type = (int) map_msg_remot_extension.get("modify_mes_type");
                    // The content value is cast to HashMap, so a different Map type throws
                    // ClassCastException.
                    HashMap<String, Object> map_content = (HashMap<String, Object>) map_msg_remot_extension.get("content");
                    // Only sub-type 3 (join notice showing nick_name) and sub-types 6/7 (plain
                    // message text) are drawn; any other value leaves the row cleared.
                    if (modify_mes_type == 3) {
                        mIv_header.setVisibility(View.GONE);
                        String nickName = (String) map_content.get("nick_name");
                        tv_message.setText(context.getResources().getString(R.string.join_room, nickName));   //"进入直播间"
                    } else if (modify_mes_type == 6 || modify_mes_type == 7) {
                        mIv_header.setVisibility(View.GONE);
                        String message = (String) map_content.get("message");
                        tv_message.setText(message);
                    }
                }
            } else {
                mIv_header.setVisibility(View.VISIBLE);
                String nickname="";
                String avatar="";
                // A direction value of 1 takes the sender's nickname, avatar and uid from the chat
                // room extension; any other value shows the signed-in user's own data from
                // BaseData.
                if (cm.getDirect().getValue() == 1) {
                    //来自于远端
                    nickname = cm.getChatRoomMessageExtension().getSenderNick();
                    avatar = cm.getChatRoomMessageExtension().getSenderAvatar();
                    Map map = cm.getChatRoomMessageExtension().getSenderExtension();
                    try {
                        // The uid is converted through its string form, so numbers and numeric
                        // strings both parse; a missing or non-numeric value lands in the catch
                        // and uid keeps whatever an earlier bind stored.
                        uid = Long.valueOf(map.get("uid")+"");
                    } catch (Exception e) {

                    }
                }else{
                    nickname = "我";
                    avatar=BaseData.getInstance(context).img_thumbnail;
                    uid = BaseData.getInstance(context).uid;
                }
                // Falls back to mDrawable when the avatar cannot be shown.
                FileCacheForImage.DisplayImage(avatar, mIv_header, new FileCacheForImage.Options(mDrawable));
                String content = cm.getContent();
                SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.school_live_msg, nickname, content));
                int colorLeft = context.getResources().getColor(R.color.common_school_live_text);
                // Colours the first nickname.length() characters, which covers the nickname only
                // when the school_live_msg format begins with it, e.g. "我" colours index 0.
                spannableString.setSpan(new ForegroundColorSpan(colorLeft), 0, nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_message.setText(spannableString);
                // A new listener is set on each bind and reads uid when the tap happens, so it
                // reports the sender of the message currently bound.
                mIv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userListener != null) {
                            userListener.onClickUser(uid);
                        }
                    }
                });
            }

        }

    }
}
