/*
 * Shows one teacher's detail page, opened in one of two modes read from the launch intent: type 1
 * loads the teacher once in onCreate, type 2 reloads on every onResume. Each successful fetch goes
 * through setData, which stores the entity, updates the follow icons, header and price bar, and
 * opens the description tab. A scroll listener fades the top bar and swaps white and grey icons,
 * and once the header scrolls away it swaps the inline tab group for a sticky copy. Both tab
 * groups call selectTab, which hides every created fragment and shows or adds the chosen one in a
 * single transaction. Follow, unfollow and order cancel are TCP commands whose replies update
 * entity.is_atten or show a message.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.fragment.SalingFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.TeacherCommentFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.TeacherDesFragment;
import garneRio.EduYunClient.plugin.plugin_live.intent.YorkIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.YorkActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.NotifyingScrollView;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Description：教师详情页
 */
public class TeacherDetailAcitivty extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    //教师详情
    private RelativeLayout mIv_bg_rl;
    private NotifyingScrollView mSv_teacher_detail;
    private CircleImageView mCiv_teacher_head;
    private TextView mTeacher_name_tv;
    private TextView mTv_teacher_age;
    private TextView mTitle_middle;
    private TextView mPrice_tv;
    private TextView mCount_tv;
    private Button mBtn_york_now;
    private ImageView mIv_focus_gray;
    private ImageView mIv_focus_white;
    private ImageView mIv_focus_yellow;
    /**
     * White and grey icons are cross-faded by the scroll listener, so one of each pair is visible
     * at the top of the page and the other once the bar turns white.
     */
    private ImageView mIv_back_grey, mIv_back_white;
    /**
     * rl_focus is the follow button; rl_focus_no is the "not followed" state and alternates with
     * mIv_focus_yellow. mRl_bottom is the price and booking bar, shown only in type 2.
     */
    private RelativeLayout rl_focus, rl_focus_no, mRl_bottom;
    private ImageView mIv_share;
    private ImageView mIv_share_grey;
    /**
     * Inline tab group under the header. mSus_detail_rg below is its sticky copy at the top;
     * selectTab checks the same tab in both so they stay in step.
     */
    private RadioGroup mCourse_detail_rg;
    private RadioButton mCourse_des_rb;
    private RadioButton mCourse_comment_rb;
    private RadioButton mCourse_saling_rb;
    private RadioGroup mSus_detail_rg;
    private RadioButton mSus_course_des_rb;
    private RadioButton mSus_course_comment_rb;
    private RadioButton mSus_course_saling_rb;
    /**
     * Used by selectTab; the three fragments start null and are created on first selection, or
     * looked up again by tag after recreation.
     */
    private FragmentManager mSfm;
    private TeacherDesFragment mTeacherDesFragment;
    private TeacherCommentFragment mTeacherCommentFragment;
    private SalingFragment mSalingFragment;
    private RelativeLayout mTopBar_rl;
    private RelativeLayout mFl_title_left;
    private RelativeLayout mRl_header_name;
    private RelativeLayout mSus_rl;
    private RelativeLayout mRl_share;
    /**
     * Teacher id, uid and course id come from the intent and are sent with the detail request and
     * built into share URLs.
     */
    private int course_teacher_id;
    private long course_teacher_uid;
    private int oto_course_id;
    /**
     * Last fetched detail, replaced by setData on each successful fetch and null until the first
     * one; the click handlers and selectTab read it.
     */
    private TeacherDetailEntity entity;
    private int type;//跳转类型 1=辅导答疑，2=一对一直播
    /**
     * Built on the first share tap and kept, so later taps reuse the URL and text set on that
     * first tap.
     */
    ShareUtil uMmanager;
    private Drawable drawable;
    /**
     * Current user's own teacher id from shared preferences; when it equals the shown teacher's
     * id, the follow and booking buttons stay hidden.
     */
    private int myTeacher_id;
    /**
     * Only set in type 2; the booking click prefers it over entity.OTO_name when it is not empty.
     */
    private String course_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        // Must run first: every later step branches on the type it reads.
        initData();
        // Must come before any fetch, because setData calls selectTab, which needs mSfm and the
        // restored fragments.
        initSupportFragmentManager(savedInstanceState);
        // Placeholder for the teacher's head image; it has to exist before setData hands it to the
        // image loader.
        drawable = getResources().getDrawable(R.drawable.care_default_head);
        initView();
        // Only type 1 fetches here. Type 2 fetches in onResume, which also runs after onCreate, so
        // fetching here too would request twice. Any other type fetches nothing.
        if (type == 1) {
            getTeacherDetail();
        }
    }

    private void initData() {
        myTeacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
        // Defaults to -1, so a launch without a type matches neither branch and leaves every id at
        // 0.
        type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            course_teacher_id = getIntent().getIntExtra("teacher_id", -1);
            course_teacher_uid = getIntent().getLongExtra("teacher_uid", -1);
        } else if (type == 2) {
            // Type 2 uses 0 as the fallback for the teacher ids, while type 1 uses -1.
            course_teacher_id = getIntent().getIntExtra("teacher_id", 0);
            course_teacher_uid = getIntent().getLongExtra("teacher_uid", 0);
            oto_course_id = getIntent().getIntExtra("oto_course_id", -1);
            course_name = getIntent().getStringExtra("course_name");
        }
    }

    private void initSupportFragmentManager(Bundle bundle) {
        mSfm = getSupportFragmentManager();
        // After recreation the fragment manager restores fragments that were already added.
        // Finding them by the tags selectTab used keeps selectTab from adding a second copy. A tab
        // never opened stays null.
        if (bundle != null) {
            mTeacherDesFragment = (TeacherDesFragment) mSfm.findFragmentByTag("TeacherDesFragment");
            mTeacherCommentFragment = (TeacherCommentFragment) mSfm.findFragmentByTag("TeacherCommentFragment");
            mSalingFragment = (SalingFragment) mSfm.findFragmentByTag("SalingFragment");
        }
    }

    private void setData(TeacherDetailEntity entity) {
        this.entity = new TeacherDetailEntity(entity);
        // is_atten 1 shows the yellow "followed" icon and 0 shows the unfollowed state; any other
        // value leaves both views as they were.
        if (this.entity.is_atten == 1) {
            mIv_focus_yellow.setVisibility(View.VISIBLE);
            rl_focus_no.setVisibility(View.GONE);
        } else if (this.entity.is_atten == 0) {
            rl_focus_no.setVisibility(View.VISIBLE);
            mIv_focus_yellow.setVisibility(View.GONE);
        }
        // Shows the cached placeholder drawable until the thumbnail loads, or instead of it.
        FileCacheForImage.DisplayImage(this.entity.img_thumbnail, mCiv_teacher_head, new FileCacheForImage.Options(drawable));
        mTeacher_name_tv.setText(this.entity.real_name);
        mTitle_middle.setText(this.entity.real_name);
        mTv_teacher_age.setText(getResources().getString(R.string.teaching_age, this.entity.teaching_age));
        mTv_teacher_age.setVisibility(View.VISIBLE);
        // Opens the description tab on every fetch. Because type 2 refetches in onResume, coming
        // back to this page returns it to that tab.
        selectTab(2);
        // Type 2 always shows the price bar. The "book now" button and follow button are added
        // only when the teacher is not the current user.
        if (type == 2) {
            mPrice_tv.setText(MyTextUtil.double2TwoDecimal(this.entity.OTO_price));
            mCount_tv.setText(getResources().getString(R.string.oto_t_d, this.entity.time_span));
            if (myTeacher_id != this.entity.teacher_id) {
                mRl_bottom.setVisibility(View.VISIBLE);
                mBtn_york_now.setVisibility(View.VISIBLE);
                rl_focus.setVisibility(View.VISIBLE);
            } else {
                mRl_bottom.setVisibility(View.VISIBLE);
            }
        }
        // In either type the follow button is shown only for someone else's profile, so a teacher
        // cannot follow themself here.
        if (myTeacher_id != this.entity.teacher_id) {
            rl_focus.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mSv_teacher_detail = (NotifyingScrollView) findViewById(R.id.sv_teacher_detail);
        mCiv_teacher_head = (CircleImageView) findViewById(R.id.civ_teacher_head);
        mTeacher_name_tv = (TextView) findViewById(R.id.teacher_name_tv);
        mTv_teacher_age = (TextView) findViewById(R.id.tv_teacher_age);
        mTopBar_rl = (RelativeLayout) findViewById(R.id.topBar_rl);
        mFl_title_left = (RelativeLayout) findViewById(R.id.fl_title_left);
        mTitle_middle = (TextView) findViewById(R.id.title_middle);
        mPrice_tv = (TextView) findViewById(R.id.price_tv);
        mCount_tv = (TextView) findViewById(R.id.count_tv);
        mBtn_york_now = (Button) findViewById(R.id.btn_york_now);
        mIv_back_white = (ImageView) findViewById(R.id.back_white);
        mIv_back_grey = (ImageView) findViewById(R.id.back_grey);
        mIv_bg_rl = (RelativeLayout) findViewById(R.id.iv_bg_rl);
        mRl_header_name = (RelativeLayout) findViewById(R.id.rl_header_name);
        mCourse_detail_rg = (RadioGroup) findViewById(R.id.course_detail_rg);
        mCourse_des_rb = (RadioButton) findViewById(R.id.teacher_des_rb);
        mCourse_comment_rb = (RadioButton) findViewById(R.id.course_comment_rb);
        mCourse_saling_rb = (RadioButton) findViewById(R.id.course_saling_rb);
        mSus_detail_rg = (RadioGroup) findViewById(R.id.sus_detail_rg);
        mSus_rl = (RelativeLayout) findViewById(R.id.sus_rl);
        mSus_course_des_rb = (RadioButton) findViewById(R.id.sus_course_des_rb);
        mSus_course_comment_rb = (RadioButton) findViewById(R.id.sus_course_comment_rb);
        mSus_course_saling_rb = (RadioButton) findViewById(R.id.sus_course_saling_rb);
        rl_focus = (RelativeLayout) findViewById(R.id.rl_focus);
        mIv_focus_gray = (ImageView) findViewById(R.id.iv_focus_gray);
        mIv_focus_white = (ImageView) findViewById(R.id.iv_focus_white);
        mIv_focus_yellow = (ImageView) findViewById(R.id.iv_focus_yellow);
        rl_focus_no = (RelativeLayout) findViewById(R.id.rl_focus_no);
        mRl_share = (RelativeLayout) findViewById(R.id.rl_share);
        mIv_share = (ImageView) findViewById(R.id.iv_share);
        mIv_share_grey = (ImageView) findViewById(R.id.iv_share_grey);
        mRl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        // A plain ColorDrawable lets the scroll listener change only the background's alpha.
        // viewSetAlpha then starts it at 0, so the bar is transparent over the header.
        mTopBar_rl.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        viewSetAlpha();
        mSv_teacher_detail.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                // Negative offsets are ignored, so over-scroll at the top cannot produce a
                // negative alpha.
                if (mTopBar_rl == null) return;
                if (t < 0) return;
                // The fade runs over the header-name block minus the bar's own height. Example: a
                // 400 px header and a 100 px bar give 300 px of fade distance.
                int scrollY = mRl_header_name.getHeight() - mTopBar_rl.getHeight();
                int finaHeight = mIv_bg_rl.getHeight() - mTopBar_rl.getHeight();
                //根据滑动的距离，生成相对应的透明度
                int alpha = (int) (Float.valueOf(t) / Float.valueOf(scrollY) * 255);
                // Within the fade distance the alphas follow t and the middle title stays hidden;
                // past it the alphas are left as last set and the title appears.
                if (t <= scrollY) {
                    mTopBar_rl.getBackground().setAlpha(alpha);
                    //View 的透明度取值为 0~1
                    float viewAlpha = alpha / 255f;
                    // Each white icon gets 1 minus the grey icon's alpha, so their sum stays 1 and
                    // together they look like one icon changing color.
                    mIv_back_white.setAlpha(1f - viewAlpha);
                    mIv_back_grey.setAlpha(viewAlpha);
                    mIv_share.setAlpha(1f - viewAlpha);
                    mIv_share_grey.setAlpha(viewAlpha);
                    mIv_focus_white.setAlpha(1f - viewAlpha);
                    mIv_focus_gray.setAlpha(viewAlpha);
                    mTitle_middle.setVisibility(View.INVISIBLE);
                } else {
                    mTitle_middle.setVisibility(View.VISIBLE);
                }
                // finaHeight is the background block minus the bar height. Once scrolled that far,
                // the sticky tab group takes over. The inline group goes INVISIBLE rather than
                // GONE, so it keeps its space and the content below does not jump.
                if (t >= finaHeight) {
                    mSus_rl.setVisibility(View.VISIBLE);
                    mCourse_detail_rg.setVisibility(View.INVISIBLE);
                    mTopBar_rl.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    mSus_rl.setVisibility(View.GONE);
                    mCourse_detail_rg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Both groups report to onCheckedChanged. selectTab checks buttons in both groups, which
        // calls back into onCheckedChanged with the same tab. This nesting stops once both buttons
        // are already checked, because an unchanged check fires nothing.
        mCourse_detail_rg.setOnCheckedChangeListener(this);
        mSus_detail_rg.setOnCheckedChangeListener(this);

        // These four ids are the cases handled in the switch of getUnDoubleClickListener.
        mBtn_york_now.setOnClickListener(mUnDoubleClickListener);
        mRl_share.setOnClickListener(mUnDoubleClickListener);
        rl_focus.setOnClickListener(mUnDoubleClickListener);
        mFl_title_left.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means that after returning from booking or payment, the
        // unpaid-order check and the displayed price reflect the server's latest state.
        if (type == 2) {
            getTeacherDetail();
        }
    }

    private void getTeacherDetail() {
        // Type 1 shows the "on sale" tab in both groups and sends 0 as the course id; type 2 hides
        // that tab and sends the course id from the intent.
        if (type == 1) {//点击过来的是辅导答疑（起始进入页面）
            mCourse_saling_rb.setVisibility(View.VISIBLE);
            mSus_course_saling_rb.setVisibility(View.VISIBLE);
            showLoad();
            // Request is keyed by the logged-in user's uid plus the teacher's uid and id. The
            // callback clears the loading state, then either fills the page or shows the server's
            // message.
            TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, course_teacher_uid, course_teacher_id, 0, 0, new OnResultListener<TeacherDetailEntity>() {
                @Override
                public void onResult(TeacherDetailEntity entity, String msg) {
                    dismissLoad();
                    if (entity != null) {
                        setData(entity);
                    } else {
                        showMessage(msg);
                    }
                }
            });
        } else if (type == 2) {//点击过来的是一对一直播（起始进入页面）
            mCourse_saling_rb.setVisibility(View.GONE);
            mSus_course_saling_rb.setVisibility(View.GONE);
            showLoad();
            TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, course_teacher_uid, course_teacher_id, oto_course_id, 0, new OnResultListener<TeacherDetailEntity>() {
                @Override
                public void onResult(final TeacherDetailEntity entity, String msg) {
                    dismissLoad();
                    if (entity != null) {
                        // With an unpaid order the dialog is built and shown, and setData still
                        // runs right after. The fields the buttons read are therefore in place
                        // before the user can tap either one.
                        if (entity.have_unpaid == 1) {
                            CommonDialog.Build(TeacherDetailAcitivty.this).setMessage("你有一个待支付的订单")
                                    .setCancel(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Cancel uses the order number from this fetch's
                                            // result.
                                            cancel(entity.order_number);
                                        }
                                    })
                                    .setConfirm("去支付", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(TeacherDetailAcitivty.this, PayActivity.class);
                                            intent.putExtra("type", 3);
                                            // Reads the stored entity. setData has already stored
                                            // this same fetch's result by the time the button can
                                            // be tapped, so it is the same order number the cancel
                                            // path uses.
                                            intent.putExtra("order_number", TeacherDetailAcitivty.this.entity.order_number);
                                            startActivity(intent);
                                        }
                                    }).showconfirm();
                        }
                        setData(entity);
                    } else {
                        showMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Initial top-of-page state: transparent bar, white icons showing, grey icons hidden. The
     * scroll listener later changes the same set of views.
     */
    private void viewSetAlpha() {
        mTopBar_rl.getBackground().setAlpha(0);
        mIv_back_white.setAlpha(255);
        mIv_share.setAlpha(255);
        mIv_focus_white.setAlpha(255);
        mIv_focus_gray.setAlpha(0f);
        mIv_back_grey.setAlpha(0f);
        mIv_share_grey.setAlpha(0f);
    }

    /**
     * Sends main command 25, sub command 55 with the user's uid and the order number. A positive
     * res shows the success text; otherwise the server's reason is shown. A failed result does
     * nothing, and a JSON error is only logged.
     */
    private void cancel(String order_number) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("order_number", order_number);
            mHostInterface.startTcp(this, 25, 55, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null)
                        return;
                    // Acts only on a reply whose command pair matches the request; any other reply
                    // passing through this listener is ignored.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 55) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getContent());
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
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Every call returns a new listener that routes clicks by view id; unknown ids do nothing.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_york_now://立即预约
                        Intent intent = new Intent(TeacherDetailAcitivty.this, YorkActivity.class);
                        YorkIntent yorkIntent = new YorkIntent();
                        // The course name from the intent wins; when it is empty, the name from
                        // the fetched detail is used instead. The course id always comes from the
                        // intent.
                        if (!StringFormatUtil.isStringEmpty(course_name)) {
                            yorkIntent.course_name = course_name;
                        } else {
                            yorkIntent.course_name = entity.OTO_name;
                        }
                        yorkIntent.course_id = oto_course_id;
                        yorkIntent.teacher_id = entity.teacher_id;
                        intent.putExtra("IntentData", yorkIntent);
                        startActivity(intent);
                        break;
                    case R.id.fl_title_left:
                        finish();
                        break;
                    case R.id.rl_focus://关注
                        // Follow state decides the request: 1 sends unfollow, anything else sends
                        // follow. Each reply updates is_atten, so the next tap reverses it.
                        if (entity.is_atten == 1) {
                            cancelAttentionTeacher(entity.teacher_id);
                        } else {
                            attentionTeacher(entity.teacher_id);
                        }
                        break;
                    case R.id.rl_share: //分享
                        NetWorkUtilsInterface netWorkInterface = NetWorkUtilsImpl.getNetWorkInterface(TeacherDetailAcitivty.this);
                        if (type == 1) {//辅导答疑（起始进入页面）
                            // Share data is built only when the helper is still null, so it
                            // reflects the entity as loaded at the first tap.
                            if (uMmanager == null) {
                                uMmanager = ShareUtil.build(TeacherDetailAcitivty.this);
                                ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                                // URL is the base page, then the teacher id, then "&uid=" and the
                                // uid. Example: id 12 and uid 34 give base + "12&uid=34".
                                shareEntity.url = netWorkInterface.getShareTeacherPage();
                                shareEntity.url += course_teacher_id;
                                shareEntity.url += "&uid=" + course_teacher_uid;
                                // Content text is filled only if the detail has loaded; the title
                                // is always the current user's nick name.
                                if (TeacherDetailAcitivty.this.entity != null) {
                                    shareEntity.content = TeacherDetailAcitivty.this.getString(R.string.share_teacher, TeacherDetailAcitivty.this.entity.real_name);
                                }
                                shareEntity.title = BaseData.getInstance(TeacherDetailAcitivty.this).nick_name;
                                uMmanager.setShare(shareEntity);
                            }
                            uMmanager.openShare();
                        } else if (type == 2) {//点击过来的是一对一直播（起始进入页面）
                            if (uMmanager == null) {
                                uMmanager = ShareUtil.build(TeacherDetailAcitivty.this);
                                ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                                // Type 2 uses the one-to-one page and appends the course id as
                                // well. Example: id 12, uid 34, course 56 give base +
                                // "12&uid=34&OTO_cource_id=56".
                                shareEntity.url = netWorkInterface.getShareOto();
                                shareEntity.url += course_teacher_id;
                                shareEntity.url += "&uid=" + course_teacher_uid;
                                shareEntity.url += "&OTO_cource_id=" + oto_course_id;
                                shareEntity.title = BaseData.getInstance(TeacherDetailAcitivty.this).nick_name;

                                if (TeacherDetailAcitivty.this.entity != null) {
                                    shareEntity.content = TeacherDetailAcitivty.this.getString(R.string.share_oto, TeacherDetailAcitivty.this.entity.real_name);
                                }
                                uMmanager.setShare(shareEntity);
                            }
                            uMmanager.openShare();
                        }

                        break;
                }
            }
        };

    }

    //关注老师
    private void attentionTeacher(long teacher_id) {
        // Sends main command 25, sub command 9 with the user's uid and the teacher id. res 1
        // switches the icons to followed and sets is_atten, both on the UI thread. Any other res
        // shows the server's reason, and a failed result shows its content if that is not empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("teacher_id", teacher_id);
            mHostInterface.startTcp(25, 9, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null) return;
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 9) {
                        if (result.isSuccessed()) {
                            try {
                                final JSONObject jsonObject = new JSONObject(result.getContent());
                                int res = jsonObject.optInt("res");
                                if (res == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIv_focus_yellow.setVisibility(View.VISIBLE);
                                            rl_focus_no.setVisibility(View.GONE);
                                            entity.is_atten = 1;
                                        }
                                    });
                                } else {
                                    final String reason = jsonObject.optString("reason");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMessage(reason);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!StringFormatUtil.isStringEmpty(result.getContent())) {
                                showMessage(result.getContent());
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //取消关注老师
    private void cancelAttentionTeacher(long teacher_id) {
        // Mirror of attentionTeacher with sub command 10, sent through HostImpl rather than
        // mHostInterface. res 1 clears is_atten and restores the unfollowed icons; other replies
        // are handled the same way as in attentionTeacher.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("teacher_id", teacher_id);
            HostImpl.getHostInterface(this).startTcp(25, 10, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null) return;
                    // Replies with a different command pair are ignored, just as in the follow
                    // request.
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 10) {
                        if (result.isSuccessed()) {
                            try {
                                final JSONObject jsonObject = new JSONObject(result.getContent());
                                int res = jsonObject.optInt("res");
                                if (res == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            entity.is_atten = 0;
                                            mIv_focus_yellow.setVisibility(View.GONE);
                                            rl_focus_no.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } else {
                                    final String reason = jsonObject.optString("reason");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMessage(reason);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (!StringFormatUtil.isStringEmpty(result.getContent())) {
                                showMessage(result.getContent());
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
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each tab has an inline and a sticky button that map to the same index: 1 comments, 2
        // description, 3 on sale.
        switch (checkedId) {
            case R.id.teacher_des_rb://老师介绍
                selectTab(2);
                break;
            case R.id.course_comment_rb://课程评论
                selectTab(1);
                break;
            case R.id.course_saling_rb: //正在热卖
                selectTab(3);
                break;
            case R.id.sus_course_des_rb://老师介绍
                selectTab(2);
                break;
            case R.id.sus_course_comment_rb://课程评论
                selectTab(1);
                break;
            case R.id.sus_course_saling_rb://正在热卖
                selectTab(3);
                break;
        }
    }

    /**
     * Hides every fragment created so far, then shows or adds only the chosen one, all in one
     * transaction. Each case also checks the tab in both groups and highlights its text, giving
     * the other tabs the default color.
     */
    private void selectTab(int index) {
        FragmentTransaction ft = mSfm.beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 1:
                mCourse_comment_rb.setChecked(true);
                mSus_course_comment_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mSus_course_comment_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mCourse_des_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mSus_course_des_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mCourse_saling_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mSus_course_saling_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                // Created only on first selection, with the entity included only if it has loaded
                // by then. Later selections reuse the fragment as it was created, without new
                // arguments.
                if (null == mTeacherCommentFragment) {
                    mTeacherCommentFragment = new TeacherCommentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", this.getPackageName());
                    bundle.putInt("type", type);
                    if (entity != null) {
                        bundle.putSerializable("teacher", entity);
                    }
                    mTeacherCommentFragment.setArguments(bundle);
                    // The tag must match the lookup in initSupportFragmentManager, or a recreated
                    // activity would add a second copy.
                    ft.add(R.id.teacher_fl, mTeacherCommentFragment, "TeacherCommentFragment");
                } else {
                    ft.show(mTeacherCommentFragment);
                }
                break;
            case 2:
                mCourse_des_rb.setChecked(true);
                mSus_course_des_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mSus_course_comment_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mCourse_des_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mSus_course_des_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mCourse_saling_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mSus_course_saling_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                if (null == mTeacherDesFragment) {
                    mTeacherDesFragment = new TeacherDesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", this.getPackageName());
                    bundle.putInt("type", type);
                    if (entity != null) {
                        bundle.putSerializable("teacher", entity);
                    }
                    mTeacherDesFragment.setArguments(bundle);
                    ft.add(R.id.teacher_fl, mTeacherDesFragment, "TeacherDesFragment");
                } else {
                    ft.show(mTeacherDesFragment);
                }
                break;
            case 3:
                mCourse_saling_rb.setChecked(true);
                mSus_course_saling_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mSus_course_comment_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mCourse_des_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mSus_course_des_rb.setTextColor(this.getResources().getColor(R.color.color_black_333333));
                mCourse_saling_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mSus_course_saling_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                if (null == mSalingFragment) {
                    mSalingFragment = new SalingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", this.getPackageName());
                    if (entity != null) {
                        bundle.putSerializable("teacher", entity);
                    }
                    mSalingFragment.setArguments(bundle);
                    // Only this fragment is given a direct reference to the activity, and it is
                    // created without the type argument the other two receive.
                    mSalingFragment.setActivity(this);
                    ft.add(R.id.teacher_fl, mSalingFragment, "SalingFragment");
                } else {
                    ft.show(mSalingFragment);
                }
                break;
        }
        // Allowing state loss keeps a commit from throwing when a network callback calls setData
        // after the activity has saved its state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Hides only fragments that already exist, so the first call, before any fragment is added,
     * hides nothing.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (null != mTeacherDesFragment) {
            ft.hide(mTeacherDesFragment);
        }
        if (null != mTeacherCommentFragment) {
            ft.hide(mTeacherCommentFragment);
        }
        if (null != mSalingFragment) {
            ft.hide(mSalingFragment);
        }
    }
}
