/*
 * Shows every picture of one user's growth posts in a full-screen pager, one page per picture,
 * with the post's text, time and like, comment and gift counts. onCreate copies the
 * picture-bearing posts from the shared per-uid list in GrowthPublishedBySomebodyActivity.
 * updateObjects then flattens those posts into detailObjects through
 * GrowthSomeoneDetailObject.getObjects, and the pager and adapter show that flat list.
 * mCurrentGrowthData always holds the post of the visible page and feeds the bottom panel.
 * Broadcasts for publish results, deletions and updates patch the local copies. Reaching the last
 * loaded post requests another page, whose result arrives in onSomeoneGrowth.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel2;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.RequestUtil;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class GrowthSomeoneDetailActivity extends BaseActivity implements onRequestListener,
        GrowthRequest.onSomeoneGrowthListener, ViewPager.OnPageChangeListener {
    /**
     * Extra keys written by goDetail and read back in onCreate.
     */
    private static final String INTENT_DATA_ONE_ID = "growth_data_id";
    private static final String INTENT_DATA_LAST_ID = "growth_last_id";
    private static final String INTENT_DATA_INDEX = "growth_pic_index";
    private static final String INTENT_DATA_UID = "uid";
    private PhotoViewPager mPager;
    private LinearLayout titleLayout;
    private LinearLayout bottomLayout;
    private TextView mMiddleTextView;
    private TextView mContentTextView;
    private RelativeLayout operLayout;
    private ImageView admireImageView;
    private TextView admireTextView;
    private TextView admireCountTextView;
    private TextView commentCountTextView;
    private TextView giftCountTextView;

    private GrowthSomeoneDetailAdapter mAdapter;
    ValueAnimator mAnimator;
    /**
     * Length in ms of a full show or hide; showOrHideTitle scales it down for partial runs.
     */
    private final int ANIM_DURATION = 400;
    int bottomOperHeight = 0;//底部操作布局的高度,根据该值进行动画

    /**
     * Refuses a zero growthId with a message. index is only put when positive, but onCreate reads
     * a missing index as 0, so 0 and a negative index give the same start page.
     */
    public static void goDetail(BaseTitleActivity activity, long uid, int growthId, int index, int lastGrowthId) {
        if (growthId == 0) {
            activity.showMessage("data null");
            return;
        }
        Intent intent = new Intent(activity, GrowthSomeoneDetailActivity.class);
        intent.putExtra(INTENT_DATA_UID, uid);
        intent.putExtra(INTENT_DATA_ONE_ID, growthId);
        intent.putExtra(INTENT_DATA_LAST_ID, lastGrowthId);
        if (index > 0)
            intent.putExtra(INTENT_DATA_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_detail_for_pictures);

        // This receiver takes publish results; from Tiramisu on it is registered as not exported.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action:publish_result_growth");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

        // Local broadcasts carry deletions and single-post updates; localbroadcastReceiver handles
        // both.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("action:action_delete_growth_success");
        localIntentFilter.addAction("action:update_growth");
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, localIntentFilter);
        Intent intent = getIntent();
        mTargetUid = intent.getLongExtra(INTENT_DATA_UID, 0);
        final List<GrowthData> growthDatas;
        WeakReference<List<GrowthData>> reference;
        // The shared map holds weak references, so the list may already be collected; a missing,
        // collected or empty list closes the screen.
        if (GrowthPublishedBySomebodyActivity.uid_GrowthDatas != null && (reference = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(mTargetUid)) != null) {
            growthDatas = reference.get();
        } else {
            growthDatas = null;
        }
        if (growthDatas == null || growthDatas.isEmpty()) {
            showMessage("data null");
            finish();
            return;
        }
        //只取出有图片的数据
        List<GrowthData> hasPicGrowthData = new ArrayList<>();
        // Each kept post is copied into a new GrowthData, so this screen updates its own objects
        // rather than the shared list's.
        for (GrowthData growthData : growthDatas) {
            if (growthData.hasPic()) {
                GrowthData data = new GrowthData();
                data.copy(growthData);
                hasPicGrowthData.add(data);
            }
        }
        // Order matters: growthDatas must be filled before updateObjects builds the pages, and
        // before initCurrentIndex walks the posts.
        this.growthDatas.addAll(hasPicGrowthData);
        updateObjects();
        int growthId = intent.getIntExtra(INTENT_DATA_ONE_ID, 0);
        int innerIndex = intent.getIntExtra(INTENT_DATA_INDEX, 0);
        lastGrowthid = intent.getIntExtra(INTENT_DATA_LAST_ID, 0);
        // initCurrentIndex also sets mCurrentGrowthData; it stays null when growthId is not among
        // the picture posts.
        int index = initCurrentIndex(growthId, innerIndex);
        if (mCurrentGrowthData == null) {
            showMessage("error");
            finish();
            return;
        }
        // initView must run before anything that touches the views, such as the padding and
        // refreshContent below.
        initView(index);
        //			设置沉浸式状态栏
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // The translucent flags let content draw under the status bar, so the title is padded down
        // by its height.
        titleLayout.setPadding(0, ScreenlUtil.getStatusBarHeight(this), 0, 0);
        GrowthRequest.addOnSomeoneGrowthListener(this);
        // refreshGrowth(GrowthData) does nothing when the post is already current, and
        // initCurrentIndex may have made it so; the panel is therefore filled explicitly next.
        refreshContent(detailObjects.get(index));
        refreshGrowth();
    }

    /**
     * Set when the gift store is opened for another user's post; onResume then requests that
     * post's details once.
     */
    private boolean bUpdate = false;

    @Override
    public void onResume() {
        super.onResume();
        if (bUpdate) {
            bUpdate = false;
            if (mCurrentGrowthData != null && mCurrentGrowthData.id > 0) {
                // Posts without a positive id are not requested.
                RequestUtil.requestDetail(this, mCurrentGrowthData.id, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered before onCreate's early returns, so they are unregistered
        // here in every case.
        GrowthRequest.removeOnSomeoneGrowthListener(this);
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResult(boolean success, String msg) {
        if (!success) {
            showMessage(msg);
        }
    }

    /**
     * Rebuilds the flat page list from growthDatas in order, so a page's position is the total
     * page count of the earlier posts plus its own index. A null list from getObjects adds no
     * pages.
     */
    private void updateObjects() {
        detailObjects.clear();
        for (GrowthData item : growthDatas) {
            List<GrowthSomeoneDetailObject> itemList = GrowthSomeoneDetailObject.getObjects(item);
            if (itemList != null)
                detailObjects.addAll(itemList);
        }
    }

    /**
     * Finds the local copy with the same id and copies the new data into it; only the first match
     * is used. The panel is redrawn only when that copy is the current post.
     */
    private void updateGrowth(GrowthData growthData) {
        if (growthData == null)
            return;
        for (GrowthData item : growthDatas) {
            if (growthData.id != item.id)
                continue;
            item.copy(growthData);
            if (item == mCurrentGrowthData) {
                refreshGrowth();
            }
            break;
        }
    }

    BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // dismissLoad closes the loading view that the dialog's delete action opened with
                // showLoad.
                case "action:action_delete_growth_success": {
                    dismissLoad();
                    int id = intent.getIntExtra("growth_id", 0);
                    delete(id);
                    break;
                }
                case "action:update_growth": {
                    // A missing extra gives null, which updateGrowth ignores.
                    GrowthData data = (GrowthData) intent.getParcelableExtra("growth");
                    updateGrowth(data);
                    break;
                }
            }
        }
    };
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Parse errors leave growthData_p null, and the broadcast is ignored. Only state 6 is
            // applied, to the local post whose id equals client_sign.
            if (intent.getAction().equals("action:publish_result_growth")) {
                String data = intent.getStringExtra("growth");
                if (!TextUtils.isEmpty(data)) {
                    GrowthData_p growthData_p = null;
                    try {
                        growthData_p = new GrowthData_p(new JSONObject(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (growthData_p != null && growthData_p.state == 6) {
                        for (GrowthData item : growthDatas) {
                            if (growthData_p.client_sign == item.id) {
                                item.copy(growthData_p.growthData);
                                if (item == mCurrentGrowthData) {
                                    refreshGrowth();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Drives the title's vertical scale and alpha and the panel's height from one value between 0
     * and 1. For example, value 0.5 with bottomOperHeight 120 gives a panel 60 pixels tall.
     */
    private class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            titleLayout.setScaleY(value);
            titleLayout.setAlpha(value);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) operLayout.getLayoutParams();
            layoutParams.height = (int) (bottomOperHeight * value);
            operLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Local copies of the picture posts in pager order; after paging they are sorted newest first.
     */
    private final List<GrowthData> growthDatas = new ArrayList<>();

    /**
     * One entry per page; the adapter gets this same list, so it is refilled in place and the
     * adapter is notified.
     */
    private final List<GrowthSomeoneDetailObject> detailObjects = new ArrayList<>();
    private GrowthData mCurrentGrowthData;

    private void initView(int index) {
        mPager = (PhotoViewPager) findViewById(R.id.growth_detail_for_pictures_view_pager);
        mAdapter = new GrowthSomeoneDetailAdapter(this, detailObjects);
        mPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.view_pager_margin));
        mPager.setAdapter(mAdapter);
        // The page listener is added after setCurrentItem, so the start page does not reach
        // onPageSelected; onCreate refreshes the content itself.
        mPager.setCurrentItem(index);
        mPager.addOnPageChangeListener(this);

        titleLayout = (LinearLayout) findViewById(R.id.growth_detail_for_picture_title);
        bottomLayout = (LinearLayout) findViewById(R.id.growth_detail_for_pictures_bottom_layout);
        operLayout = (RelativeLayout) findViewById(R.id.growth_detail_for_pictures_oper_panel);
        findViewById(R.id.fl_title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right).setOnClickListener(mUnDoubleClickListener);
        mMiddleTextView = (TextView) findViewById(R.id.fl_title_middle);
        mContentTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_content);
        // Adds DefaultTopicShowInputFilter to the content text view.
        MTextUtil.addInputFilter(mContentTextView, new DefaultTopicShowInputFilter(mContentTextView));
        findViewById(R.id.growth_detail_for_pictures_admire).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_detail_for_pictures_comment).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_detail_for_pictures_gift).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_detail_for_pictures_count_panel).setOnClickListener(mUnDoubleClickListener);
        admireTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_admire_text);
        admireImageView = (ImageView) findViewById(R.id.growth_detail_for_pictures_admire_image);
        admireCountTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_admire_count);
        commentCountTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_comment_count);
        giftCountTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_gift_count);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // When the visible post is the last loaded one and no request is in flight, the next page
        // of posts is requested.
        refreshContent(mAdapter.getEntity(position));
        if (!isGet && mCurrentGrowthData == growthDatas.get(growthDatas.size() - 1)) {
            requestHisGrowthList();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sums the picture counts of the posts before the match, then adds innerIndex. For example,
     * posts with 3, 2 and 4 pictures, a match on the third and innerIndex 1 give 3 + 2 + 1 = 6.
     * Without a match the loop returns the total and mCurrentGrowthData stays null.
     */
    private int initCurrentIndex(int growthId, int innerIndex) {
        int index = 0;
        Iterator<GrowthData> iterator = growthDatas.iterator();
        while (iterator.hasNext()) {
            GrowthData data = iterator.next();
            if (growthId == data.id) {
                mCurrentGrowthData = data;
                index += innerIndex;
                break;
            }
            index += data.getPicsList().size();
        }
        return index;
    }

    /**
     * Redraws the panel only when the page moved to a different post object.
     */
    private void refreshGrowth(GrowthData growthData) {
        if (mCurrentGrowthData != growthData) {
            mCurrentGrowthData = growthData;
            refreshGrowth();
        }
    }

    /**
     * Needs a non-null mCurrentGrowthData; it is set before this method runs.
     */
    private void refreshGrowth() {
        if (TextUtils.isEmpty(mCurrentGrowthData.context)) {
            mContentTextView.setVisibility(View.GONE);
        } else {
            mContentTextView.setVisibility(View.VISIBLE);
            final CharSequence expressionString = CommonUtilsManager.getExpressionString(getApplicationContext(), mCurrentGrowthData.context, mContentTextView);
            mContentTextView.setText(expressionString);
        }
        //        title huo oper上的数据
        if (mCurrentGrowthData.is_amaze) {
            admireTextView.setText("取消");
        } else {
            admireTextView.setText("点赞");
        }
        // Zero or negative counts show nothing, and counts above 99 are capped. For example, 150
        // shows "99+" and 42 shows "42"; the comment and gift counts below follow the same rule.
        int admireCount = mCurrentGrowthData.amazeCount;
        if (admireCount <= 0) {
            admireCountTextView.setText("");
        } else if (admireCount > 99) {
            admireCountTextView.setText("99+");
        } else {
            admireCountTextView.setText(String.valueOf(mCurrentGrowthData.amazeCount));
        }
        // The comment count is the size of the loaded comment list, and a null list counts as 0.
        int commentCount = mCurrentGrowthData.commentDatas == null ? 0 : mCurrentGrowthData.commentDatas.size();
        if (commentCount == 0) {
            commentCountTextView.setText("");
        } else if (commentCount > 99) {
            commentCountTextView.setText("99+");
        } else {
            commentCountTextView.setText(String.valueOf(commentCount));
        }
        int giftCount = mCurrentGrowthData.giftCount;
        if (giftCount <= 0) {
            giftCountTextView.setText("");
        } else if (giftCount > 99) {
            giftCountTextView.setText("99+");
        } else {
            giftCountTextView.setText(String.valueOf(mCurrentGrowthData.giftCount));
        }
    }

    private void refreshContent(GrowthSomeoneDetailObject detailObject) {
        mMiddleTextView.setText(getMiddleString(detailObject));
        refreshGrowth(detailObject.growthData);
    }

    private StringBuilder stringBuilder = new StringBuilder();

    /**
     * Reuses one builder, so it is emptied first. A post with more than one picture adds a second
     * line with its 1-based position; index 1 of 3 pictures gives "2/3".
     */
    private String getMiddleString(GrowthSomeoneDetailObject object) {
        if (!TextUtils.isEmpty(stringBuilder)) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        stringBuilder.append(getRelativeTimeForGrowth(object.growthData.create_time));
        if (object.growthData.getPicsList().size() > 1) {
            stringBuilder.append('\n');
            stringBuilder.append(object.index + 1).append('/');
            stringBuilder.append(object.growthData.getPicsList().size());
        }
        return stringBuilder.toString();
    }

    /**
     * Adding one day and testing isToday detects yesterday. Older times in the current year show
     * month and day, and earlier years add the year. In the patterns, "a" is the am/pm marker and
     * "h" is the 12-hour clock.
     */
    public String getRelativeTimeForGrowth(long create_time) {
        String pattern = ""; // 时间的格式
        long time = create_time;
        if (DateUtils.isToday(time)) {
            pattern = "ah:mm";
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            pattern = "昨天 ah:mm";
        } else {
            Calendar specified = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            specified.setTime(new Date(time));
            now.setTime(new Date());
            boolean isSameYear = specified.get(Calendar.YEAR) == now.get(Calendar.YEAR);
            if (isSameYear) {
                pattern = "MM月dd日";
            }else {
                pattern = "yyyy年MM月dd日";
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * Dispatches the title and panel clicks by view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.fl_title_left:
                        finish();
                        break;
                    case R.id.fl_title_right:
                        clickRight();
                        break;
                    case R.id.growth_detail_for_pictures_admire:
                        // bAnim is true while the 200 ms pulse runs, so taps during it send no
                        // second request.
                        if (bAnim) {
                            return;
                        }
                        boolean success;
                        // Toggles the like on the current post. The pulse only plays when the
                        // request was issued, and its end handler redraws the panel.
                        if (mCurrentGrowthData.is_amaze) {
                            success = RequestUtil.requestCancelAmazing(GrowthSomeoneDetailActivity.this, mCurrentGrowthData, null);
                        } else {
                            success = RequestUtil.requestAmazing(GrowthSomeoneDetailActivity.this, mCurrentGrowthData, null);
                        }
                        if (success) {
                            ScaleAnimation scaleAnimation = new ScaleAnimation(
                                    1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                            );
                            scaleAnimation.setDuration(200);
                            // Fill-after keeps the icon enlarged until onAnimationEnd clears the
                            // animation.
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    bAnim = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    bAnim = false;
                                    admireImageView.clearAnimation();
                                    refreshGrowth();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            admireImageView.startAnimation(scaleAnimation);
                        }
                        break;
                    case R.id.growth_detail_for_pictures_comment:
                        // The comment panel is built on first use and reused. Sending goes through
                        // RequestUtil with this activity as the result listener.
                        if (operComment == null)
                            operComment = new GrowthCommentPanel2(GrowthSomeoneDetailActivity.this, new GrowthCommentPanel.OnSendListener() {
                                @Override
                                public void send(String content, GrowthData growthData, CommentData comment) {
                                    RequestUtil.sendcomment(GrowthSomeoneDetailActivity.this, growthData, comment, content, GrowthSomeoneDetailActivity.this);
                                }

                                @Override
                                public void emoji(RelativeLayout faceLayout, EditText mInputView) {
                                    // Showing the emoji panel first hides the soft keyboard, so
                                    // the two do not stack.
                                    if (faceLayout.getVisibility() == View.GONE) {
                                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
                                        faceLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        faceLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        operComment.show(mCurrentGrowthData);
                        break;
                    case R.id.growth_detail_for_pictures_count_panel:
                        // The count panel opens the full post detail, passing the current post as
                        // an extra.
                        Intent detail = new Intent(GrowthSomeoneDetailActivity.this, GrowthDetailActivity.class);
                        detail.putExtra("needRetroflexion", true);
                        detail.putExtra("growth", mCurrentGrowthData);
                        startActivity(detail);
                        overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
                        break;
                    case R.id.growth_detail_for_pictures_gift:
                        // Posts without a positive id get no gift page.
                        if (mCurrentGrowthData.id <= 0) {
                            return;
                        }
                        // The user's own post opens their gift page, with a store button. Another
                        // user's post opens the store for that user and sets bUpdate, so the
                        // counts are fetched again on return.
                        if (mCurrentGrowthData.uid_send == BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid) {
                            ActivityWebIntentData send_intentData = new ActivityWebIntentData();
                            send_intentData.url = "file:///android_asset/customer/mygift.html"
                                    + "?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid
                                    + "&from_type=1"
                                    + "&original_id=" + mCurrentGrowthData.id
                                    + "&type=0";
                            send_intentData.title = "我的礼物";

                            RightOper rightOper = new RightOper();
                            rightOper.rightTitle = "商城";
                            rightOper.nextTitle = "商城";
                            rightOper.rightUrl = "/mall/productlist.html"
                                    + "?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid + "&defaultsel=0&type=0";
                            rightOper.rightOperType = 1;
                            send_intentData.rights.add(rightOper);

                            WebViewActivity.webActivity(GrowthSomeoneDetailActivity.this, send_intentData);
                        } else {
                            bUpdate = true;
                            ActivityWebIntentData receive_intentData = new ActivityWebIntentData();
                            // The receiver name falls back from real_name to nick_name, and then
                            // to the sender uid as digits.
                            String name = mCurrentGrowthData.real_name;
                            if(TextUtils.isEmpty(name)) {
                                name = mCurrentGrowthData.nick_name;
                            }
                            if(TextUtils.isEmpty(name)) {
                                name = String.valueOf(mCurrentGrowthData.uid_send);
                            }
                            receive_intentData.url = "file:///android_asset/mall/productlist.html"
                                    + "?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid
                                    + "&from_type=1"
                                    + "&original_id=" + mCurrentGrowthData.id
                                    + "&receive_uids=" + mCurrentGrowthData.uid_send
                                    + "&receive_names=" + name
                                    + "&type=0";
                            receive_intentData.title = "商城";

                            RightOper rightOper = new RightOper();
                            rightOper.rightTitle = "我的订单";
                            rightOper.nextTitle = "我的订单";
                            rightOper.rightUrl = "/mall/orderlist.html"
                                    + "?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid + "&type=0";
                            rightOper.rightOperType = 1;
                            receive_intentData.rights.add(rightOper);

                            WebViewActivity.webActivity(GrowthSomeoneDetailActivity.this, receive_intentData);
                        }
                        break;
                }
            }
        };
    }

    private GrowthSomeoneDetailDialog operatedialog;

    /**
     * The dialog is built once. Its callbacks read the pager's current item when tapped, not when
     * the dialog was built.
     */
    private void clickRight() {
        if (operatedialog == null) {
            operatedialog = new GrowthSomeoneDetailDialog(this, new GrowthSomeoneDetailDialog.onClick() {
                @Override
                public void forward() {
                    GrowthSomeoneDetailObject object = detailObjects.get(mPager.getCurrentItem());
                    // Posts with a negative id cannot be forwarded.
                    if (object.growthData.id < 0) {
                        return;
                    }
                    String path = object.pic_url;
                    int forwardType = 1;
                    // grow_up_type 1 is a video, forwarded as type 4
                    if (object.growthData.grow_up_type != 1) {
                        // Pictures forward the cached download path. For videos, the user's own
                        // post uses the local video cache and other posts use the download path.
                        path = FileCacheUtil.getDownloadFilePath(GrowthSomeoneDetailActivity.this, object.pic_url);
                    } else {
                        forwardType = 4;
                        if (object.growthData.uid_send == BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid)
                            path = GrowthLocalVideoCache.getLocalPath(GrowthSomeoneDetailActivity.this, object.growthData.uid_send, object.growthData.id);
                        else
                            path = FileCacheUtil.getDownloadFilePath(GrowthSomeoneDetailActivity.this, object.pic_url);
                    }
                    ChatForwardUtil.forwardMessage(GrowthSomeoneDetailActivity.this, object.pic_url, path, forwardType);
                }

                @Override
                public void save() {
                    savePicture();
                }

                @Override
                public void delete() {
                    // The loading view stays until the delete broadcast calls dismissLoad.
                    showLoad();
                    RequestUtil.deleteGrowthDetail(GrowthSomeoneDetailActivity.this, mCurrentGrowthData.id, GrowthSomeoneDetailActivity.this);
                }
            });
        }
        operatedialog.show(this, detailObjects.get(mPager.getCurrentItem()));
    }

    private boolean bAnim = false;
    private GrowthCommentPanel2 operComment;
    //isGet表示请求处理中，假如没有新数据，会重新发起数据请求
    private boolean isGet = false;
    //请求结束表示没有更多数据，此时不会继续请求最新数据
    private boolean isFinished = false;
    //用于记录要请求的最后一条数据的id
    private int lastGrowthid = 0;

    /**
     * Runs once at a time and stops after the last page. A failure clears isGet and retries after
     * 2 seconds, repeating while requests fail. On success, onSomeoneGrowth clears isGet.
     */
    public void requestHisGrowthList() {
        if (isGet || isFinished) return;
        isGet = true;
        GrowthRequest.requestSomeoneGrowthList(this, mCurrentGrowthData.uid_send, lastGrowthid, new onRequestListener() {
            @Override
            public void onResult(boolean success, String msg) {
                if (!success) {
                    isGet = false;
                    showMessage(msg);
                    // new Handler() binds to the calling thread's looper, so the retry runs on
                    // that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestHisGrowthList();
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Deletes the post with the given id, or does nothing when it is not loaded. Deleting the only
     * post closes the screen. Otherwise the pager returns to the first page of the current post's
     * position. For example, page 5 showing a post's picture 2 gives 5 - 2 = 3, which is clamped
     * to the last page if the list became shorter.
     */
    private void delete(int id) {
        int index = -1;
        for (int i = 0; i < growthDatas.size(); i++) {
            GrowthData item = growthDatas.get(i);
            if (id == item.id) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        if (growthDatas.size() == 1) {
            finish();
            return;
        }
        int currentIndex = mPager.getCurrentItem();
        // This is computed before removal, while detailObjects still matches the pager.
        int currentGrowthIndex = currentIndex - detailObjects.get(currentIndex).index;
        growthDatas.remove(index);

        updateObjects();
        if (currentGrowthIndex > detailObjects.size() - 1) {
            currentGrowthIndex = detailObjects.size() - 1;
        }
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(currentGrowthIndex);
        refreshContent(detailObjects.get(currentGrowthIndex));
    }

    /**
     * The absence of FULLSCREEN means the bars are showing, so this call hides them; otherwise it
     * shows them. A running animation is cancelled and the new one starts from the current alpha.
     * Its duration is scaled by the distance left: hiding from alpha 0.5 takes 0.5 × 400 = 200 ms.
     */
    public void showOrHideTitle() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        Window window = getWindow();
        boolean isHide = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        if (isHide) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Measured on the first call after layout and then kept, because the animation later
        // changes the panel's height.
        if (bottomOperHeight <= 0)
            bottomOperHeight = operLayout.getMeasuredHeight();

        float value = titleLayout.getAlpha();
        if (isHide) {//hide
            if (value != 0) {
                // A pivot of 0 makes the title shrink toward its top edge.
                titleLayout.setPivotY(0);
                mAnimator = ValueAnimator.ofFloat(value, 0);
                mAnimator.setDuration((long) (value * ANIM_DURATION));
                mAnimator.addUpdateListener(new AnimatorListener());
                mAnimator.start();
            }
        } else {
            if (value != 1) {
                titleLayout.setPivotY(0);
                mAnimator = ValueAnimator.ofFloat(value, 1);
                mAnimator.setDuration((long) ((1 - value) * ANIM_DURATION));
                mAnimator.addUpdateListener(new AnimatorListener());
                mAnimator.start();
            }
        }
    }

    /**
     * Copies the current page's picture into a savepicture folder under a time-stamped name, then
     * registers it with the media store. Video posts are skipped. Posts with a positive id read
     * the cached download file, and others read pic_url directly as a file path.
     */
    private void savePicture() {
        GrowthSomeoneDetailObject object = detailObjects.get(mPager.getCurrentItem());
        if (object.growthData.grow_up_type == 1) {
            return;
        }
        String path = object.pic_url;
        if (object.growthData.id > 0) {
            path = FileCacheUtil.getDownloadFilePath(this, path);
        }
        if (TextUtils.isEmpty(path)) {
            showMessage("图片保存失败");
            return;
        }
        String savepath = FilePathUtil.getLocalPath(this) + "/" + "savepicture";
        String picname = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            File dir = new File(savepath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The folder is made readable and searchable by all users, not only the owner.
            dir.setReadable(true, false);
            dir.setExecutable(true, false);
            File file = new File(savepath + File.separator + picname);
            if (file.exists()) {
                file.delete();
            }

            InputStream inputStream = null;
            inputStream = new FileInputStream(new File(path));

            FileOutputStream fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            inputStream.close();
            fos.close();
            try {
                // A FileNotFoundException here is only logged; the copy is still reported as
                // saved.
                MediaStore.Images.Media.insertImage(getContentResolver(), dir.getAbsolutePath(), file.getPath(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // This asks the media scanner to index the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
            showMessage("图片已保存在：" + file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            showMessage("图片保存失败");
        }
    }

    /**
     * The uid whose posts are shown; onSomeoneGrowth ignores results for other uids.
     */
    private long mTargetUid;

    @Override
    public void onSomeoneGrowth(long uid, int growthCont, int position) {
        if (mTargetUid != uid)
            return;
        isGet = false;
        isFinished = growthCont < 10;
        boolean isChanged = false;
        if (growthCont > 0) {
            if (GrowthPublishedBySomebodyActivity.uid_GrowthDatas != null) {
                WeakReference<List<GrowthData>> reference = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(mTargetUid);
                List<GrowthData> growthDatas = reference == null ? null : reference.get();
                if (growthDatas != null) {
                    // Records the id of the last entry in the shared list as the cursor
                    // the next page request starts from.
                    lastGrowthid = growthDatas.get(growthDatas.size() - 1).id;//记录最后一个数据的id,下一次请求从该id后的数据即可
                    int datasCount = growthDatas.size();
                    if (datasCount > growthCont) {
                        for (int i = datasCount - growthCont; i < datasCount; i++) {
                            GrowthData growthData = growthDatas.get(i);
                            if (growthData.hasPic()) {
                                isChanged = true;
                                GrowthData data = new GrowthData();
                                data.copy(growthData);
                                this.growthDatas.add(data);
                            }
                        }
                    }
                }
            }
        }
        if (isChanged) {
            // New posts are sorted newest first by create_time, then the pages are rebuilt. The
            // pager keeps its position number, which may now show a different picture.
            Collections.sort(this.growthDatas, new Comparator<GrowthData>() {
                @Override
                public int compare(GrowthData growthData, GrowthData t1) {
                    if (growthData.create_time > t1.create_time)
                        return -1;
                    if (growthData.create_time < t1.create_time)
                        return 1;
                    return 0;
                }
            });
            updateObjects();
            int selectindex = mPager.getCurrentItem();
            mAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(selectindex);
        } else {
            // A page with no picture posts brings nothing to show, so another page is requested at
            // once unless this was the last one.
            if (!isFinished) {
                requestHisGrowthList();
            }
        }
    }
}
