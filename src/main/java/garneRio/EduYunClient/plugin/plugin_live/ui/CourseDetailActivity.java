/*
 * Shows one course's details, plays its preview video and lets the user order it. onCreate
 * reattaches any restored tab fragments by tag, reads the stored teacher id, wires the views and
 * reads the intent extras. Each onResume then requests the course over TCP with command pair
 * 25/29. A successful reply fills `entity`, which setData renders and which each tab fragment
 * receives as an argument when it is first created. The video view's toggle requests orientation
 * changes that onConfigurationChanged reflects in the layout, the buy button places an order with
 * 25/26, and a pending unpaid order can be paid or cancelled with 25/55.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseDesFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseOutlineFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterCourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.PublishRecordActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseHomeActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.OrderDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;

/**
 * The three tab radio buttons report to this activity through OnCheckedChangeListener, and it
 * swaps fragments inside the shared container course_detail_fl. Most methods read the shared
 * `entity` field, so they act only after the first successful detail reply.
 */
public class CourseDetailActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener{
    private TextView mFavorable_tv;

    private TextView mPrice_tv;

    private TextView mPriceYuan;
    private TextView mPriceScore;

    private Button mBtn_buy_now;

    private TextView mCount_tv;

    private RadioGroup mCourse_detail_rg;

    private RadioButton mCourse_des_rb;

    private View rl_bottom;

    private TextView mCourse_time_tv;

    private TextView mCourse_title_tv;

    private TextView mTv_price_original;

    private FragmentManager mSfm;

    private LinearLayout mll_bottom;

    private CourseDesFragment mCourseDesFragment;

    /**
     * Falls back to -1 when the "course_id" extra is missing, and that value is still sent in the
     * detail request and the share URL.
     */
    private int course_id;//传过来的id

    /**
     * Stays null until the first successful detail reply. Every reader checks for null except
     * buyCourse, which is only reached from the buy handler after that handler returns on a null
     * entity.
     */
    private CourseEntity entity;//请求得到的实体

    /**
     * Set in onPause and never cleared in this class. From the first pause onward, setData no
     * longer loads the preview video again on later resumes.
     */
    private boolean onPause = false;

    /**
     * Read from the "type" extra with a default of -1. Only values 3 to 6 send back() to a
     * specific earlier screen; every other value simply finishes the activity.
     */
    private int type;//从哪个页面进入

    /**
     * The player the video view hands over through its listener. It stays null until playback
     * supplies one, onPause pauses only when it is set, and onDestroy releases it.
     */
    private MediaPlayer mp;

