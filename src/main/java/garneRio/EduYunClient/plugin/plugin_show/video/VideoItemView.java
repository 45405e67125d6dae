/*
 * Shows one post's video in a list item, with its author, labels, counts and the follow, like,
 * share and gift actions. setData binds a ShowDataReference. It rebuilds the content only when the
 * reference changes, but it refreshes the counts and follow state on every call. playMedia and
 * stopMedia flip one playing flag. That flag sets the item's opacity (0.15 when stopped, 1.0 when
 * playing) and whether its controls take clicks. getVisibilityPercents measures how much of the
 * item is on screen, and request results come back through onResult.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_show.ShowVideoActivity;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelAdapter;
import garneRio.EduYunClient.plugin.plugin_show.label.LabelLayoutManager;
import garneRio.EduYunClient.plugin.plugin_show.util.JumpUtil;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.plugin.plugin_show.view.FilterView;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.bean.show.publish.video.ShowLocalVideoCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.view.SeekBarVideo;

public class VideoItemView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener, onRequestListener{
    /**
     * Time in milliseconds for a fade across the whole alpha range; shorter fades get a
     * proportional part of it.
     */
    private static final int DURATION = 400;
    /**
     * Equals MAX_ALPHA minus MIN_ALPHA, so a fade's length divided by it gives the share of
     * DURATION to use.
     */
    private static final float OFFSET_ALPHA = 0.85f;
    private static final float MIN_ALPHA = 0.15f;
    private static final float MAX_ALPHA = 1.0f;
    /**
     * Reused on each getVisibilityPercents call rather than allocating a new Rect every time.
     */
    private final Rect mCurrentViewRect = new Rect();
    private ValueAnimator mAnimator;
    private SeekBarVideo videoPlay;
    private CircleImageView head;
    private RelativeLayout share;
    private RelativeLayout gift;
    private TextView addr;
    private RelativeLayout zan;
    private TextView name;
    private TextView title;
    private RecyclerView recyclerView;
    private LabelAdapter labelAdapter;
    private int orange;
    private RelativeLayout follow;
    private FilterView follow_t;
    private TextView share_count;
    private TextView gift_count;
    private CheckBox zan_count;
    private ShowDataReference mData;
    /**
     * True only while this item is the active one; it gates resume() and the clickability of every
     * control.
     */
    private boolean mIsplay=false;
    /**
     * Placeholder avatar, used when a post has no thumbnail or while one downloads; set it before
     * setData for it to appear.
     */
    private Drawable mDrawable=null;
    private ShowVideoListActivity showVideoListActivity;
    public VideoItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    /**
     * Must be set before setData binds a post or any control is clicked: both use this activity's
     * pool, share object and loading dialog.
     */
    public void setShowVideoListActivity(ShowVideoListActivity showVideoListActivity){
        this.showVideoListActivity=showVideoListActivity;
    }
    public void setHeadDrawable(Drawable head){
        this.mDrawable=head;
    }
    private void init(){
        Context context=getContext();
        orange=context.getResources().getColor(R.color.app_common_color);
        inflate(context, R.layout.view_show_video_list_item,this);
        recyclerView=findViewById(R.id.show_item_recycleview);
        recyclerView.setLayoutManager(new LabelLayoutManager(context));
        videoPlay=findViewById(R.id.show_item_video);
        videoPlay.setScaleRule(true);
        head = findViewById(R.id.show_item_head);
        share = findViewById(R.id.show_item_share);
        share_count = findViewById(R.id.show_item_share_count);
        gift = findViewById(R.id.show_item_gift);
        gift_count = findViewById(R.id.show_item_gift_count);
        zan = findViewById(R.id.show_item_zan);
        zan_count = findViewById(R.id.show_item_zan_count);
        title = findViewById(R.id.show_item_title);
        name = findViewById(R.id.show_item_name);
        addr = findViewById(R.id.show_item_addr);
        follow= findViewById(R.id.show_item_follow_layout);
        follow_t = findViewById(R.id.show_item_follow);
        //默认为半透明
        setAlpha(MIN_ALPHA);
        // One listener serves all six controls and picks the action by the clicked view's id.
        UnDoubleClickListenerEx undoubleListener=new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.show_item_video:
                        // The remote URL wins; the local path is used only when the URL is empty,
                        // and if both are empty the click does nothing.
                        String url=videoPlay.getVideoUrl();
                        if(TextUtils.isEmpty(url)){
                            String path=videoPlay.getVideoPath();
                            if(!TextUtils.isEmpty(path)){
                                ShowVideoActivity.playPath(showVideoListActivity,path);
                            }
                        }else{
                            ShowVideoActivity.playUrl(showVideoListActivity,url);
                        }
                        break;
                    case R.id.show_item_head:
                        if(mData!=null){
                            ShowData showData = mData.getShowData();
                            if(showData!=null){
                                HostImpl.getHostInterface(getContext()).goUserCenterActivity(showVideoListActivity,showData.uid);
                            }
                        }
                        break;
                    case R.id.show_item_share:
                        if(mData!=null){
                            JumpUtil.shareShow(showVideoListActivity.mShare,mData);
                        }
                        break;
                    case R.id.show_item_gift:
                        if(mData!=null){
                            JumpUtil.jumpGift(showVideoListActivity,mData);
                        }
                        break;
                    case R.id.show_item_zan:
                        // A true return means a request was sent, so the loader is shown here and
                        // dismissed in onResult.
                        if(ShowDBImpl.requestAmazed(showVideoListActivity,mData,VideoItemView.this)){
                            showVideoListActivity.showLoad();
                        }
                        break;
                    case R.id.show_item_follow_layout:
                        if(ShowUtil.requestAttention(showVideoListActivity,mData,VideoItemView.this)){
                            showVideoListActivity.showLoad();
                        }
                        break;
                }
            }
        };
        // setOnClickListener makes these views clickable, but the first setData calls stopMedia,
        // which turns that off until playMedia.
        videoPlay.setOnClickListener(undoubleListener);
        head.setOnClickListener(undoubleListener);
        share.setOnClickListener(undoubleListener);
        gift.setOnClickListener(undoubleListener);
        zan.setOnClickListener(undoubleListener);
        follow.setOnClickListener(undoubleListener);
    }

    public ShowDataReference getData() {
        return mData;
    }

    public void setData(ShowDataReference data){
        // data must be non-null, since it is dereferenced before any check.
        ShowData showData=data.getShowData();
        // A different reference stops the old playback without animation and rebinds everything;
        // an equal one skips to the count refresh below.
        if(mData==null || !mData.equals(data)){
            stopMedia(false);
            mData=data;
            if(showData!=null){
                // The first picture of the post supplies the image given to the video view.
                List<ShowPic> list=ShowPic.getList(showData.pics);
                ShowPic showPic=null;
                if(list!=null && list.size()>0)
                    showPic=list.get(0);
                if(showPic!=null){
                    //设置视频图片
                    if(!TextUtils.isEmpty(data.show_key)){
                        videoPlay.setVideoPath(showPic.img,0,true);
                    }else{
                        videoPlay.setVideoPath(showPic.img,0,true);
                        Context context=getContext();
                        String filePath=null;
                        // A local cache is looked up only for the logged-in user's own posts; for
                        // others filePath stays null and the remote value is used.
                        if(showData.uid== BaseData.getInstance(context).uid)
                            filePath= ShowLocalVideoCache.getVideoLocalPath(context,data);
                        if(TextUtils.isEmpty(filePath)){
                            videoPlay.setVideoUrl(showPic.img,0,true);
                        }else{
                            //自己发布的视频有本地缓存时播放本地文件
                            videoPlay.setVideoPath(filePath,0,true);
                        }
                    }
                }
                // The adapter is built on the first bind with the activity's shared view pool,
                // then reused and just refilled on later binds.
                if(labelAdapter==null){
                    recyclerView.setRecycledViewPool(showVideoListActivity.mPool);
                    labelAdapter=new LabelAdapter(showVideoListActivity,-1);
                    recyclerView.setAdapter(labelAdapter);
                }
                labelAdapter.notifyChanged(showData.getTypeIDs(),showData.getPhaseIDs());
                // The label row collapses when the post has no type or phase labels.
                recyclerView.setVisibility(labelAdapter.getItemCount()>0?VISIBLE:GONE);
                final String show_title=showData.show_title;
                if(!TextUtils.isEmpty(show_title)){
                    title.setVisibility(VISIBLE);
                    title.setText(show_title+" ");
                }else{
                    title.setVisibility(GONE);
                }
                name.setText(showData.nick_name);
                if(!TextUtils.isEmpty(showData.addr)){
                    addr.setVisibility(VISIBLE);
                    addr.setText(showData.addr);
                }else{
                    addr.setVisibility(GONE);
                }
                String thumbnlie=showData.img_thumbnail;
                if(TextUtils.isEmpty(thumbnlie)){
                    // Clearing the tag ensures a later non-empty thumbnail is not mistaken for the
                    // one already shown.
                    head.setTag(null);
                    head.setImageDrawable(mDrawable);
                }else{
                    // The tag holds the last requested thumbnail, so rebinding the same avatar
                    // does not start another download.
                    if(!thumbnlie.equals(head.getTag())){
                        head.setTag(thumbnlie);
                        FileCacheForImage.DownloadImage(showData.img_thumbnail,head,new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
                    }
                }
                // Users cannot follow themselves, so the follow button is hidden on their own
                // posts.
                if (BaseData.getInstance(getContext()).uid!=showData.uid) {
                    follow.setVisibility(VISIBLE);
                }else {
                    follow.setVisibility(GONE);
                }
            }
        }
        // Nothing more can be shown without post data, so counts and follow text are left as they
        // were.
        if (showData==null)
            return;
        if (BaseData.getInstance(getContext()).uid!=showData.uid) {
            // The tag caches the last applied follow state; for example, tag 0 with is_attention 1
            // rewrites the button to "取消关注" in white, while tag 1 with 1 leaves it untouched.
            Integer visibleTag=(Integer)follow_t.getTag();
            if(visibleTag==null || visibleTag!=showData.is_attention){
                //关注状态未被赋值过，或者发生改变时才重新设值
                follow_t.setTag(showData.is_attention);
                if(showData.is_attention==0){
                    follow_t.setText("+关注");
                    follow_t.setTextColor(orange);
                }else{
                    follow_t.setText("取消关注");
                    follow_t.setTextColor(Color.WHITE);
                }
            }
        }
        share_count.setText(String.valueOf(showData.share_count));
        zan_count.setText(String.valueOf(showData.amazing_times));
        // The like box shows as checked whenever is_amazed is any non-zero value.
        zan_count.setChecked(showData.is_amazed!=0);
        gift_count.setText(String.valueOf(showData.gift_count));
    }
    /**
     * Pausing leaves mIsplay alone, so a later resume() restarts only the item that was active.
     */
    public void pause(){
        videoPlay.pause();
    }
    /**
     * Inactive items stay paused on resume, since only the active item should play.
     */
    public void resume(){
        if(mIsplay){
            videoPlay.resume();
        }
    }

    @Override
    public void onResult(boolean success, String resultNote) {
        // Used for like and follow requests; the loader is dismissed and the message shown whether
        // or not the request succeeded.
        showVideoListActivity.dismissLoad();
        showVideoListActivity.showMessage(resultNote);
    }

    /**
     * Integer percent of the height on screen. With height 400 and a visible rect top of 100:
     * (400-100)*100/400 = 75. With a visible bottom of 300: 300*100/400 = 75. Otherwise 100.
     */
    public int getVisibilityPercents() {
        int percents;
        getLocalVisibleRect(mCurrentViewRect);
        int height = getHeight();
        if (viewIsPartiallyHiddenTop()) {
            // A top above zero means the upper part is clipped, so the visible share is the height
            // below it.
            percents = (height - mCurrentViewRect.top) * 100 / height;
        } else if (viewIsPartiallyHiddenBottom(height)) {
            percents = mCurrentViewRect.bottom * 100 / height;
        } else {
            percents = 100;
        }
        return percents;
    }
    private boolean viewIsPartiallyHiddenBottom(int height) {
        // Only a bottom edge between 0 and the full height counts as partly hidden.
        return (mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height);
    }
    private boolean viewIsPartiallyHiddenTop() {
        return (mCurrentViewRect.top > 0);
    }
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each animation frame applies the animated float as the item's alpha.
        setAlpha((Float) valueAnimator.getAnimatedValue());
    }

    /**
     * Only the change from stopped to playing fades in and resumes video; clickability is
     * reapplied on every call.
     */
    public void playMedia(boolean auto){
        if(!mIsplay){
            mIsplay=true;
            updateAlpha(auto);
            videoPlay.resume();
        }
        resetClickListener();
    }
    /**
     * The video is paused on every call, even when the item was already stopped, but the fade runs
     * only on the change from playing.
     */
    public void stopMedia(boolean auto){
        if(mIsplay){
            mIsplay=false;
            updateAlpha(auto);
        }
        resetClickListener();
        videoPlay.pause();
    }

    /**
     * Controls react only on the playing item, so a faded neighbour cannot be tapped by mistake.
     */
    private void resetClickListener() {
        videoPlay.setClickable(mIsplay);
        head.setClickable(mIsplay);
        share.setClickable(mIsplay);
        gift.setClickable(mIsplay);
        zan.setClickable(mIsplay);
        follow.setClickable(mIsplay);
    }

    public boolean isPlay(){
        return mIsplay;
    }

    /**
     * A running fade is cancelled first so two animators never set alpha at once. auto animates,
     * otherwise alpha jumps to its end value.
     */
    private void updateAlpha(boolean auto){
        if(mAnimator!=null && mAnimator.isRunning()){
            mAnimator.cancel();
        }
        if(auto){
            float currentAlpha=getAlpha();
            if(mIsplay){
                if(currentAlpha!=MAX_ALPHA){
                    mAnimator = ValueAnimator.ofFloat(currentAlpha,MAX_ALPHA);
                    // Duration is proportional to the distance left: from 0.575 to 1.0 takes
                    // 400*0.425/0.85 = 200 ms, and the full range takes 400 ms.
                    mAnimator.setDuration((long) (DURATION*(MAX_ALPHA-currentAlpha)/OFFSET_ALPHA));
                    mAnimator.addUpdateListener(this);
                    mAnimator.start();
                }
            }else{
                if(currentAlpha!=MIN_ALPHA){
                    mAnimator = ValueAnimator.ofFloat(currentAlpha,MIN_ALPHA);
                    // The same proportional rule applies to fading out, measured from the current
                    // alpha down to MIN_ALPHA.
                    mAnimator.setDuration((long) (DURATION*(currentAlpha-MIN_ALPHA)/OFFSET_ALPHA));
                    mAnimator.addUpdateListener(this);
                    mAnimator.start();
                }
            }
        }else{
            setAlpha(mIsplay?MAX_ALPHA:MIN_ALPHA);
        }
    }

}
