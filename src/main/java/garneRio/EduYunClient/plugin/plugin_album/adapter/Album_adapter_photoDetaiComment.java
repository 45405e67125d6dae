/*
 * Binds photo comments into list rows and sends taps on them to the photo detail activity. Each
 * bind fills the row through ViewHolder.setData, highlights the row whose comment id equals
 * mSelectCommentId, and attaches new click and long-click handlers. A tap on the row or on its
 * content text opens the delete panel for the viewer's own comment and the reply panel for anyone
 * else's. A long press selects the comment and then shows one of two popups from the activity.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.plugin.plugin_album.utils.DateUtil;
import garneRio.EduYunClient.plugin.plugin_album.view.GrowthNameClickableSpan;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 评论适配
 */
public class Album_adapter_photoDetaiComment extends BaseAdapter {

    private final List<Album_entity_photoDetailComment> mList;
    private Activity mContext;
    private Album_activity_photoDetail mActivity;
    /**
     * Pixel size given to the avatar's width and height and to the icon's height in
     * ViewHolder.init.
     */
    int amazeAvaSize;
    /**
     * Both colors are read once in the constructor and then reused on every bind.
     */
    int comment_normal_bg, comment_select_bg;
    /**
     * Stays 0 until a long press selects a comment, so a comment whose id is 0 would show as
     * selected from the start.
     */
    private int mSelectCommentId = 0;

    public Album_adapter_photoDetaiComment(Album_activity_photoDetail mActivity, Activity mContext, List<Album_entity_photoDetailComment> list, int amazeAvaSize) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mList = list;
        this.amazeAvaSize = amazeAvaSize;