    /**
     * The signed-in user's stored teacher id. setData compares it with the course's first teacher
     * so the buy button is hidden on the user's own course.
     */
    private int mTeacher_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        mSfm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the tab fragments itself. Finding them by
        // the same tags selectTab uses keeps these fields pointing at those instances, so
        // selectTab shows them again instead of adding duplicates.
        if(savedInstanceState != null){
            mCourseDesFragment = (CourseDesFragment) mSfm.findFragmentByTag("CourseDesFragment");
            mCourseOutlineFragment = (CourseOutlineFragment) mSfm.findFragmentByTag("CourseOutlineFragment");
            mCourseTeacherFragment = (CourseTeacherFragment) mSfm.findFragmentByTag("CourseTeacherFragment");
        }
        mTeacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
        initView();
        // initData only stores the extras. The detail request runs in onResume, which follows
        // onCreate, so course_id is already set when it is sent.
        initData();
    }

    private LinearLayout mll_other;

    private CommonVideoView mCommon_videoView;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the bottom bar, the other content and the title, makes the window full
        // screen and keeps the screen on, then switches the video view to full screen. Any other
        // orientation reverses each of these steps.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mll_bottom.setVisibility(View.GONE);
            mll_other.setVisibility(View.GONE);
            setTitleVisibility(View.GONE);
            setFillScreen();
            mCommon_videoView.setFullScreen();
        } else {
            setTitleVisibility(View.VISIBLE);
            mll_bottom.setVisibility(View.VISIBLE);
            mll_other.setVisibility(View.VISIBLE);
            setNormalScreen();
            mCommon_videoView.setNormalScreen();
        }
    }

    /**
     * Clears the same two window flags that setFillScreen sets, so switching orientation back and
     * forth leaves no flag behind.
     */
    private void setNormalScreen() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 恢复自动锁屏
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setFillScreen() {
        Window window = getWindow();
        // 窗口全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕不锁屏
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initData() {
        course_id = getIntent().getIntExtra("course_id", -1);
        type = getIntent().getIntExtra("type", -1);
    }

    /**
     * Sends the uid and course id and shows the loading indicator until the reply arrives; a
     * failed reply only dismisses it. On success the parsed entity replaces the previous one. If
     * the server reports an unpaid order, a dialog offers to cancel it or to open PayActivity with
     * type 3 and the order number, and setData runs whether or not the dialog is shown.
     */
    private void getCourseDetail(int course_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("course_id", course_id);
            showLoad();
            mHostInterface.startTcp(this, 25, 29,
                    jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if(tcpResult.isSuccessed()){
                        // A null parse result leaves the page unchanged; `entity` still becomes
                        // null, though, so later readers behave as if no data had loaded.
                        entity = CourseEntity.parseJsonObject(tcpResult.getContent());
                        if(entity!=null){
                            if (entity.have_unpaid == 1) {
                                CommonDialog.Build(CourseDetailActivity.this).setMessage("你有一个待支付的订单")
                                        .setCancel(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                cancel(entity.order_number);
                                            }
                                        }).setConfirm("去支付", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(CourseDetailActivity.this, PayActivity.class);
                                        intent.putExtra("type", 3);
                                        intent.putExtra("order_number", entity.order_number);
                                        startActivity(intent);
                                    }
                                }).showconfirm();
                            }
                            setData();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the uid and order number. The reply is used only when it is non-null and carries main
     * command 25 and sub command 55. A res above 0 shows the success message, and any other res
     * shows the server's reason. This method does not reload the course, and JSON errors are only
     * logged.
     */
    private void cancel(String order_number) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("order_number", order_number);
            mHostInterface.startTcp(this, 25, 55, jsonObject
                    .toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult == null) return;
                    if (tcpResult.getMaincommond() == 25 && tcpResult.getSubcommond()
                            == 55) {
                        if (tcpResult.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                int res = jsonObject.optInt("res");
                                String reason = jsonObject.optString("reason");
                                if (res > 0) {
                                    showMessage("订单取消成功!");
                                } else {
                                    showMessage(reason);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickLeft() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shared by the title back arrow and the system back key. While landscape is requested, the
     * first press hides the video's top layout and requests portrait, leaving the screen open.
     * Otherwise type picks the target: for example type 4 returns to PublishRecordActivity, and
     * type -1 just finishes.
     */
    private void back() {
        // This reads the orientation last requested through setRequestedOrientation, such as the
        // toggle in initView, not the current sensor orientation.
        if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            mCommon_videoView.setTopLayoutVi(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            if (type == 3) {
                ActivityListUtil.BackActivity(this, OrderDetailsActivity.class);
            } else if (type == 4) {
                ActivityListUtil.BackActivity(this, PublishRecordActivity.class);
            } else if (type == 5) {
                ActivityListUtil.BackActivity(this, CourseHomeActivity.class);
            } else if (type == 6) {
                ActivityListUtil.BackActivity(this, EduCenterCourseDetailActivity.class);
            } else {
                finish();
            }
        }

    }

    private void initView() {
        mll_other = (LinearLayout) findViewById(R.id.ll_other);
        mFavorable_tv = (TextView) findViewById(R.id.favorable_tv);
        mPrice_tv = (TextView) findViewById(R.id.price_tv);
        mPriceYuan = (TextView) findViewById(R.id.tv_d);
        mPriceScore = (TextView) findViewById(R.id.tv_score);
        mBtn_buy_now = (Button) findViewById(R.id.btn_buy_now);
        mCount_tv = (TextView) findViewById(R.id.count_tv);
        mCourse_detail_rg = (RadioGroup) findViewById(R.id.course_detail_rg);
        mCourse_des_rb = (RadioButton) findViewById(R.id.course_des_rb);
        rl_bottom = findViewById(R.id.rl_bottom);
        mCourse_time_tv = (TextView) findViewById(R.id.course_time_tv);
        mCourse_title_tv = (TextView) findViewById(R.id.course_title_tv);
        mTv_price_original = (TextView) findViewById(R.id.tv_price_original);
        mll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mCommon_videoView = (CommonVideoView) findViewById(R.id.common_videoView);
        // Keeping the reported player lets onPause and onDestroy tell whether playback has ever
        // started.
        mCommon_videoView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onResult(MediaPlayer mediaPlayer) {
                mp = mediaPlayer;
            }
        });
        // Toggles between the two requested orientations and sets the video's top layout to match.
        // A requested orientation other than these two matches no case, so the toggle then does
        // nothing.
        mCommon_videoView.setConfigurationListener(new CommonVideoView.changeConfiguration() {
            @Override
            public void change() {
                switch (getRequestedOrientation()) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                        mCommon_videoView.setTopLayoutVi(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mCommon_videoView.setTopLayoutVi(View.VISIBLE);
                        break;
                }
            }
        });
        mCourse_detail_rg.setOnCheckedChangeListener(this);
        // The buy click goes through mUnDoubleClickListener rather than a plain listener.
        mBtn_buy_now.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Runs after every successful detail reply, so each resume re-renders the page from fresh
     * data. It fills the video, title, time line, sales count, price views and buy button, then
     * calls initState.
     */
    private void setData() {
        if (entity != null) {
            if (!StringFormatUtil.isStringEmpty(entity.show_video) && !onPause) {
                mCommon_videoView.setVisibility(View.VISIBLE);
                mCommon_videoView.setUrl(entity.show_video, 1);
                mCommon_videoView.setTitle(entity.name);
            }
            // An over_status of 0 shows the plain name. Any other value prefixes the course_over
            // drawable through an HTML img tag.
            if (entity.over_status == 0) {
                if (!StringFormatUtil.isStringEmpty(entity.name)) {
                    mCourse_title_tv.setText(entity.name);
                }
            } else {
                String str = "";
                if (!StringFormatUtil.isStringEmpty(entity.name)) {
                    // The img src is the drawable's resource id written as text, and
                    // Utility.ImageGetter receives that string to supply the image.
                    str = "<img src=\"" + R.drawable.course_over + "\" /> " + entity.name;
                } else {
                    str = "<img src=\"" + R.drawable.course_over + "\" /> ";
                }
                mCourse_title_tv.setText(Html.fromHtml(str, Utility.ImageGetter(this), null));
            }
            String mCourseTime = MyCourseInfoUtils.getCourseDetailTime(entity.begintime, entity.endtime);
            // The teacher-name format is used only when teacher_list has entries, and it takes the
            // first teacher's real_name. Otherwise the shorter format without a name is used.
            if (!ListUtil.isEmpty(entity.teacher_list)) {
                mCourse_time_tv.setText(getResources().getString(R.string.course_time_grade_subject_name, mCourseTime,
                        entity.grade_name, entity.subject_name, entity.teacher_list.get(0).real_name));
            } else {
                mCourse_time_tv.setText(getResources().getString(R.string.course_time_grade_subject, mCourseTime, entity
                        .grade_name, entity.subject_name));
            }
            mCount_tv.setText(getResources().getString(R.string.sale_num_k, entity.salevolume));
            // A disstatus of 1 shows the original price struck through plus the favorable label.
            // mPrice_tv always shows disprice, whatever disstatus is.
            if (entity.disstatus == 1) {
                mTv_price_original.setVisibility(View.VISIBLE);
                mFavorable_tv.setVisibility(View.VISIBLE);
                mTv_price_original.setText(MyTextUtil.double2TwoDecimal(entity.price));
                // setFlags replaces all of the paint's flags with strike-through plus
                // anti-aliasing rather than adding to them.
                mTv_price_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                mTv_price_original.setVisibility(View.GONE);
                mFavorable_tv.setVisibility(View.GONE);
            }
            // Any non-zero is_score_course shows the score unit view instead of the yuan unit view
            // next to the price.
            if (entity.is_score_course != 0) {
                mPriceYuan.setVisibility(View.GONE);
                mPriceScore.setVisibility(View.VISIBLE);
            } else {
                mPriceYuan.setVisibility(View.VISIBLE);
                mPriceScore.setVisibility(View.GONE);
            }
            mPrice_tv.setText(MyTextUtil.double2TwoDecimal(entity.disprice));
            // The button is hidden when there is no teacher, or when the first teacher's id equals
            // mTeacher_id. It is shown only when the first teacher is someone else.
            if (!ListUtil.isEmpty(entity.teacher_list)) {
                if (mTeacher_id == entity.teacher_list.get(0).teacher_id) { // 如果是自己的课程
                    mBtn_buy_now.setVisibility(View.GONE);
                } else {
                    mBtn_buy_now.setVisibility(View.VISIBLE);
                }
            } else {
                mBtn_buy_now.setVisibility(View.GONE);
            }
            initState();
        }
    }

    /**
     * Checking the description tab fires onCheckedChanged and selectTab(1) only when that tab was
     * not already checked. For example, if the user is on the outline tab when the page resumes,
     * the reload switches back to the description tab.
     */
    private void initState() {
        mCourse_des_rb.setChecked(true);
        // An is_buy of 0 leaves the button enabled for ordering. Any other value disables it and
        // sets a grey background, which stays set in this class.
        if (entity.is_buy == 0) {//未购买
            mBtn_buy_now.setText("立即购买");
            mBtn_buy_now.setEnabled(true);
        } else {
            mBtn_buy_now.setText("已购买  ");
            mBtn_buy_now.setEnabled(false);
            mBtn_buy_now.setBackgroundColor(getResources().getColor(R.color.btn_no_click_color));
        }
        // The bottom bar becomes visible only here, after course data has arrived.
        rl_bottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.course_des));
        setDefaultBack();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.share_icon);
        imageView.setDuplicateParentStateEnabled(true);
        setTitleRight(imageView);
    }

    ShareUtil uMmanager;

    @Override
    public void onClickRight() {
        // Builds the share helper on the first tap only and reuses it on later taps. The URL is
        // the share prefix with course_id appended, so id 12 gives the prefix followed by "12".
        // The title is the user's nickname, and the content is set only when the first teacher is
        // already loaded; later data changes do not update it.
        NetWorkUtilsInterface inf = NetWorkUtilsImpl.getNetWorkInterface(this);
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = inf.getShareClassCourse();
            shareEntity.url = shareEntity.url + course_id;
            shareEntity.title = BaseData.getInstance(this).nick_name;
            if (entity != null && !ListUtil.isEmpty(entity.teacher_list)) {
                shareEntity.content = getString(R.string.share_class_course, entity.teacher_list.get(0).real_name);
            }
            uMmanager.setShare(shareEntity);
        }
        uMmanager.openShare();
    }

    private CourseOutlineFragment mCourseOutlineFragment;
    private CourseTeacherFragment mCourseTeacherFragment;

    /**
     * Maps the three radio ids to tabs 1 to 3 in selectTab; any other id is ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.course_des_rb:
                selectTab(1);
                break;
            case R.id.course_outline_rb:
                selectTab(2);
                break;
            case R.id.course_teacher_rb:
                selectTab(3);
                break;
        }
    }

    /**
     * Hides every existing tab fragment in one transaction, then shows the chosen one or adds it
     * on first use. A new fragment receives the current entity, if any, and the package name as
     * arguments. These arguments are not updated when the course reloads later.
     */
    private void selectTab(int tab) {
        FragmentTransaction sfm = mSfm.beginTransaction();//开启一个事务
        hideFragments(sfm);//隐藏所有
        switch (tab) {
            case 1:
                if (mCourseDesFragment == null) {
                    mCourseDesFragment = new CourseDesFragment();
                    Bundle mBundle = new Bundle();
                    if (entity != null) {
                        mBundle.putSerializable("course", entity);
                    }
                    mBundle.putString("package_name", getPackageName());
                    mCourseDesFragment.setArguments(mBundle);
                    sfm.add(R.id.course_detail_fl, mCourseDesFragment, "CourseDesFragment");
                } else {
                    sfm.show(mCourseDesFragment);
                }
                break;
            case 2:
                if (mCourseOutlineFragment == null) {
                    mCourseOutlineFragment = new CourseOutlineFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("package_name", getPackageName());
                    if (entity != null) {
                        mBundle.putSerializable("course", entity);
                    }
                    mCourseOutlineFragment.setArguments(mBundle);
                    sfm.add(R.id.course_detail_fl, mCourseOutlineFragment, "CourseOutlineFragment");
                } else {
                    // Hide and show do not run fragment lifecycle callbacks, so onResume is called
                    // directly to let the outline tab act again each time it is re-shown.
                    mCourseOutlineFragment.onResume();
                    sfm.show(mCourseOutlineFragment);
                }
                break;
            case 3:
                if (mCourseTeacherFragment == null) {
                    mCourseTeacherFragment = new CourseTeacherFragment();
                    Bundle mBundle = new Bundle();
                    if (entity != null) {
                        mBundle.putSerializable("course", entity);
                    }
                    mBundle.putString("package_name", getPackageName());
                    mCourseTeacherFragment.setArguments(mBundle);
                    sfm.add(R.id.course_detail_fl, mCourseTeacherFragment, "CourseTeacherFragment");
                } else {
                    sfm.show(mCourseTeacherFragment);
                }
                break;
        }
        // Unlike commit, commitAllowingStateLoss does not throw when the tab switch happens after
        // the state has been saved, for example from a late network reply.
        sfm.commitAllowingStateLoss();
    }

    /**
     * Skips fragments that have not been created yet, so the first selection hides nothing.
     */
    private void hideFragments(FragmentTransaction sfm) {
        if (mCourseDesFragment != null) {
            sfm.hide(mCourseDesFragment);
        }
        if (mCourseOutlineFragment != null) {
            sfm.hide(mCourseOutlineFragment);
        }
        if (mCourseTeacherFragment != null) {
            sfm.hide(mCourseTeacherFragment);
        }
    }

    /**
     * Returns 0 before the course loads, which is the same value the page uses for a course that
     * has not been bought.
     */
    public int getCourseBuyState() {
        if (entity != null)
            return entity.is_buy;
        return 0;
    }

    /**
     * Never returns null: it returns the entity's section list when it has entries, and otherwise
     * a new empty list.
     */
    public List<CourseSectionEntity> getCourseList() {
        if (entity != null && !ListUtil.isEmpty(entity.course_section_list)) {
            return entity.course_section_list;
        }
        return new ArrayList<>();
    }

    /**
     * Marks the page as paused, which stops later video reloads, and tells the video view it is
     * playing from the background. The video is paused only if a player has been reported.
     */
    @Override
    public void onPause() {
        super.onPause();
        onPause = true;
        mCommon_videoView.setHomePlaying(true);
        if (mp != null) {
            mCommon_videoView.videoViewPause();
        }
    }

    /**
     * Reloads the details on every resume, including the first start and each return from
     * PayActivity, so the purchase state and prices are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getCourseDetail(course_id);
    }

    /**
     * Releases the reported player and cancels the video view's timer when the activity is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            mp.release();
        }
        if(mCommon_videoView!=null){
            mCommon_videoView.setTimerCancel();
        }
    }

    /**
     * Acts only on the buy button. It ignores taps before the data loads or once the course has
     * been bought. A live_status of 1 asks for confirmation in a dialog before ordering; any other
     * status orders at once.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.btn_buy_now) {
                    if(entity == null){
                        return;
                    }
                    if (entity.is_buy == 0) {
                        if (entity.live_status == 1) {
                            CommonDialog.Build(CourseDetailActivity.this)
                                    .setMessage(getResources().getString(R.string.btn_tip1))
                                    .setConfirm("继续购买", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyCourse();
                                        }
                                    }).showconfirm();
                        } else {
                            buyCourse();
                        }
                    }
                }
            }
        };
    }

    /**
     * The three amount fields all take price when disstatus is 0 and disprice when it is 1; for
     * example, disstatus 1 with disprice 79 sends 79 three times. Any other disstatus sends no
     * amount fields. course_List always holds a single item with this course's id.
     */
    private void buyCourse() {//生成订单
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("order_type", 1);//课程类型
            jsonObject.put("course_name", entity.name);
            if (!ListUtil.isEmpty(entity.teacher_list)) {
                jsonObject.put("teacher_id", entity.teacher_list.get(0).teacher_id);
            }
            // getCourseList returns an empty list when course_section_list is missing, so such a
            // course is ordered with a lesson count of 0.
            jsonObject.put("lessoncount", getCourseList().size());
            if (entity.disstatus == 0) {
                jsonObject.put("unit_price", entity.price);
                jsonObject.put("order_total", entity.price);
                jsonObject.put("dis_total", entity.price);
            } else if (entity.disstatus == 1) {
                jsonObject.put("unit_price", entity.disprice);
                jsonObject.put("order_total", entity.disprice);
                jsonObject.put("dis_total", entity.disprice);
            }
            JSONArray jsonArray = new JSONArray();
            JSONObject itemObject = new JSONObject();
            itemObject.put("course_id", entity.course_id);
            jsonArray.put(itemObject);
            jsonObject.put("course_List", jsonArray);
            // This request gets its host interface from HostImpl instead of the inherited
            // mHostInterface.
            HostImpl.getHostInterface(this).startTcp(this, 25, 26, jsonObject
                    .toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // A res of 1 builds the order result and opens PayActivity with it and its
                    // order type. A res of 0 shows outErrMsg, and -3 shows it and then reloads the
                    // course. Other res values do nothing. A failed reply shows its content only
                    // when that content is not empty.
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject j = new JSONObject(tcpResult.getContent());
                            int res = j.optInt("res");
                            if(res==1){
                                OrderResultEntity orderResultEntity = new OrderResultEntity(j);
                                showMessage("生成订单成功!");
                                Intent intent = new Intent(CourseDetailActivity.this, PayActivity.class);
                                intent.putExtra("IntentData", orderResultEntity);
                                intent.putExtra("type", orderResultEntity.order_type);
                                startActivity(intent);
                            }else if(res == 0){
                                String outErrMsg = j.optString("outErrMsg");
                                showMessage(outErrMsg);
                            }else if(res==-3){//刷新课程详情
                                String outErrMsg = j.optString("outErrMsg");
                                showMessage(outErrMsg);
                                // The reload goes through the detail callback, so setData and
                                // initState re-render the page with the server's current data.
                                getCourseDetail(course_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if(!StringFormatUtil.isStringEmpty(tcpResult.getContent()))
                            showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
