/*
 * Feeds a live room's chat into a RecyclerView, with a fixed notice row at position 0 followed by
 * one row per message in the given list. The notice row shows live_msg with the text after its
 * fifth character tinted and, when a convention URL is set, opens that URL in WebViewActivity on
 * tap. Message rows show the avatar and a tinted sender name, label the current user as "我", and
 * report avatar taps to the registered onClickUserListener with the sender's uid. The list is kept
 * by reference, so changes made to it show on the next bind.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.util.DensityUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class LivingMsgAdapter extends RecyclerView.Adapter<LivingMsgAdapter.MsgHolder> {
    private Activity activity;
    private final List<LivingMsgBean> messages;
    private Drawable mDrawable;
    private String convention,live_msg;
    /**
     * Highlight color used for the notice text and for sender names.
     */
    private int livetextc;
    /**
     * Horizontal (dp5) and vertical (dp2) padding of message rows, computed once in the
     * constructor.
     */
    private int dp5,dp2;
    /**
     * Current user's uid, compared with each sender to label own messages.
     */
    private long myuid;
    private onClickUserListener userListener;
    public void setOnClickUserListener(onClickUserListener listener){
        this.userListener = listener;
    }
    public LivingMsgAdapter(Activity activity, List<LivingMsgBean> messages, String live_msg, String convention) {
        this.activity = activity;
        this.messages = messages;
        this.live_msg = live_msg;
        this.convention = convention;
        Resources res = activity.getResources();
        mDrawable = res.getDrawable(R.drawable.care_default_head);
        livetextc = res.getColor(R.color.common_school_live_text);
        dp2 = DensityUtil.dip2px(activity,activity.getResources().getDimension(R.dimen.common_dp_2));
        dp5 = DensityUtil.dip2px(activity,activity.getResources().getDimension(R.dimen.common_dp_5));
        myuid = BaseData.getInstance(activity).uid;
    }

    @NonNull
    @Override
    public MsgHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_message_chat,viewGroup,false);
        return new MsgHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MsgHolder viewHolder, int i) {
        // Position 0 is always the notice row, so message positions are shifted by one.
        if(i == 0){//首条为直播间公约提示
            // Holders are recycled between notice and message rows, so each branch resets the
            // background, padding, avatar visibility and click listener it relies on.
            viewHolder.rl_bg.setBackgroundResource(R.color.transparent);
            viewHolder.rl_bg.setPadding(0,0,0,0);
            viewHolder.mIv_header.setVisibility(View.GONE);
            if(TextUtils.isEmpty(live_msg)){
                viewHolder.tv_message.setText(null);
            }else{
                SpannableString spannableString = new SpannableString(live_msg);
                // The span starts at index 5, so the first five characters keep the default color
                // and the rest take livetextc.
                spannableString.setSpan(new ForegroundColorSpan(livetextc), 5, live_msg.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                viewHolder.tv_message.setText(spannableString);
            }
            viewHolder.tv_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    // With no convention URL the tap does nothing.
                    if(!StringFormatUtil.isStringEmpty(convention)) {
                        data.url = convention;
                        data.title = "世纪守护文明公约";
                        WebViewActivity.webActivity(activity, data);
                    }
                }
            });
        }else{
            viewHolder.rl_bg.setPadding(dp5,dp2,dp5,dp2);
            viewHolder.rl_bg.setBackgroundResource(R.drawable.shape_gray_trans);
            viewHolder.tv_message.setOnClickListener(null);
            // Message i - 1 fills row i, e.g. row 3 shows messages.get(2).
            viewHolder.setContent(messages.get(i-1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the notice row; a null list still yields just that row.
        return messages != null ? messages.size() + 1 : 1;
    }

    public class MsgHolder extends RecyclerView.ViewHolder {
        /**
         * Sender uid of the bound message, read by the avatar click listener at tap time, so it
         * reflects the latest bind.
         */
        long uid;
        private CircleImageView mIv_header;
        private TextView tv_message;
        private RelativeLayout rl_bg;

        MsgHolder(View itemView) {
            super(itemView);
            mIv_header = itemView.findViewById(R.id.iv_header);
            tv_message = itemView.findViewById(R.id.tv_message);
            rl_bg = itemView.findViewById(R.id.rl_bg);
        }

        public void setContent(LivingMsgBean bean) {
            // System rows leave uid and the avatar listener from an earlier bind in place, but the
            // avatar is hidden, so it cannot be tapped.
            if(bean.uid == 0){//无发送者的系统消息，不显示头像
                mIv_header.setVisibility(View.GONE);
                tv_message.setText(bean.message);
            }else{
                mIv_header.setVisibility(View.VISIBLE);
                uid = bean.uid;
                String nick_name;
                // The current user's own messages are labeled "我" instead of their nickname.
                if(uid == myuid){
                    nick_name = "我";
                }else{
                    nick_name = bean.nick_name;
                }
                FileCacheForImage.DisplayImage(bean.avatar,mIv_header,new FileCacheForImage.Options(mDrawable));
                SpannableString spannableString = new SpannableString(activity.getResources().getString(R.string.school_live_msg,nick_name,bean.message));
                // Tints the first nick_name.length() characters, which covers the nickname only
                // when the school_live_msg format starts with it; an empty name gets no span.
                if(!TextUtils.isEmpty(nick_name))
                spannableString.setSpan(new ForegroundColorSpan(livetextc), 0, nick_name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv_message.setText(spannableString);
                mIv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are dropped when no listener is registered.
                        if(userListener != null)
                            userListener.onClickUser(uid);
                    }
                });
            }
        }
    }
}