        Resources mResources = mContext.getResources();
        comment_normal_bg = mResources.getColor(R.color.growth_item_background);
        comment_select_bg = mResources.getColor(R.color.growth_comment_selected_bg);
    }

    /**
     * Redraws every row, so only the matching one keeps the highlight.
     */
    public void setSelectCommentId(int commentId) {
        this.mSelectCommentId = commentId;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Album_entity_photoDetailComment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mConvertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            mConvertView = LayoutInflater.from(mContext).inflate(R.layout.view_album_detail_comment_item, parent, false);
            holder.init(mConvertView);
            mConvertView.setTag(holder);
        } else {
            mConvertView = convertView;
            holder = (ViewHolder) mConvertView.getTag();
        }
        // The icon shows only on the first row and the divider is hidden only on the last; both
        // are set on each bind because rows are recycled.
        if (position == 0) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        final Album_entity_photoDetailComment data = getItem(position);
        holder.setData(data);//设置数据
        //设置选中颜色
        if (data.id == mSelectCommentId) {
            holder.mainlayout.setBackgroundColor(comment_select_bg);
        } else {
            holder.mainlayout.setBackgroundColor(comment_normal_bg);
        }
        //点击回复事件
        mConvertView.setOnClickListener(new CClick(data));
        //长按删除事件
        Clong cLong = new Clong(mConvertView, position);
        // The same listener goes on the content text and on the row, so a long press on either one
        // selects the comment.
        holder.content.setOnLongClickListener(cLong);
        mConvertView.setOnLongClickListener(cLong);
        return mConvertView;
    }

    /**
     * Compares the comment's author with the current account uid: for one's own comment the delete
     * panel opens, and otherwise the send panel opens anchored on the title bar with this comment.
     */
    private void click(final Album_entity_photoDetailComment commentData) {
        long myId = BaseData.getInstance(mActivity).uid;
        if (commentData.uid == myId)
            mActivity.mCommentDeletePanel.show(mActivity, commentData);
        else
            mActivity.mCommentSendPanel.show(mActivity.getTitleBar(), commentData);

    }

    /**
     * Holds the comment bound at bind time, so a tap acts on that comment object.
     */
    final class CClick extends UnDoubleClickListener {
        Album_entity_photoDetailComment commentData;

        CClick(Album_entity_photoDetailComment commentData) {
            this.commentData = commentData;
        }

        @Override
        public void onUnDoubleClick(View v) {
            click(commentData);
        }
    }

    /**
     * Spans the whole content text, so tapping the text runs click just as tapping the row does.
     */
    final class ContentSpan extends ClickableSpan {
        Album_entity_photoDetailComment commentData;

        ContentSpan(Album_entity_photoDetailComment commentData) {
            this.commentData = commentData;
        }

        @Override
        public void onClick(View widget) {
            click(commentData);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }


    /**
     * Holds the position rather than the comment, so each press reads getItem(position) at that
     * moment.
     */
    final class Clong implements View.OnLongClickListener {
        View parent;
        int position;

        Clong(View mConvertView, int position) {
            parent = mConvertView;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            Album_entity_photoDetailComment mComment = getItem(position);
            setSelectCommentId(mComment.id);
            // When checkPosForMenu returns true, the popup is posted to the row's queue and shown
            // after the current pass; otherwise it shows at once. Returning true consumes the long
            // press, so no click follows it.
            if (mActivity.checkPosForMenu(parent, position)) {
                parent.post(new Runnable() {
                    public void run() {
                        showpop();
                    }
                });
            } else {
                showpop();
            }
            return true;
        }

        public void showpop() {
            Album_entity_photoDetailComment mComment = getItem(position);
            // A two-option popup appears when the activity allows deleting or the comment is the
            // viewer's own; otherwise a one-option popup appears.
            if (mActivity.canDelete() || mComment.uid == BaseData.getInstance(mActivity).uid) {
                mActivity.showTextPopTwo(parent, mComment);
            } else {
                mActivity.showTextPopOne(parent, mComment);
            }
        }

    }


    private class ViewHolder {
        LinearLayout mainlayout;
        View divider;
        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;
        ImageView icon;

        public void init(View itemView) {
            mainlayout = (LinearLayout) itemView.findViewById(R.id.item_comment_layout);
            avatar = (ImageView) itemView.findViewById(R.id.item_avatar);
            // Replaces the avatar's layout params with LinearLayout ones sized amazeAvaSize by
            // amazeAvaSize.
            avatar.setLayoutParams(new LinearLayout.LayoutParams(amazeAvaSize, amazeAvaSize));
            name = (TextView) itemView.findViewById(R.id.item_name);
            // LinkMovementMethod lets the clickable spans in the name and content receive taps.
            name.setMovementMethod(LinkMovementMethod.getInstance());
            time = (TextView) itemView.findViewById(R.id.item_time);
            content = (TextView) itemView.findViewById(R.id.item_content);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setTag(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_comment_iamge);
            icon.getLayoutParams().height = amazeAvaSize;
            divider = itemView.findViewById(R.id.item_divider);
        }

        public void setData(Album_entity_photoDetailComment data) {
            final Album_entity_photoDetailComment entity = data;
            // With no thumbnail, the tag is cleared so that a later URL on this recycled view
            // starts a download, and the default head is shown.
            if (TextUtils.isEmpty(entity.imgThumbnail)) {
                avatar.setTag(null);
                avatar.setImageResource(R.drawable.growth_default_head);
            } else {
                String last_photo_url = (String) avatar.getTag();
                // Downloads only when the URL differs from the one last requested for this
                // ImageView.
                if (TextUtils.isEmpty(last_photo_url) || !last_photo_url.equals(entity.imgThumbnail)) {
                    avatar.setTag(entity.imgThumbnail);
                    Drawable placeholder = content.getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(entity.imgThumbnail, avatar, new FileCacheForImage.SimpleDownCaCheListener(placeholder, placeholder));
                }
            }
            avatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    HostImpl.getHostInterface(mContext).goUserCenterActivity(mContext, entity.uid);
                }
            });
            String entityName = entity.name;
            if (TextUtils.isEmpty(entityName)) {
                name.setText("");
            } else {
                SpannableStringBuilder spc = new SpannableStringBuilder(entityName);
                // The whole name becomes a clickable span carrying the author's uid.
                spc.setSpan(new GrowthNameClickableSpan(mContext, entity.uid), 0, entity.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.setText(spc);
            }

            // An unparseable send time gives null, and then 0 is passed to getCommentDate.
            Date mdata = StringFormatUtil.getDate(entity.sendTime);
            time.setText(DateUtil.getCommentDate(mdata == null ? 0 : mdata.getTime()));
            SpannableStringBuilder _spc = new SpannableStringBuilder();
            // A nonzero replyUid adds the two-character prefix 回复, then the reply name with its
            // span starting at index 2, then a full-width colon; a name of 3 characters gets the
            // span [2,5). An empty replyName leaves only the prefix and the colon.
            if (entity.replyUid != 0) {
                _spc.append("回复");
                if (!TextUtils.isEmpty(entity.replyName)) {
                    _spc.append(entity.replyName);
                    _spc.setSpan(new GrowthNameClickableSpan(mContext, entity.replyUid), 2, 2 + entity.replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                _spc.append('：');
            }
            _spc.append(CommonUtilsManager.getExpressionString(mActivity, entity.content, content));
            // ContentSpan covers the whole text, prefix included, so a tap anywhere on the content
            // runs click.
            _spc.setSpan(new ContentSpan(entity), 0, _spc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(_spc);
        }
    }
}
