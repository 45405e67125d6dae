/*
 * Builds and binds one row of the growth feed. The constructor inflates the row layout and wires
 * every click target once, and setData later fills those views from a GrowthData record, so one
 * instance can be rebound to many records as the outer list scrolls. The expected call order is
 * constructor, then setGrowthActivity (listeners and setData reach into that activity), then
 * setData for each record. The current record lives in mData and each listener reads it at click
 * time, so listeners are never rewired. Comments are shown by a nested RecyclerView driven by the
 * inner ComAdapter, whose ComHolder rows reach back into this item for the activity, record and
 * position; avatar downloads report back through the image cache callbacks.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthActivity;
import garneRio.EduYunClient.plugin.plugin_growth.VideoPreviewActivity;
import garneRio.EduYunClient.plugin.plugin_growth.range.GrowthShowRangeActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.DateUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthNameClickableSpan;
import garneRio.EduYunClient.plugin.plugin_growth.view.text.CommentTextView;
import garneRio.EduYunClient.plugin.plugin_growth.view.text.CustomLinkMovementMethod;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.util.RequestUtil;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.view.TriangleView;
import garneRio.EduYunClient.view.image.ImageViewMult;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class GrowthListItem implements FileCacheForImage.ImageCacheListener{
    /**
     * Number of likers named in the like line before the rest are folded into a total; e.g. 10
     * likers show 8 names and then the count 10.
     */
    private final int AMAZE_SHOW_NUM = 8;
    private final int COMMENT_SHOW_NUM = 10;
    /**
     * Character limit for the rendered body text; longer bodies are cut here and the expand toggle
     * appears.
     */
    private final int CONTENT_SHOW_NUM = 200;
    /**
     * Number of mentioned users named in the mention line; a larger set adds a total-count suffix.
     */
    private final int ABOUT_UID_SHOW_NUM = 10;

    /**
     * The pool is shared with the comment lists of other rows, so comment holders can be reused
     * across rows.
     */
    public GrowthListItem(Context context, ViewGroup parent, RecyclerView.RecycledViewPool pool) {
        initView(context, parent, pool);
    }

    /**
     * Returns the inflated row root for the outer adapter to attach; it exists from construction
     * onward.
     */
    public View getView() {
        return mView;
    }
    public Context getContext(){
        return mView.getContext();
    }
    /**
     * Adapter position from the last setData, passed to the activity when a body or comment
     * long-press opens a menu.
     */
    private int mPosition;
    private GrowthActivity mGActivity;
    private View mView;
    private ImageView avatar;
    private TextView nameText;
    private TextView dateText;
    private TextView contentText;
    private int contentSelectBg;
    private GrowthImageView nImageView;
    private TextView addrText;
    private TextView giftCount;
    private TextView giftMyself;

    private TextView deleteText;
    private TextView aboutuid;
    private TextView partText;
    private TextView contentOpen;//显示或关闭全文的信息
    private LinearLayout shareLayout;
    private TextView shareText;
    private ImageView shareImage;

    /**
     * Record currently bound; it is null until the first setData, which is why every listener
     * checks it before acting.
     */
    private GrowthData mData;
    private ComAdapter mComAdapter;

    //zancomment layout
    private RelativeLayout menu;
    private TextView likeNameText;//赞
    private View line;
    private RecyclerView recyclerView;//评论列表

    private LinearLayout zanLayout;
    private LinearLayout zancommentLayout;

    private int comment_select_bg;//评论高亮颜色
    /**
     * Bottom gap in pixels between comment rows, read from a 2dp dimension in initView.
     */
    private int commdivider = 0;

    private int zan_user_color;

    /**
     * Placeholder drawables, fetched once per row and reused whenever an avatar or share image is
     * missing or still loading.
     */
    private Drawable avatarD = null;
    private Drawable shareD = null;

    //礼物布局
    private LinearLayout giftLayout;

    //视频
    private GrowthVideo growthVideo;

    /**
     * Inflates with attachToRoot false because the outer list attaches the row itself. The
     * listeners installed here read mData and mGActivity when they fire rather than capturing
     * them, so later rebinding needs no rewiring.
     */
    private void initView(Context context, ViewGroup parent, RecyclerView.RecycledViewPool pool) {

        mView = LayoutInflater.from(context).inflate(R.layout.item_growth, parent, false);

        ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(context);
        avatarD = resourcesUtil.getDefaultHeadDrawable();
        shareD = resourcesUtil.getDefaultImgDrawable();

        Resources resources = context.getResources();

        contentSelectBg = resources.getColor(R.color.growth_content_text_selected_bg);
        comment_select_bg = resources.getColor(R.color.growth_comment_selected_bg);

        zan_user_color = resources.getColor(R.color.growth_item_comment_name);

        TriangleView triangleView = (TriangleView) mView.findViewById(R.id.item_triangle);
        triangleView.setColor(resources.getColor(R.color.growth_item_background));

        avatar = (ImageView) mView.findViewById(R.id.growth_item_avatar);
        avatar.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // Opens the list of posts by the sender of the bound record.
                if (mData != null)
                GrowthPublishedBySomebodyActivity.go(mGActivity, mData.uid_send);
            }
        });
        nameText = (TextView) mView.findViewById(R.id.growth_item_sender_name);
        dateText = (TextView) mView.findViewById(R.id.growth_item_send_time);
        contentText = (TextView) mView.findViewById(R.id.growth_item_content);
        MTextUtil.addInputFilter(contentText,new DefaultTopicShowInputFilter(contentText));

        contentText.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                if (mData != null)
                    mGActivity.goDetail(mData);
            }
        });
        // A long-press highlights the body, tells the activity which row holds the selection, then
        // posts the popup so it is shown after the current touch event finishes; setData clears
        // the highlight by resetting the background to transparent.
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                if (mData != null) {
                    v.setBackgroundColor(contentSelectBg);
                    mGActivity.checkContentForMenu(mPosition);

                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            mGActivity.showTextPopOne(v,mData.context);
                        }
                    });

                    return true;
                }
                // Returning false while unbound leaves the long press unconsumed.
                return false;
            }
        });
        contentOpen = (TextView) mView.findViewById(R.id.growth_item_content_more);
        // Toggles this record's id in the activity's shared set of expanded ids and rebinds the
        // whole feed; setData reads that set to choose between truncated and full text, so the
        // choice survives row recycling.
        contentOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mData != null){
                    if (mGActivity.ContentOpenGrowthIds.contains(mData.id))
                        mGActivity.ContentOpenGrowthIds.remove(mData.id);
                    else
                        mGActivity.ContentOpenGrowthIds.add(mData.id);

                    mGActivity.growthAdapter.notifyDataSetChanged();
                }
            }
        });

        // Image area width is the screen width minus 130dp, split into thirds for each thumbnail
        // cell; e.g. a 1080px screen at 3x density gives (1080 - 390) / 3 = 230px per cell.
        int imageMaxWidth = ScreenlUtil.getScreenWidth(context) - ResourcesUtil.getInstance(context).get_dimen_dp_int(130);

        nImageView = (GrowthImageView) mView.findViewById(R.id.growth_item_pics);
        nImageView.setImageSize(imageMaxWidth / 3, 10);
        nImageView.setDefaultDrawable(ResourcesUtil.getInstance(context).getDefaultImgDrawable());
        nImageView.setOnImageClickListener(new ImageViewMult.OnImageClickListener() {
            @Override
            public void onClick(ImageViewMult view, int index, String url) {
                // Opens the image viewer on the full picture list, starting at the tapped index.
                if (mData != null)
                    HostImpl.getHostInterface(getContext()).imageDetail(mGActivity, mData.pic_url_s, index, true);
            }
        });
        addrText = (TextView) mView.findViewById(R.id.growth_item_addr);
        aboutuid = (TextView) mView.findViewById(R.id.growth_item_about_uid);

        //gift
        giftLayout = (LinearLayout)mView.findViewById(R.id.growth_item_gift_count_layotu);
        giftCount = (TextView) mView.findViewById(R.id.growth_item_gift_count);
        giftCount.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only the sender gets their own gift page: a local asset page given the user id
                // and growth id, with a right-hand button leading to the mall list. Anyone else is
                // sent to the record's detail screen.
                if (mData != null){
                    long uid = BaseData.getInstance(getContext()).uid;
                    if (uid == mData.uid_send){
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = "file:///android_asset/customer/mygift.html?uid="+uid+"&from_type=1&original_id="+ mData.id+"&type=0";
                        data.title = "我的礼物";
                        RightOper rightOper = new RightOper();
                        rightOper.rightTitle = "商城";
                        rightOper.nextTitle = "商城";
                        rightOper.rightUrl = "/mall/productlist.html?uid="+uid+"&defaultsel=1&type=0";
                        rightOper.rightOperType = 1;
                        data.rights.add(rightOper);
                        WebViewActivity.webActivity(mGActivity,data);
                    } else {
                        mGActivity.goDetail(mData);
                    }
                }
            }
        });
        giftMyself = (TextView) mView.findViewById(R.id.growth_item_gift_myself);

        deleteText = (TextView) mView.findViewById(R.id.growth_item_delete);
        deleteText.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // Deletion is offered only to the sender; the check is repeated here as well as in
                // setData, which hides the button for others.
                if (mData != null && BaseData.getInstance(getContext()).uid == mData.uid_send) {

                    CommonDialog.Build(mGActivity)
                            .setMessage("确定要删除该条成长足迹吗？")
                            .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the loading state before the delete request; the activity is
                            // passed as the request callback, so it handles the result.
                            mGActivity.showLoad();
                            RequestUtil.deleteGrowthDetail(mGActivity,mData.id,mGActivity);
                        }
                    }).showconfirm();
                }
            }
        });
        partText = (TextView) mView.findViewById(R.id.growth_item_part_show);
        partText.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                // Ids of zero or below are skipped and open no range screen.
                if (mData != null && mData.id > 0)
                    GrowthShowRangeActivity.showRange(mGActivity,mData);
            }
        });
        menu = (RelativeLayout) mView.findViewById(R.id.growth_item_operation);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the activity's shared operation menu, anchored to this button, for the
                // bound record.
                if (mData != null)
                    mGActivity.growthItemMenu.show(view,mData);
            }
        });
        likeNameText = (TextView) mView.findViewById(R.id.growth_list_like);
        // Needed so the clickable name spans in the like line respond to taps.
        likeNameText.setMovementMethod(LinkMovementMethod.getInstance());

        zancommentLayout = (LinearLayout) mView.findViewById(R.id.zan_comment_layout);
        zanLayout = (LinearLayout) mView.findViewById(R.id.zan_layout);
        line = mView.findViewById(R.id.growth_zan_line);
        recyclerView = (RecyclerView) mView.findViewById(R.id.growth_item_comment_view);
        commdivider = ResourcesUtil.getInstance(context).get_dimen_dp_int(2);
        // Adds commdivider below every comment except the last, so the list has no trailing gap;
        // with 3 comments, rows 0 and 1 get the gap and row 2 none.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
                int count = parent.getAdapter() == null? 0:parent.getAdapter().getItemCount();
                if (position == count - 1) {
                    outRect.set(0,0,0,0);
                } else {
                    outRect.set(0,0,0,commdivider);
                }
            }
        });
        // Vertical scrolling is turned off, so the nested comment list never scrolls on its own
        // inside the feed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setRecycledViewPool(pool);
        mComAdapter = new ComAdapter(GrowthListItem.this);
        recyclerView.setAdapter(mComAdapter);
        // All durations are zero and change animations are off, so the range notifications from
        // ComAdapter.update redraw at once rather than animating on every rebind.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(0L);
        itemAnimator.setChangeDuration(0L);
        itemAnimator.setMoveDuration(0L);
        itemAnimator.setRemoveDuration(0L);
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        //share
        shareLayout = (LinearLayout) mView.findViewById(R.id.growth_item_share_layout);
        shareText = (TextView) mView.findViewById(R.id.growth_item_share_text);
        shareImage = (ImageView) mView.findViewById(R.id.growth_item_share_image);
        shareLayout.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mData != null){
                    // Type 2 hands the share id to the host's web share flow; type 3 opens the
                    // local news detail page for that article id; other types, including 4 whose
                    // share card setData also shows, do nothing on tap.
                    switch (mData.grow_up_type){
                        case 2:
                            HostImpl.getHostInterface(getContext()).launchWebShare(mGActivity, mGActivity, mData.web_share_id);
                            break;
                        case 3:
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.url = "file:///android_asset/news/detail.html?uid="+BaseData.getInstance(getContext()).uid+"&article_id="+ mData.web_share_id+"&type="+0;
                            data.title = "资讯详情";
                            WebViewActivity.webActivity(mGActivity,data);
                            break;
                    }
                }
            }
        });

        growthVideo = (GrowthVideo) mView.findViewById(R.id.growth_item_video);
        growthVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mData != null)
                {
                   // Plays from the local cache when the video has been stored there; with no
                   // local path the tap opens the detail screen instead.
                   String localPath = GrowthLocalVideoCache.getVideoLocalPath(getContext(),mData);
                    if (TextUtils.isEmpty(localPath))
                        mGActivity.goDetail(mData);
                    else {
                        VideoPreviewActivity.play(mGActivity,localPath,mData.getVideoUrl(),0);
                    }

                }
            }
        });

        // Taps anywhere else on the row open the detail screen.
        mView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                if (mData != null)
                mGActivity.goDetail(mData);
            }
        });

    }
    /**
     * Must be called before setData and before any click. The video view is registered with the
     * activity through a weak reference, so that list does not keep a discarded row alive.
     */
    public void setGrowthActivity(GrowthActivity growthActivity){
        this.mGActivity = growthActivity;
        mGActivity.videoViews.add(new WeakReference(growthVideo));
    }
    /**
     * Rebinding the same record id skips the header, media, address, mention, delete and
     * visibility sections and refreshes only body text, gifts, date, likes and comments; a
     * different id redraws everything. A null record is ignored and leaves the previous binding in
     * place.
     */
    public void setData(GrowthData data,int position) {
        if (data == null)
            return;
        mPosition = position;
        BaseData baseData = BaseData.getInstance(getContext());
        long uid = baseData.uid;//current user uid
        boolean resetbg = true;
        if (mData != null && mData.id == data.id) {
            resetbg = false;
        }
        mData = data;
        if (resetbg) {

            String img;
            // For the user's own posts, the avatar and name come from the logged-in account data
            // rather than from the record's copy.
            if (mData.uid_send == uid)
                img = baseData.img_thumbnail;
            else
                img = mData.img_thumbnail;

            if (TextUtils.isEmpty(img))
                avatar.setImageDrawable(avatarD);
            else {
                Bitmap old = FileCacheForImage.getInstance(getContext()).getBitmap(img);
                // On a cache miss the placeholder is shown and a download is started with this
                // item as listener; onCompleted drops the result if the row has since been rebound
                // to a record with a different avatar.
                if (old == null) {
                    avatar.setImageDrawable(avatarD);
                    FileCacheForImage.DownloadImage(img, avatar, GrowthListItem.this);
                } else
                    this.avatar.setImageBitmap(old);
            }

            String nickName;
            if (mData.uid_send == uid)
                nickName = baseData.nick_name;
            else
                nickName = mData.nick_name;
            nameText.setText(nickName);

            // Types 2, 3 and 4 show a share card, 0 shows the picture grid when thumbnails exist,
            // 1 shows the video, and any other type hides all three media views.
            switch (mData.grow_up_type){
                case 4:
                case 2:
                case 3:
                    growthVideo.setVisibility(View.GONE);
                    nImageView.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(mData.web_share_pic_url)){
                        shareImage.setTag(null);
                        shareImage.setImageDrawable(shareD);
                    }else if (!mData.web_share_pic_url.equals(shareImage.getTag())){
                        shareImage.setTag(mData.web_share_pic_url);
                        FileCacheForImage.DownloadImage(mData.web_share_pic_url,shareImage,new FileCacheForImage.SimpleDownCaCheListener(shareD));
                    }
                    shareText.setText(mData.web_share_title);

                    break;
                case 0:
                    growthVideo.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                    if (mData.pic_thumbnail_s != null && !mData.pic_thumbnail_s.isEmpty()) {
                        nImageView.setVisibility(View.VISIBLE);
                        nImageView.setGrowthData(mData);
                    } else {
                        nImageView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    shareLayout.setVisibility(View.GONE);
                    nImageView.setVisibility(View.GONE);
                    growthVideo.setVisibility(View.VISIBLE);
                    growthVideo.setGrowthData(mData);
                    break;
                default:
                    growthVideo.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                    nImageView.setVisibility(View.GONE);
                    break;
            }


            if (TextUtils.isEmpty(mData.addr))
                addrText.setVisibility(View.GONE);
            else {
                addrText.setVisibility(View.VISIBLE);
                addrText.setText(mData.addr);
            }
            // The mention line's tag holds the growth id it was built for; the line is rebuilt
            // only when the id changes, and it stays hidden until a result is ready.
            Integer tag = (Integer) aboutuid.getTag();
            if (tag == null || tag != mData.id){
                aboutuid.setTag(mData.id);
                aboutuid.setVisibility(View.GONE);
                if (mData.about_me_ids != null && mData.about_me_ids.size() > 0){
                    // For the sender, mentioned ids are turned into names off the main thread;
                    // other viewers see only a fixed label, and only when they are among those
                    // mentioned.
                    if (mData.uid_send == uid) {
                        final int growthid = mData.id;
                        final Set<Long> uidsSet = mData.about_me_ids;
                        final TextView finalText = aboutuid;
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the database thread in three passes. Pass one joins up
                                // to 10 ids with commas for the remark lookup; the set is
                                // non-empty here, so there is a trailing comma to strip. Pass two
                                // collects those same ids that have no remark for a nickname
                                // lookup. Pass three writes each name as remark, else nickname,
                                // else the raw id.
                                final StringBuilder builder = new StringBuilder();
                                int count = 0;
                                //get remark
                                for (Long long_uid : uidsSet){
                                    //a,b,c
                                    builder.append(long_uid);
                                    builder.append(',');
                                    count ++;
                                    if (count >= ABOUT_UID_SHOW_NUM)
                                        break;
                                }
                                //delete last ,
                                builder.deleteCharAt(builder.length() - 1);
                                long uid = BaseData.getInstance(getContext()).uid;
                                RelationDBImpl relationDB = new RelationDBImpl(getContext(),uid);
                                LongSparseArray<String> remarkArray = relationDB.getRemarksArray(builder);
                                builder.delete(0,builder.length());
                                count = 0;
                                //get name
                                for (Long long_uid : uidsSet){
                                    if (remarkArray.get(long_uid,null) == null){
                                        //uid not in relation table
                                        builder.append(long_uid);
                                        builder.append(',');
                                    }
                                    count ++;
                                    if (count >= ABOUT_UID_SHOW_NUM)
                                        break;
                                }
                                LongSparseArray<String> nameArray = null;
                                // Skipped when every listed id already has a remark, so no
                                // nickname query runs.
                                if (builder.length() > 0){
                                    builder.deleteCharAt(builder.length() - 1);
                                    PersonDBImpl personDB = new PersonDBImpl(getContext());
                                    nameArray = personDB.getNicknamesArray(builder);
                                    builder.delete(0,builder.length());
                                }
                                builder.append("提到了：");
                                count = 0;
                                // count is raised before the test, so at most the first
                                // ABOUT_UID_SHOW_NUM ids are written, matching the ids queried in
                                // the first two passes.
                                for (Long long_uid : uidsSet){
                                    count ++;
                                    if (count > ABOUT_UID_SHOW_NUM)
                                        break;

                                    String remake = remarkArray.get(long_uid,null);
                                    if (!TextUtils.isEmpty(remake)){
                                        builder.append(remake);
                                        builder.append('，');
                                        continue;
                                    }
                                    if (nameArray != null){
                                        String name = nameArray.get(long_uid,null);
                                        if (!TextUtils.isEmpty(name)){
                                            builder.append(name);
                                            builder.append('，');
                                            continue;
                                        }
                                    }
                                    builder.append(long_uid);
                                    builder.append('，');
                                }
                                builder.deleteCharAt(builder.length()-1);
                                // E.g. 12 mentioned ids: ten names are listed, then the suffix
                                // with the total 12.
                                if (uidsSet.size() > ABOUT_UID_SHOW_NUM){
                                    builder.append('等').append(uidsSet.size()).append('人');
                                }
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked on the main thread: if the row was rebound to
                                        // another record while the lookup ran, the tag no longer
                                        // matches and the text is discarded.
                                        Integer tag = (Integer) finalText.getTag();
                                        if (tag != null && tag == growthid) {
                                            finalText.setVisibility(View.VISIBLE);
                                            finalText.setText(builder);
                                        }
                                    }
                                });
                            }
                        });
                    } else if (mData.about_me_ids.contains(uid)) {
                        aboutuid.setVisibility(View.VISIBLE);
                        aboutuid.setText("提到了我");
                    }
                }
            }



            // The delete action is shown only to the sender.
            if (uid == mData.uid_send)
                deleteText.setVisibility(View.VISIBLE);
            else
                deleteText.setVisibility(View.GONE);

            // Visibility labels appear only on the sender's own posts: is_all 2 and 3 each get a
            // label, and other values hide it.
            if (mData.uid_send == uid)
            {
                switch (mData.is_all){
                    case 2:
                        partText.setVisibility(View.VISIBLE);
                        partText.setText("部分可见");
                        break;
                    case 3:
                        partText.setVisibility(View.VISIBLE);
                        partText.setText("仅自己可见");
                        break;
                    default:
                        partText.setVisibility(View.GONE);
                        break;
                }
            }
            else
                partText.setVisibility(View.GONE);
        }
        String content;
        // Types 0 to 4 read the body from context; negative and unknown types read
        // old_version_context.
        switch (mData.grow_up_type){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                content = mData.context;
                break;
            case -1:
            case -2:
            default:
                content = mData.old_version_context;
                break;
        }

        // An empty body hides both the text and its expand toggle.
        if (TextUtils.isEmpty(content))
        {
            if (contentText.getVisibility() != View.GONE)
                contentText.setVisibility(View.GONE);
            if (contentOpen.getVisibility() != View.GONE)
                contentOpen.setVisibility(View.GONE);
        }
        else {
            if (contentText.getVisibility() != View.VISIBLE)
                contentText.setVisibility(View.VISIBLE);
            // The body is first converted by getExpressionString, and the length limit is measured
            // on that result; a null result counts as length 0 and is never truncated.
            CharSequence s = CommonUtilsManager.getExpressionString(mGActivity,content,contentText);
            int length = s == null? 0:s.length();
            // Clears any long-press highlight left from an earlier binding.
            contentText.setBackgroundColor(Color.TRANSPARENT);
            if (length > CONTENT_SHOW_NUM)
            {
                if (contentOpen.getVisibility() != View.VISIBLE)
                    contentOpen.setVisibility(View.VISIBLE);
                // Example: a 350-character body shows its first 200 characters with the expand
                // label until this id is in the expanded set, then the full body with the collapse
                // label.
                if (mGActivity.ContentOpenGrowthIds.contains(mData.id)){
                    contentText.setText(s);
                    contentOpen.setText("收起");
                }else {
                    contentText.setText(s.subSequence(0,CONTENT_SHOW_NUM));
                    contentOpen.setText("阅读全文");
                }
            }
            else {
                if (contentOpen.getVisibility() != View.GONE)
                    contentOpen.setVisibility(View.GONE);
                contentText.setText(s);
            }
        }

        //gift
        if (mData.giftCount == 0){
            if (giftLayout.getVisibility() != View.GONE)
                giftLayout.setVisibility(View.GONE);
        }else {
            if (giftLayout.getVisibility() != View.VISIBLE)
                giftLayout.setVisibility(View.VISIBLE);

            // The sender's text is coloured from index 4, the opening bracket after the
            // four-character prefix, to the end; e.g. 3 gifts gives an 8-character string whose
            // characters 4 to 7 are coloured. Other viewers get the same text uncoloured.
            if (mData.uid_send == uid){

                SpannableStringBuilder spanStr=new SpannableStringBuilder();
                spanStr.append("收到打赏(").append(String.valueOf(mData.giftCount)).append("个)");

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFA500);
                spanStr.setSpan(colorSpan,4,spanStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                giftCount.setText(spanStr);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("收到打赏(").append(mData.giftCount).append("个)");
                giftCount.setText(builder);
            }
            // An extra marker view is shown when gift_status is non-zero and hidden when it is
            // zero.
            if (mData.gift_status != 0){
                if (giftMyself.getVisibility() != View.VISIBLE)
                    giftMyself.setVisibility(View.VISIBLE);
            } else {
                if (giftMyself.getVisibility() != View.GONE)
                    giftMyself.setVisibility(View.GONE);
            }
        }
        dateText.setText(DateUtil.getListDate(mData.create_time));

        // The separator line appears only when both likes and comments are present; with neither,
        // the whole block is hidden.
        boolean zaner = mData.amazingDatas != null && mData.amazingDatas.size() > 0;
        boolean commore = mData.commentDatas != null && mData.commentDatas.size() > 0;
        //hide zan and comment layout if both are empty
        if (!commore && !zaner){
            if (zancommentLayout.getVisibility() != View.GONE)
                zancommentLayout.setVisibility(View.GONE);
        } else {
            if (zancommentLayout.getVisibility() != View.VISIBLE)
                zancommentLayout.setVisibility(View.VISIBLE);

            if (commore && zaner){
                if (line.getVisibility() != View.VISIBLE)
                    line.setVisibility(View.VISIBLE);
            } else {
                if (line.getVisibility() != View.GONE)
                    line.setVisibility(View.GONE);
            }
        }

        if (zaner){
            if (zanLayout.getVisibility() != View.VISIBLE)
                zanLayout.setVisibility(View.VISIBLE);

            // The like line's tag caches which record object and like count it was built from; the
            // spans are rebuilt only when either differs.
            ZanSign zanSign = (ZanSign) likeNameText.getTag();
            int amaze = mData.amazingDatas.size();
            if (zanSign == null || zanSign.data != mData || zanSign.zanCount != amaze){
                zanSign = new ZanSign();
                zanSign.data = mData;
                zanSign.zanCount = amaze;
                likeNameText.setTag(zanSign);
                int count = 0;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                int zanUserLength = 0;
                // Each shown liker with a non-empty nickname adds the name plus a full-width
                // comma, and zanUserLength tracks where the next name starts so each name gets its
                // own clickable span; likers with empty names are skipped and not counted.
                for (int i = 0;i < amaze;++i){
                    if (i >= AMAZE_SHOW_NUM)
                        break;
                    AmazingData amazingData = mData.amazingDatas.get(i);
                    if (!TextUtils.isEmpty(amazingData.nick_name)){
                        builder.append(amazingData.nick_name);
                        builder.append('，');
                        builder.setSpan(new GrowthNameClickableSpan(mGActivity, amazingData.uid,zan_user_color),
                                zanUserLength
                                ,zanUserLength + amazingData.nick_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        zanUserLength += amazingData.nick_name.length() + 1;
                        ++count;
                    }
                }
                if (builder.length() > 0){
                    // After removing the final comma, zanUserLength equals the length of the names
                    // part. If fewer names were written than there are likers (more than 8, or
                    // some unnamed), a total suffix is added and coloured; e.g. 10 named likers
                    // give 8 names, then the suffix with 10.
                    builder.delete(builder.length() -1,builder.length());//delete last ,
                    --zanUserLength;
                    if (count != amaze){
                        builder.append("等").append(String.valueOf(amaze));
                        builder.append("人赞");
                    }
                    if (zanUserLength != builder.length())
                        builder.setSpan(new ForegroundColorSpan(zan_user_color),zanUserLength,builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                likeNameText.setText(builder);
            }


        } else {
            if (zanLayout.getVisibility() != View.GONE)
                zanLayout.setVisibility(View.GONE);
        }
        if (commore){
            recyclerView.setVisibility(View.VISIBLE);
        } else
            recyclerView.setVisibility(View.GONE);

        // Comments are refreshed on every bind, including the same record, since the adapter works
        // only from list sizes.
        mComAdapter.update(mData.commentDatas);
    }

    @Override
    public void onStarted(View view, String url) {

    }

    @Override
    public void onCompleted(View view, Bitmap bitmap, String url, String identify) {
        // Ignores completions that arrive before any record is bound.
        if (mData == null)
            return;
        BaseData baseData = BaseData.getInstance(getContext());
        long uid = baseData.uid;
        String img;
        if (mData.uid_send == uid)
            img = baseData.img_thumbnail;
        else
            img = mData.img_thumbnail;

        // The download finishes asynchronously; the bitmap is applied only if its URL still
        // matches the avatar the current record needs, so a row recycled mid-download keeps the
        // right image.
        if (url.equals(img))
            ((ImageView)view).setImageBitmap(bitmap);
    }

    @Override
    public void onFailed(View view, String url) {

    }

    /**
     * One comment row, a CommentTextView built in code and styled from resources. growthItem is
     * reassigned on every bind because holders come from the shared pool and may serve different
     * feed rows.
     */
    static class ComHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        CommentTextView textView;
        CommentData commentData;
        GrowthListItem growthItem;
        ComHolder(Context context){
            super(new CommentTextView(context));
            textView = (CommentTextView) itemView;
            Resources r = context.getResources();
            textView.setTextColor(r.getColor(R.color.growth_black_text));
            float textsize = r.getDimension(R.dimen.textsize_for_growth_content);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);

            textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
            textView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // Tapping one's own comment opens the delete panel; any other comment opens
                    // the reply panel for it.
                    if (commentData.comment_uid == BaseData.getInstance(growthItem.getContext()).uid){
                        growthItem.mGActivity.growthCommentDel.show(growthItem.mGActivity,growthItem.mData,commentData);
                        return;
                    }

                    growthItem.mGActivity.growthCommentPanel.show(growthItem.mData,commentData);
                }
            });

            textView.setOnLongClickListener(this);
        }

        /**
         * The background is reset on each bind to drop a long-press highlight. The spannable is
         * rebuilt only when a different comment object arrives; rebinding the same object keeps
         * the existing text.
         */
        void setData(GrowthListItem item,CommentData commentData) {
            textView.setBackgroundColor(Color.TRANSPARENT);
            this.growthItem = item;
            if (this.commentData != commentData){
                this.commentData = commentData;
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(commentData.nick_name))
                    spannable.append(commentData.nick_name);
                int length = spannable.length();
                if (length > 0)
                    spannable.setSpan(new GrowthNameClickableSpan(growthItem.mGActivity, commentData.comment_uid)
                            ,0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int length2 = 0;
                // Text is the name, then the two-character reply marker and second name if uid2 is
                // set, then a full-width colon and the converted comment. The second name
                // therefore starts at length + 2; e.g. names of 3 and 2 characters give spans 0–3
                // and 5–7.
                if (commentData.uid2 != 0){
                    spannable.append("回复");
                    if (!TextUtils.isEmpty(commentData.nick_name2)) {
                        spannable.append(commentData.nick_name2);
                        length2 = commentData.nick_name2.length();
                    }
                }
                spannable.append('：');

                CharSequence cs = CommonUtilsManager.getExpressionString(growthItem.mGActivity, commentData.comment, textView);
                if (!TextUtils.isEmpty(cs))
                    spannable.append(cs);
                if (commentData.uid2 != 0 && length2 > 0)
                    spannable.setSpan(new GrowthNameClickableSpan(growthItem.mGActivity, commentData.uid2),
                            length + 2
                            , length + 2 + length2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannable);
            }
        }

        @Override
        public boolean onLongClick(View view) {

            // Follows the body long-press pattern: highlight, report the row position, then post
            // the popup. The second popup is used when the current user wrote either the post or
            // the comment.
            textView.setBackgroundColor(growthItem.comment_select_bg);
            growthItem.mGActivity.checkCommentForMenu(textView,growthItem.mPosition);
            textView.post(new Runnable() {
                @Override
                public void run() {
                    RequestUtil.CommentObject commentObject = new RequestUtil.CommentObject(growthItem.mData, commentData);
                    long uid = BaseData.getInstance(growthItem.getContext()).uid;
                    if (growthItem.mData.uid_send == uid || commentObject.comment.comment_uid == uid){
                        growthItem.mGActivity.showTextPopTwo(textView, commentObject);
                    }
                    else{
                        growthItem.mGActivity.showTextPopOne(textView,commentObject);
                    }
                }
            });

            return true;
        }
    }
    /**
     * Holds its own list of at most the last 10 comments of the bound record and turns each update
     * into range notifications instead of a full refresh.
     */
    private static class ComAdapter extends RecyclerView.Adapter<ComHolder> {
        private final List<CommentData> commentDatas = new ArrayList<>();
        GrowthListItem item;
        ComAdapter(GrowthListItem item){
            this.item = item;
        }

        @Override
        @NonNull
        public ComHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every holder is created with this item's context; a holder taken from the shared
            // pool gets its new owner in onBindViewHolder.
            return new ComHolder(item.getContext());
        }

        @Override
        public void onBindViewHolder(@NonNull ComHolder holder, int position) {
            holder.setData(item,commentDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return commentDatas.size();
        }
        /**
         * Keeps only the newest 10 comments by taking the tail of the list; e.g. 14 comments keep
         * entries 4 to 13.
         */
        void update(List<CommentData> datas){
            int oldSize = getItemCount();
            commentDatas.clear();
            if (datas != null && datas.size() > 0){
                //最多只保留10条评论
                int size = datas.size();
                if (size > 10)
                    commentDatas.addAll(datas.subList(size - 10, size));
                else
                    commentDatas.addAll(datas);
            }
            int newSize = getItemCount();
            // Sizes alone decide the notifications: 3 old and 5 new inserts positions 3 and 4 and
            // marks 0 to 2 changed; 5 old and 2 new marks 0 and 1 changed and removes 2 to 4;
            // equal sizes mark all changed.
            if (oldSize == 0){
                if (newSize > 0)
                    notifyItemRangeInserted(0,newSize);
            } else {
                if (newSize == 0)
                    notifyItemRangeRemoved(0,oldSize);
                else {
                    if (oldSize > newSize) {
                        notifyItemRangeChanged(0, newSize);
                        notifyItemRangeRemoved(newSize,oldSize - newSize);
                    } else if (oldSize < newSize) {
                        notifyItemRangeInserted(oldSize,newSize - oldSize);
                        notifyItemRangeChanged(0,oldSize);
                    } else
                        notifyItemRangeChanged(0,oldSize);
                }
            }
        }
    }
    /**
     * Cache key stored as the like line's tag: the record object and like count the current like
     * text was built from.
     */
    private static class ZanSign{
        GrowthData data;
        int zanCount;
    }
}
