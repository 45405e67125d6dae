/*
 * Binds one user's growth posts to timeline rows, with a date header and address on the rows that
 * start a new day, then a text, picture, video, link-share or legacy body chosen by grow_up_type.
 * initAddrMap reads the list in order and fills firstDay and dateAddr, and loadGrowthItem reads
 * both sets when it binds a row, so update() must run after growthDatas changes. Each ViewHolder
 * registers its video view weakly in videoViews, which lets the activity call pause() and
 * resume(). Taps open a detail screen and pass getlastid() along.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthSomeoneImageView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.view.image.ImageViewMult;

class GrowthPublishedBySomebodyAdapter extends BaseAdapter {

    /**
     * Serves as the context for inflating rows, reading resources and the login uid, and starting
     * detail screens.
     */
    private GrowthPublishedBySomebodyActivity activity;

    /**
     * Keyed by the date string from StringFormatUtil.getDateString. The list is scanned in order,
     * so the first non-empty addr of each date wins.
     */
    private final Map<String, String> dateAddr = new HashMap<>();//存放地址，相同日期只显示第一个地址

    /**
     * Keyed by create_time, not by position, so any other post with the same timestamp also shows
     * a header. Posts with create_time <= 0 are never added.
     */
    private final Set<Long> firstDay = new HashSet<>();//存放需要显示日期的数据create_time

    /**
     * Compared with the logged-in uid in isSelf and passed to every GrowthSomeoneDetailActivity
     * launch.
     */
    private long mUidTarget;
    /**
     * The caller's list is kept by reference. The caller changes it and then calls update().
     */
    private final List<GrowthData> growthDatas;

    /**
     * Gets one entry per ViewHolder created. Weak references let recycled rows be collected, and
     * pause() and resume() drop the cleared entries.
     */
    private final List<WeakReference<GrowthVideo>> videoViews = new ArrayList<>();
    /**
     * Placeholder for the link-share image, shown when a post has no share picture URL and also
     * given to the download listener.
     */
    private Drawable shareD;

    /**
     * The sets are built before the first getView, because loadGrowthItem depends on them.
     */
    GrowthPublishedBySomebodyAdapter(GrowthPublishedBySomebodyActivity activity, long mUidTarget, List<GrowthData> growthDatas) {
        this.activity = activity;
        this.mUidTarget = mUidTarget;
        this.growthDatas = growthDatas;
        initAddrMap();
        shareD = ResourcesUtil.getInstance(this.activity).getDefaultImgDrawable();
    }

    /**
     * The sets are rebuilt before notifying, so rebound rows see headers and addresses that match
     * the new list.
     */
    void update() {
        initAddrMap();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return growthDatas.size();
    }

    /**
     * Walks the posts in list order and marks a post as a day start when its date string differs
     * from the previous one. nowDate starts as today's date, so for the user's own list no header
     * is added before the first post of a day other than today. Example for self: [today 10:00,
     * today 08:00, yesterday 20:00] gives a header only on the yesterday post. For another user
     * the first post always gets a header, including "今天".
     */
    private void initAddrMap() {
        firstDay.clear();
        dateAddr.clear();
        Date now = new Date();
        String nowDate = StringFormatUtil.getDateString(now);
        GrowthData growthData;
        for (int i = 0, j = growthDatas.size(); i < j; i++) {
            growthData = growthDatas.get(i);
            // An exception from one post is printed and that post is skipped. The loop goes on
            // with the next one.
            try {
                String growthDate = StringFormatUtil.getDateString(new Date(growthData.create_time));
                if (isSelf() || i != 0) {
                    if (!growthDate.equals(nowDate)) {//与上一个日期不同
                        // nowDate moves forward even when create_time <= 0, so such a post still
                        // separates days but gets no header itself.
                        nowDate = growthDate;
                        if (growthData.create_time > 0) {
                            firstDay.add(growthData.create_time);
                        }
                    }
                } else {//非本人时第一条总是显示日期
                    nowDate = growthDate;
                    if (growthData.create_time > 0) {
                        firstDay.add(growthData.create_time);
                    }
                }
                // The address is collected whether or not this post starts the day, so a header
                // can show an address that a later post of the same date carried.
                if (!TextUtils.isEmpty(growthData.addr) && !dateAddr.containsKey(growthDate)) {
                    dateAddr.put(growthDate, growthData.addr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public GrowthData getItem(int position) {
        return growthDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Uses the usual holder pattern with the holder stored as the view's tag. Recycled rows keep
     * their old state, so loadGrowthItem rebinds everything on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_growth_published_by_somebody, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        loadGrowthItem(position, holder);
        return convertView;
    }

    /**
     * True when the displayed user is the logged-in user, which changes how initAddrMap treats the
     * first post.
     */
    private boolean isSelf() {
        return mUidTarget == BaseData.getInstance(activity).uid;
    }

    /**
     * Finds child views once per inflated row and attaches click listeners. The listeners read the
     * bound GrowthData at click time from view tags or from the image view, so they stay correct
     * after the row is recycled.
     */
    final class ViewHolder {
        View firstDayLayout;
        TextView dayTextView;
        TextView monthTextView;
        TextView addrTextView;
        public LinearLayout layout;
        GrowthSomeoneImageView growthImage;
        RelativeLayout imagelayout;
        TextView contentTextView;
        TextView contentSingleTextView;
        TextView picsCountTextView;//只有图片才有
        ImageView shareImg;//link 链接分享图片
        GrowthVideo growthVideo;//播放视频

        ViewHolder(View convertView) {
            ResourcesUtil resourcesUtils = ResourcesUtil.getInstance(activity);
            firstDayLayout = convertView.findViewById(R.id.item_growth_published_by_somebody_firstday_layout);
            dayTextView = convertView.findViewById(R.id.item_growth_published_by_somebody_date_day);
            monthTextView = convertView.findViewById(R.id.item_growth_published_by_somebody_date_month);
            addrTextView = convertView.findViewById(R.id.item_growth_published_by_somebody_address);
            growthImage = convertView.findViewById(R.id.item_growth_published_by_somebody_pics);
            growthImage.setDefaultDrawable(resourcesUtils.getDefaultImgDrawable());
            // Passes the tapped picture's index, so the detail screen opens on that picture.
            growthImage.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
                @Override
                public void onClick(ImageViewMult imageView, int position, String url) {
                    GrowthSomeoneImageView growth = (GrowthSomeoneImageView) imageView;
                    GrowthData growthData = growth.getGrowthData();
                    if (growthData != null) {
                        GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, growthData.id, position, getlastid());
                    }
                }
            });
            layout = convertView.findViewById(R.id.item_growth_published_by_somebody_content_layout);
            // The tag is set in loadGrowthItem on every bind. Posts with pictures open the
            // someone-detail pager at index 0. Other posts open GrowthDetailActivity with the
            // whole GrowthData as the "growth" extra.
            layout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    GrowthData growthData = (GrowthData) v.getTag();
                    if (growthData != null) {
                        if (growthData.hasPic()) {//有图片的内容都跳到详情页
                            GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, growthData.id, 0, getlastid());
                        } else {
                            Intent intent = new Intent(activity, GrowthDetailActivity.class);
                            intent.putExtra("growth", growthData);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            imagelayout = convertView.findViewById(R.id.item_growth_published_by_somebody_image_layout);
            contentTextView = convertView.findViewById(R.id.item_growth_published_by_somebody_content_text);
            // The holder and its TextView are reused, so the filter is added only once here and
            // not on every bind.
            MTextUtil.addInputFilter(contentTextView, new DefaultTopicShowInputFilter(contentTextView));
            picsCountTextView = convertView.findViewById(R.id.item_growth_published_by_somebody_pics_count);
            contentSingleTextView = convertView.findViewById(R.id.item_growth_published_by_somebody_content_single_text);
            MTextUtil.addInputFilter(contentSingleTextView, new DefaultTopicShowInputFilter(contentSingleTextView));
            shareImg = convertView.findViewById(R.id.item_growth_published_by_somebody_share_img);
            growthVideo = convertView.findViewById(R.id.item_growth_published_by_somebody_video);
            growthVideo.setRadius(resourcesUtils.get_dimen_dp(15));//视频圆角边框
            // Reads the tag that the video branch of loadGrowthItem sets.
            growthVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GrowthData growthData = (GrowthData) view.getTag();
                    if (growthData != null) {
                        GrowthSomeoneDetailActivity.goDetail(activity, mUidTarget, growthData.id, 0, getlastid());
                    }
                }
            });
            // Lets pause() and resume() reach this row's video without holding the row strongly.
            videoViews.add(new WeakReference<>(growthVideo));
        }
    }

    /**
     * First sets the date header and address from firstDay and dateAddr, then the body by
     * grow_up_type. Every branch sets the visibility of each view it uses, because a recycled row
     * may still show another post type.
     */
    private void loadGrowthItem(int position, ViewHolder holder) {
        GrowthData growthData = getItem(position);
        // The header shows "今天" for today, with firstDayLayout and the month hidden. It shows "昨天"
        // when DateUtil.afterYesterday is true, and otherwise the day and month text.
        if (firstDay.contains(growthData.create_time)) {
            if (holder.dayTextView.getVisibility() != View.VISIBLE) {
                holder.dayTextView.setVisibility(View.VISIBLE);
            }
            if (DateUtils.isToday(growthData.create_time)) {//今天
                holder.firstDayLayout.setVisibility(View.GONE);
                holder.monthTextView.setVisibility(View.GONE);
                holder.dayTextView.setText("今天");
            } else {
                holder.firstDayLayout.setVisibility(View.VISIBLE);
                if (DateUtil.afterYesterday(growthData.create_time)) {//昨天
                    holder.monthTextView.setVisibility(View.GONE);
                    holder.dayTextView.setText("昨天");
                } else {
                    holder.monthTextView.setVisibility(View.VISIBLE);
                    holder.dayTextView.setText(growthData.getDay());
                    holder.monthTextView.setText(growthData.getMonthString());
                }
            }

            // Looks up the address under the same date-string key that initAddrMap used.
            String growthDate = StringFormatUtil.getDateString(new Date(growthData.create_time));
            if (dateAddr.containsKey(growthDate)) {
                holder.addrTextView.setVisibility(View.VISIBLE);
                holder.addrTextView.setText(dateAddr.get(growthDate));
            } else {
                holder.addrTextView.setVisibility(View.GONE);
            }
        } else {
            // Rows that don't start a day hide every header view that a recycled row may have
            // shown.
            holder.firstDayLayout.setVisibility(View.GONE);
            holder.monthTextView.setVisibility(View.GONE);
            holder.dayTextView.setVisibility(View.GONE);
            holder.addrTextView.setVisibility(View.GONE);
        }
        // Read back by the content layout's click listener.
        holder.layout.setTag(growthData);
        switch (growthData.grow_up_type) {
            case 0:
                // A null picture list counts as zero pictures.
                int picSize = growthData.pic_url_s == null ? 0 : growthData.pic_url_s.size();
                if (picSize == 0) {//没有图片时只显示文字
                    holder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                    if (holder.imagelayout.getVisibility() != View.GONE) {
                        holder.imagelayout.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(growthData.context)) {
                        if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                            holder.contentSingleTextView.setVisibility(View.GONE);
                        }
                    } else {
                        CharSequence string = CommonUtilsManager.getExpressionString(activity, growthData.context, holder.contentSingleTextView);
                        holder.contentSingleTextView.setText(string);
                        if (holder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                            holder.contentSingleTextView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.layout.setBackgroundColor(Color.TRANSPARENT);
                    if (holder.imagelayout.getVisibility() != View.VISIBLE) {
                        holder.imagelayout.setVisibility(View.VISIBLE);
                    }
                    if (holder.growthVideo.getVisibility() != View.GONE) {
                        holder.growthVideo.setVisibility(View.GONE);
                    }
                    if (holder.shareImg.getVisibility() != View.GONE) {
                        holder.shareImg.setVisibility(View.GONE);
                    }
                    if (holder.growthImage.getVisibility() != View.VISIBLE) {
                        holder.growthImage.setVisibility(View.VISIBLE);
                    }
                    if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                        holder.contentSingleTextView.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(growthData.context)) {
                        holder.contentTextView.setText(null);
                    } else {
                        CharSequence string = CommonUtilsManager.getExpressionString(activity, growthData.context, holder.contentTextView);
                        holder.contentTextView.setText(string);
                        RelativeLayout.LayoutParams layoutTextViewParams = (RelativeLayout.LayoutParams) holder.contentTextView.getLayoutParams();
                        // Removes the CENTER_VERTICAL rule that the link-share branch adds, since
                        // this holder may have been a share row before.
                        layoutTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    }
                    // The count label appears only for two or more pictures. For example, 3
                    // pictures give "共3张", while 0 or 1 clear it.
                    if (picSize <= 1) {
                        holder.picsCountTextView.setText(null);
                    } else {
                        holder.picsCountTextView.setText("共" + picSize + "张");
                    }
                    // The image click listener reads this data back through getGrowthData.
                    holder.growthImage.setGrowthData(growthData);
                }
                break;
            // Video row: the image area shows only growthVideo.
            case 1:
                holder.layout.setBackgroundColor(Color.TRANSPARENT);
                if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                    holder.contentSingleTextView.setVisibility(View.GONE);
                }
                if (holder.imagelayout.getVisibility() != View.VISIBLE) {
                    holder.imagelayout.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(growthData.context)) {
                    holder.contentTextView.setText(null);
                } else {
                    CharSequence string = CommonUtilsManager.getExpressionString(activity, growthData.context, holder.contentTextView);
                    holder.contentTextView.setText(string);
                    RelativeLayout.LayoutParams layoutTextViewParams = (RelativeLayout.LayoutParams) holder.contentTextView.getLayoutParams();
                    layoutTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                }
                holder.picsCountTextView.setText(null);
                if (holder.shareImg.getVisibility() != View.GONE) {
                    holder.shareImg.setVisibility(View.GONE);
                }
                if (holder.growthImage.getVisibility() != View.GONE) {
                    holder.growthImage.setVisibility(View.GONE);
                }
                if (holder.growthVideo.getVisibility() != View.VISIBLE) {
                    holder.growthVideo.setVisibility(View.VISIBLE);
                }
                holder.growthVideo.setGrowthData(growthData);
                // Read by the video click listener set up in ViewHolder.
                holder.growthVideo.setTag(growthData);

                break;
            // A switch matches by label, not by the order of the labels, so types 2 to 4 still
            // reach their own case. This break keeps the default from falling into them. The
            // default shows only old_version_context.
            default:
                holder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                if (holder.imagelayout.getVisibility() != View.GONE) {
                    holder.imagelayout.setVisibility(View.GONE);
                }
                if (holder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                    holder.contentSingleTextView.setVisibility(View.VISIBLE);
                }
                holder.contentSingleTextView.setText(growthData.old_version_context);

                break;
            // Link-share row: the body text goes above, and the share image and title go in the
            // image area.
            case 2:
            case 3:
            case 4:
                holder.layout.setBackgroundResource(R.drawable.select_growth_text_single);
                if (TextUtils.isEmpty(growthData.context)) {
                    if (holder.contentSingleTextView.getVisibility() != View.GONE) {
                        holder.contentSingleTextView.setVisibility(View.GONE);
                    }
                } else {
                    CharSequence string = CommonUtilsManager.getExpressionString(activity, growthData.context, holder.contentSingleTextView);
                    holder.contentSingleTextView.setText(string);
                    if (holder.contentSingleTextView.getVisibility() != View.VISIBLE) {
                        holder.contentSingleTextView.setVisibility(View.VISIBLE);
                    }
                }
                if (holder.imagelayout.getVisibility() != View.VISIBLE) {
                    holder.imagelayout.setVisibility(View.VISIBLE);
                }
                if (holder.growthVideo.getVisibility() != View.GONE) {
                    holder.growthVideo.setVisibility(View.GONE);
                }
                if (holder.growthImage.getVisibility() != View.GONE) {
                    holder.growthImage.setVisibility(View.GONE);
                }
                if (holder.shareImg.getVisibility() != View.VISIBLE) {
                    holder.shareImg.setVisibility(View.VISIBLE);
                }
                // The share image's tag holds the URL last requested. A download starts only when
                // the URL differs, so rebinding the same post does not restart it. Clearing the
                // tag for an empty URL makes sure a later post with a URL is not skipped.
                if (TextUtils.isEmpty(growthData.web_share_pic_url)) {
                    holder.shareImg.setTag(null);
                    holder.shareImg.setImageDrawable(shareD);
                } else {
                    Object tag = holder.shareImg.getTag();
                    if (!growthData.web_share_pic_url.equals(tag)) {
                        holder.shareImg.setTag(growthData.web_share_pic_url);
                        FileCacheForImage.DownloadImage(growthData.web_share_pic_url, holder.shareImg, new FileCacheForImage.SimpleDownCaCheListener(shareD));
                    }
                }
                if (TextUtils.isEmpty(growthData.web_share_title)) {
                    holder.contentTextView.setText(null);
                } else {
                    CharSequence string = CommonUtilsManager.getExpressionString(activity, growthData.web_share_title, holder.contentTextView);
                    holder.contentTextView.setText(string);
                    RelativeLayout.LayoutParams layoutTextViewParams = (RelativeLayout.LayoutParams) holder.contentTextView.getLayoutParams();
                    // Centers the title vertically. The picture and video branches remove this
                    // rule again.
                    layoutTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                holder.picsCountTextView.setText(null);
                break;
        }

    }

    /**
     * Computed from the whole list on each tap and passed to every detail launch.
     */
    private int getlastid() {
        return FilterDataUtil.getGrowthDatasLastId(growthDatas);
    }

    /**
     * Only videos that are visible are resumed, and videos hidden in non-video rows stay paused.
     * Removing with i-- keeps the next entry from being skipped after the list shifts.
     */
    void resume() {
        GrowthVideo growthVideo;
        for (int i = 0; i < videoViews.size(); i++) {
            growthVideo = videoViews.get(i).get();
            if (growthVideo != null) {
                if (growthVideo.getVisibility() == View.VISIBLE) {//正在显示的再恢复播放
                    growthVideo.resume();
                }
            } else {//视频控件已被回收，list中移除
                videoViews.remove(i--);
            }
        }
    }

    /**
     * Pauses every live video whatever its visibility, and drops the cleared references the same
     * way resume() does.
     */
    void pause() {
        GrowthVideo growthVideo;
        for (int i = 0; i < videoViews.size(); i++) {
            growthVideo = videoViews.get(i).get();
            if (growthVideo != null) {
                growthVideo.pause();
            } else {//视频控件已被回收，list中移除
                videoViews.remove(i--);
            }
        }
    }


}
