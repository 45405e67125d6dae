/*
 * Shows a pending course order, lets the user choose how to pay (points, WeChat or Alipay), and
 * sends the payment request over the host's TCP service. onCreate either reads a full order from
 * the intent or, when type is 3, reads only an order number that getDetail uses to fetch the
 * order. Both paths fill the views through setData, which for the order types it handles also
 * starts the shared ten-minute countdown through timeRest. The radio groups and the discount
 * switch set payType and the shown total. pay() then routes the server's reply by payType: Alipay
 * runs payV2 on a worker thread and reports back through aliPayHandler to payBack, WeChat results
 * arrive later as a broadcast to PayReceiver, and the other cases open PayResultActivity directly.
 * The Timer, the receiver and the difference counter live as long as the activity and are released
 * in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.utils.MyCourseInfoUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.alipay.PayResult;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class PayActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private TextView mPay_title_tv, mPay_price_tv, mPay_course_time_tv, mPrice_tv, mCount_down_tv;
    private RadioGroup mIntegral_rg, mWeixin_rg, mAli_pay_rg;
    private TextView mPrice_tv_to;
    private TextView mPriceYuan, mPriceScore;
    private Button mBtn_pay_now;
    private RadioButton mRb_integral;
    private RelativeLayout mIn_rg;
    private RadioButton mRb_weixin;
    private Switch mFavorable_switch;
    private OrderResultEntity orderDetailEntity;
    /**
     * Re-entry guard for the radio-group listener: clearCheck on one group calls the same listener
     * again, and this flag makes those nested calls return.
     */
    private boolean changeGroup = false;
    /**
     * Payment method code sent as pay_type. The group listener sets 4 for the points group, 8 for
     * WeChat and 1 for Alipay, and pay() sets 99 when the discounted price is zero.
     */
    private int payType;
    /**
     * Seconds elapsed since the order's create_time. timeRest sets it once, and each timer tick
     * adds one.
     */
    private long difference;
    private PayReceiver payReceiver;
    private Timer timer;
    /**
     * Starts as the intent's "type" extra (0 if absent). setData overwrites it with the loaded
     * order's order_type, so later checks in the switch listener and the timer see the order's own
     * type.
     */
    private int type;
    private LinearLayout mLl_oto_time;
    private RelativeLayout course_info_rl;
    private RelativeLayout mOto_course_info_rl;
    private TextView mOto_pay_title_tv;
    private LayoutInflater mInflater;
    private TextView tv_time_fs;
    /**
     * True while the one-to-one time rows beyond the fifth are expanded. Each tap on tv_time_fs
     * flips it.
     */
    private boolean isPack;
    /**
     * Number of rows in mLl_oto_time, captured once after setData inflates them. The
     * expand/collapse loop uses it as its bound.
     */
    private int child_count;
    private Drawable arrow_down;
    private Drawable arrow_up;
    /**
     * Set only on the order-number path (type 3). Where PayResultActivity is started, a nonzero
     * value here is passed as "type" in preference to the type field.
     */
    private int order_type;
    private String order_number;
    /**
     * Money value of the user's points, computed from accpoint and rate in setData. It is
     * subtracted from total_price while the discount switch is on.
     */
    private double point_for;
    private TextView mIn_pay_tv;
    private TextView tv_to_pay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Defaults to 0 when the extra is missing. That leads to the else branch below, which
        // expects a serialized order under "IntentData".
        type = getIntent().getIntExtra("type", 0);
        // Registered before any payment can start, so a WeChat result broadcast cannot arrive
        // while no receiver is listening.
        registeWxPay();
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initDrawable();
        // Matches the WeChat radio button that initView checks by default. The default stays in
        // place unless a group listener or setData changes it.
        payType = 8;
        // Type 3 carries only an order number. order_type keeps 3 so the result screen later
        // receives that value instead of the order's own type.
        if (type == 3) {
            order_type = type;
            order_number = getIntent().getStringExtra("order_number");
        } else {
            orderDetailEntity = (OrderResultEntity) getIntent().getSerializableExtra("IntentData");
        }
        // Must exist before initView, because initView can reach setData, which calls timeRest,
        // which schedules the task on this timer.
        timer = new Timer();
        initView();
    }

    private void registeWxPay() {
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("garneRio.EduYunClient.WXPay");
        // The RECEIVER_NOT_EXPORTED flag is available from API 33. On those systems the receiver
        // takes broadcasts only from this app; older systems use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
    }

    private void initDrawable() {
        arrow_down = getResources().getDrawable(R.drawable.arrow_down_yellow);
        arrow_up = getResources().getDrawable(R.drawable.arrow_up);
    }

    private void getDetail(String order_number) {
        JSONObject json = new JSONObject();
        try {
            json.put("order_number", order_number);
            // Fetches the order under main command 25, sub command 56. Null results, failures and
            // parse errors are ignored, so orderDetailEntity stays null and back() simply finishes
            // the screen.
            mHostInterface.startTcp(this, 25, 56, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null) return;
                    // The callback re-checks the command pair before parsing, so only the reply to
                    // this request fills the screen.
                    if (result.getMaincommond() == 25) {
                        if (result.getSubcommond() == 56) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject orderJson = new JSONObject(result.getContent());
                                    orderDetailEntity = new OrderResultEntity(orderJson);
                                    setData(orderDetailEntity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setData(OrderResultEntity orderDetailEntity) {
        if (orderDetailEntity == null) {
            return;
        } else {
            // From here on, type holds the order's own type, not the intent extra.
            type = orderDetailEntity.order_type;
            // Points-only course. The points method is forced with payType 4, and the WeChat and
            // Alipay groups are hidden further down.
            if (orderDetailEntity.is_score_course != 0) {//积分课程
                payType = 4;
                mPriceYuan.setVisibility(View.GONE);
                mPriceScore.setVisibility(View.VISIBLE);
                // Only order type 1 fills the course header and the countdown on this branch.
                // Other points orders keep the header as the layout defines it and start no timer.
                if (orderDetailEntity.order_type == 1) {
                    course_info_rl.setVisibility(View.VISIBLE);
                    mOto_course_info_rl.setVisibility(View.GONE);
                    mPay_title_tv.setText(orderDetailEntity.course_name);
                    mPay_price_tv.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.pay_price) + "积分");
                    mPrice_tv.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.dis_price) + "积分");
                    tv_to_pay.setText(getResources().getString(R.string.cc_to_pay));
                    mPay_course_time_tv.setText(getResources().getString(R.string.course_time_grade_subject_name1, orderDetailEntity.course_time, orderDetailEntity.grade_name, orderDetailEntity.subject_name, orderDetailEntity.teacher_name));
                    // 倒计时
                    mCount_down_tv.setText(getResources().getString(R.string.rest_time, timeRest(orderDetailEntity)));
                }
                mIntegral_rg.setVisibility(View.VISIBLE);
                // Checking the points button fires the group listener, which clears the other
                // groups and sets payType to 4 again. Disabling the button keeps the user from
                // unchecking it.
                mRb_integral.setChecked(true);
                mRb_integral.setEnabled(false);
                // Points cannot be used as a discount on a points course, so the discount row is
                // hidden, the switch is turned off, and accpoint is shown as the total.
                mIn_rg.setVisibility(View.GONE);
                mFavorable_switch.setChecked(false);
                mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.accpoint));
                mWeixin_rg.setVisibility(View.GONE);
                mAli_pay_rg.setVisibility(View.GONE);
            } else {//非积分课程
                mPriceYuan.setVisibility(View.VISIBLE);
                mPriceScore.setVisibility(View.GONE);
                if (orderDetailEntity.order_type == 1) {
                    course_info_rl.setVisibility(View.VISIBLE);
                    mOto_course_info_rl.setVisibility(View.GONE);
                    mPay_title_tv.setText(orderDetailEntity.course_name);
                    mPay_price_tv.setText(getResources().getString(R.string.pay_price, MyTextUtil.double2TwoDecimal(orderDetailEntity.pay_price)));
                    mPrice_tv.setText(getResources().getString(R.string.pay_price, MyTextUtil.double2TwoDecimal(orderDetailEntity.dis_price)));
                    tv_to_pay.setText(getResources().getString(R.string.cc_to_pay));
                    // Computed before the text that uses it. The same value is later subtracted
                    // from total_price when the discount is applied.
                    point_for = MyTextUtil.div(orderDetailEntity.accpoint, orderDetailEntity.rate, 2);
                    mPay_course_time_tv.setText(getResources().getString(R.string.course_time_grade_subject_name1, orderDetailEntity.course_time, orderDetailEntity.grade_name, orderDetailEntity.subject_name, orderDetailEntity.teacher_name));
                    // 倒计时
                    mCount_down_tv.setText(getResources().getString(R.string.rest_time, timeRest(orderDetailEntity)));
                    // Shows accpoint truncated to an int next to point_for as plain text, so a
                    // fractional point balance loses its fraction here.
                    mIn_pay_tv.setText(getString(R.string.rate_pay, (int) orderDetailEntity.accpoint, point_for + ""));
                } else if (orderDetailEntity.order_type == 2) {//一对一订单
                    course_info_rl.setVisibility(View.GONE);
                    mOto_course_info_rl.setVisibility(View.VISIBLE);
                    mOto_pay_title_tv.setText(orderDetailEntity.course_name);
                    // The summary counts the lessons in to1_course_list and shows the discounted
                    // price.
                    tv_to_pay.setText(getResources().getString(R.string.oto_to_pay, orderDetailEntity.to1_course_list.size(), MyTextUtil.double2TwoDecimal(orderDetailEntity.dis_price)));
                    mPrice_tv.setText(getResources().getString(R.string.pay_price, MyTextUtil.double2TwoDecimal(orderDetailEntity.dis_price)));
                    point_for = MyTextUtil.div(orderDetailEntity.accpoint, orderDetailEntity.rate, 2);
                    mCount_down_tv.setText(getResources().getString(R.string.rest_time, timeRest(orderDetailEntity)));
                    mIn_pay_tv.setText(getString(R.string.rate_pay, (int) orderDetailEntity.accpoint, point_for + ""));
                    // Each lesson gets an inflated time row. Rows from index 5 onward start hidden
                    // and make the expand toggle visible: with 8 lessons, 5 rows show and 3 are
                    // hidden.
                    if (!ListUtil.isEmpty(orderDetailEntity.to1_course_list)) {
                        for (int i = 0; i < orderDetailEntity.to1_course_list.size(); i++) {
                            OrderResultEntity.StudentPayTo1Course sp1course = orderDetailEntity.to1_course_list.get(i);
                            View view = mInflater.inflate(R.layout.item_pay_time, null);
                            ((TextView) view.findViewById(R.id.oto_pay_course_time_tv))
                                    .setText(MyCourseInfoUtils.getyyyy_mmTime(sp1course.begin_time, sp1course.end_time));
                            mLl_oto_time.addView(view);
                            // 超过5条的时间默认收起
                            if (i >= 5) {
                                tv_time_fs.setVisibility(View.VISIBLE);
                                view.setVisibility(View.GONE);
                            }
                        }
                        // Counts every row now in mLl_oto_time. The toggle loop treats children
                        // after index 4 as collapsible.
                        child_count = mLl_oto_time.getChildCount();
                    }
                }
                // No discount is offered when the user has no points or the floor price low_price
                // is at or above dis_price. For example, with low_price 10 and dis_price 10 the
                // row is hidden and the plain total_price is shown.
                if (orderDetailEntity.accpoint == 0 || orderDetailEntity.low_price >= orderDetailEntity.dis_price) {
                    mIn_rg.setVisibility(View.GONE);
                    // setChecked fires the switch listener, which may write the total itself. The
                    // setText right after it runs last, so its value is the one shown.
                    mFavorable_switch.setChecked(false);
                    mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price));
                } else {
                    mIn_rg.setVisibility(View.VISIBLE);
                    mFavorable_switch.setChecked(true);
                    // Discount on by default. With total_price 30 and point_for 5, the total shows
                    // 25.
                    mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price - point_for));
                }
                // A free order needs no external payment, so both external methods are hidden.
                // pay() sends payType 99 in this case.
                if (orderDetailEntity.dis_price == 0) {
                    mWeixin_rg.setVisibility(View.GONE);
                    mAli_pay_rg.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initView() {
        mPay_title_tv = (TextView) findViewById(R.id.pay_title_tv);
        mPay_price_tv = (TextView) findViewById(R.id.pay_price_tv);
        mPay_course_time_tv = (TextView) findViewById(R.id.pay_course_time_tv);
        mPrice_tv = (TextView) findViewById(R.id.price_tv);
        mCount_down_tv = (TextView) findViewById(R.id.count_down_tv);
        mIntegral_rg = (RadioGroup) findViewById(R.id.integral_rg);
        mWeixin_rg = (RadioGroup) findViewById(R.id.weixin_rg);
        mAli_pay_rg = (RadioGroup) findViewById(R.id.ali_pay_rg);
        mPrice_tv_to = (TextView) findViewById(R.id.price_tv_to);
        mPriceYuan = (TextView) findViewById(R.id.tv_d);
        mPriceScore = (TextView) findViewById(R.id.tv_score);
        mBtn_pay_now = (Button) findViewById(R.id.btn_pay_now);
        mRb_integral = (RadioButton) findViewById(R.id.rb_integral);
        mIn_rg = (RelativeLayout) findViewById(R.id.in_rg);
        mRb_weixin = (RadioButton) findViewById(R.id.mRb_weixin);
        mFavorable_switch = (Switch) findViewById(R.id.favorable_switch);
        course_info_rl = (RelativeLayout) findViewById(R.id.course_info_rl);
        mLl_oto_time = (LinearLayout) findViewById(R.id.ll_oto_time);
        mOto_course_info_rl = (RelativeLayout) findViewById(R.id.oto_course_info_rl);
        mOto_pay_title_tv = (TextView) findViewById(R.id.oto_pay_title_tv);
        tv_time_fs = (TextView) findViewById(R.id.tv_time_fs);
        mIn_pay_tv = (TextView) findViewById(R.id.in_pay_tv);
        tv_to_pay = (TextView) findViewById(R.id.tv_to_pay);
        // Listeners are attached before the default check below, so that check already runs the
        // group listener, which clears the other groups and sets payType to 8.
        mIntegral_rg.setOnCheckedChangeListener(this);
        mWeixin_rg.setOnCheckedChangeListener(this);
        mAli_pay_rg.setOnCheckedChangeListener(this);
        mFavorable_switch.setOnCheckedChangeListener(this);
        mRb_weixin.setChecked(true);
        // Both views' clicks are handled by the id switch in getUnDoubleClickListener.
        mBtn_pay_now.setOnClickListener(mUnDoubleClickListener);
        tv_time_fs.setOnClickListener(mUnDoubleClickListener);
        // On the order-number path the order loads asynchronously. Until the reply arrives,
        // orderDetailEntity is null, pay() does nothing and back() just finishes.
        if (type == 3) {
            getDetail(order_number);
        } else {
            initPayLayout();
        }
    }

    private void initPayLayout() {
        setData(orderDetailEntity);
    }

    private String timeRest(OrderResultEntity orderDetailEntity) {
        // The code treats the difference as seconds, since it is multiplied by 1000. An order
        // created 90 s ago leaves 600000 − 90000 = 510000 ms, which is 8.5 minutes of the
        // 10-minute window.
        difference = DateUtil.getDifference(orderDetailEntity.create_time, new Date(), 0);
        String parseMillisecone = DateUtil.parseMillisecone(600000L - difference * 1000);
        // Starts the shared task at once and then every second. Each tick adds one to difference
        // and redraws the countdown.
        timer.schedule(task, 0, 1000);
        return parseMillisecone;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.sure_pay));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        // The title back button follows the same rules as the system back key.
        back();
    }

    /**
     * Back and the title back button close the screen until the order is loaded. After that, they
     * only ask whether to cancel the order, and never simply leave.
     */
    private void back() {
        if (orderDetailEntity != null) {
            CommonDialog.Build(this).setMessage("支付未完成，确定取消此订单?").setConfirm("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(orderDetailEntity.order_number);
                }
            }).showconfirm();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void cancel(String order_number) {
        JSONObject json = new JSONObject();
        try {
            // The uid comes from the logged-in account data, and the order number comes from the
            // loaded order.
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("order_number", order_number);
            showLoad();
            // Cancels the order under main command 25, sub command 55.
            mHostInterface.startTcp(this, 25, 55, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result == null)
                        return;
                    dismissLoad();
                    if (result.getMaincommond() == 25) {
                        if (result.getSubcommond() == 55) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    // A positive res means cancelled and -1 means already paid.
                                    // Any other value shows the raw reply. All three outcomes
                                    // close the screen.
                                    int res = json.optInt("res");
                                    json.optString("reason");
                                    if (res > 0) {
                                        showMessage("订单取消成功!");
                                    } else if (res == -1) {
                                        showMessage("订单已支付");
                                    } else {
                                        showMessage(result.getContent());
                                    }
                                    finish();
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
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Example: picking Alipay runs this once, and its two clearCheck calls re-enter and return
        // here, so payType ends at 1.
        if (changeGroup) {
            return;
        }
        changeGroup = true;
        // Only one payment method can be selected across the three separate groups. Whichever
        // group changes clears the other two.
        if (group == mIntegral_rg) {
            mWeixin_rg.clearCheck();
            mAli_pay_rg.clearCheck();
            payType = 4;
        } else if (group == mWeixin_rg) {
            mIntegral_rg.clearCheck();
            mAli_pay_rg.clearCheck();
            payType = 8;
        } else if (group == mAli_pay_rg) {
            mIntegral_rg.clearCheck();
            mWeixin_rg.clearCheck();
            payType = 1;
        }
        changeGroup = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its task no longer posts UI updates or the expiry dialog for a
        // destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        if (payReceiver != null) {
            // Matches the registration in registeWxPay, so the receiver does not outlive the
            // activity.
            unregisterReceiver(payReceiver);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_pay_now:
                        pay();
                        break;
                    case R.id.tv_time_fs:
                        // Expanding shows the rows hidden by setData (index 5 and above) and
                        // switches the label and arrow to the collapse state. Collapsing reverses
                        // both.
                        if (!isPack) {
                            tv_time_fs.setText(getResources().getString(R.string.pack_up));
                            tv_time_fs.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_up, null);
                            isPack = !isPack;
                            for (int i = 0; i < child_count; i++) {
                                // Index 5 onward, the same rows setData hid when more than five
                                // lessons were listed.
                                if (i > 4) {
                                    LinearLayout linearLayout = (LinearLayout) mLl_oto_time.getChildAt(i);
                                    linearLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            tv_time_fs.setText(getResources().getString(R.string.unfold));
                            tv_time_fs.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_down, null);
                            isPack = !isPack;
                            for (int i = 0; i < child_count; i++) {
                                if (i > 4) {
                                    LinearLayout linearLayout = (LinearLayout) mLl_oto_time.getChildAt(i);
                                    linearLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                }
            }
        };
    }

    private void pay() {
        // Nothing is sent until an order is loaded, which covers the order-number path before its
        // reply arrives.
        if (orderDetailEntity == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("order_number", orderDetailEntity.order_number);
            // A free order is sent with payType 99 whatever method is selected, and the field
            // keeps that value afterward.
            if (orderDetailEntity.dis_price == 0)
                payType = 99;
            json.put("pay_type", payType);
            // Tells the server whether the discount switch is on. The user's full point balance is
            // sent as score either way.
            json.put("is_usescore", mFavorable_switch.isChecked());
            json.put("score", orderDetailEntity.accpoint);
            // Checked before the loading dialog appears, so a missing or unsupported WeChat app
            // only shows a message and sends nothing.
            if (payType == 8 && !mHostInterface.isWXAppInstalledAndSupported()) {
                showMessage(getString(R.string.weixin_no));
                return;
            }
            showLoad();
            // Creates the payment under main command 26, sub command 1. The reply is routed by the
            // payType value at the time it arrives.
            mHostInterface.startTcp(PayActivity.this, 26, 1, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading dialog closes before the null check, so a null result leaves
                    // no dialog open.
                    dismissLoad();
                    if (result == null)
                        return;
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            switch (payType) {
                                case 1:
                                    if (json.optInt("res") > 0) {
                                        String sign_str = json.optString("sign_str");
                                        // The server's signed order string goes straight to the
                                        // Alipay SDK. Its outcome comes back through
                                        // aliPayHandler.
                                        payV2(sign_str);
                                    } else {
                                        if (!json.isNull("errMsg"))
                                            showMessage(json.optString("errMsg"));
                                    }
                                    break;
                                case 8:
                                    if (json.optInt("res") > 0) {
                                        json.optString("errMsg");
                                        String sign = json.optString("sign");
                                        String body = json.optString("body");
                                        int total_fee = json.optInt("total_fee");
                                        String notify_url = json.optString("notify_url");
                                        String out_trade_no = json.optString("out_trade_no");
                                        String nonce_str = json.optString("nonce_str");
                                        String prepay_id = json.optString("prepay_id");
                                        json.optString("device_info");
                                        // Hands the prepaid order to the WeChat helper, with
                                        // total_fee converted to a string. The final outcome
                                        // arrives later as the broadcast handled by PayReceiver.
                                        CommonUtilsManager.doPay(PayActivity.this, total_fee + "", notify_url, body, out_trade_no, nonce_str, prepay_id, sign);
                                    } else {
                                        if (!json.isNull("errMsg"))
                                            showMessage(json.optString("errMsg"));
                                    }
                                    break;
                                case 99:
                                    if (json.optInt("res") > 0) {
                                        Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                                        // order_type is nonzero only on the order-number path.
                                        // Otherwise type is used, which setData has already
                                        // replaced with the order's type.
                                        if (order_type != 0) {
                                            intent.putExtra("type", order_type);
                                        } else {
                                            intent.putExtra("type", type);
                                        }
                                        startActivity(intent);
                                    } else {
                                        if (!json.isNull("errMsg"))
                                            showMessage(json.optString("errMsg"));
                                    }
                                    break;
                                case 4:
                                    // For points payments, res above zero is success and -1 offers
                                    // a dialog leading to the points purchase page. Any other
                                    // value shows the server's errMsg if present.
                                    int ret = json.optInt("res");
                                    String errMsg;
                                    if (ret > 0) {

                                        showMessage("支付成功");
                                        Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                                        if (order_type != 0) {
                                            intent.putExtra("type", order_type);
                                        } else {
                                            intent.putExtra("type", type);
                                        }
                                        startActivity(intent);
                                    } else if (ret == -1) {
                                        if (!json.isNull("errMsg"))
                                            errMsg = json.optString("errMsg");
                                        else errMsg = null;
                                        // Falls back to a fixed message when errMsg is missing or
                                        // empty.
                                        errMsg = TextUtils.isEmpty(errMsg) ? "当前积分不足，请前往购买！" : errMsg;
                                        CommonDialog.Build(PayActivity.this).setMessage(errMsg).setConfirm("去购买", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 积分购买
                                                ActivityWebIntentData actWeb = new ActivityWebIntentData();
                                                // Opens a bundled asset page in the app's web view,
                                                // passing the user's uid and fixed product query
                                                // values.
                                                actWeb.url = "file:///android_asset/mall/producttypedetail.html" + "?uid=" + BaseData.getInstance(PayActivity.this).uid +
                                                        "&" + "product_type=3&type=0";
                                                actWeb.title = "购买积分";
                                                WebViewActivity.webActivity(PayActivity.this, actWeb);
                                            }
                                        }).showconfirm();
                                    } else {
                                        if (!json.isNull("errMsg"))
                                            showMessage(json.optString("errMsg"));
                                    }
                                    break;
                                default:
                                    // Any other payType value only shows the server's errMsg, if
                                    // one is present.
                                    if (!json.isNull("errMsg"))
                                        showMessage(json.optString("errMsg"));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void payBack(JSONObject json) {
        showLoad();
        // Reports the Alipay client result to the server under main command 26, sub command 3, so
        // the server can confirm the payment.
        mHostInterface.startTcp(PayActivity.this, 26, 3, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result == null)
                    return;
                if (result.getMaincommond() == 26) {
                    if (result.getSubcommond() == 3) {
                        // The loading dialog closes only after the command pair matches. A null
                        // result returns before this point.
                        dismissLoad();
                        if (result.isSuccessed()) {
                            try {
                                JSONObject json = new JSONObject(result.getContent());
                                int operationStatus = json.optInt("operationStatus");
                                String message = json.optString("message");
                                // The server's message is always shown first. Status 1 then opens
                                // the result screen, while 2 and 5 add their own messages and
                                // other values add nothing.
                                showMessage(message);
                                if (operationStatus == 1) {
                                    showMessage("支付成功");
                                    Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                                    if (order_type != 0) {
                                        intent.putExtra("type", order_type);
                                    } else {
                                        intent.putExtra("type", type);
                                    }
                                    startActivity(intent);
                                } else if (operationStatus == 2) {
                                    showMessage("支付失败");
                                } else if (operationStatus == 5) {
                                    showMessage("未认证");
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
            }
        });
    }

    /**
     * Tag for the message that carries the Alipay result map from the worker thread to
     * aliPayHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2, wrapped in PayResult to read
                    // its memo, result and status fields.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    try {
                        JSONObject head = new JSONObject();
                        // The three fields are copied into a JSON object that becomes the body of
                        // the payBack request.
                        head.put("memo", payResult.getMemo());
                        head.put("result", payResult.getResult());
                        head.put("resultStatus", payResult.getResultStatus());
                        if (payResult.getResultStatus().equals("9000")) {//9000支付成功
                            payBack(head);
                        } else {
                            showMessage(payResult.getMemo());//判断resultStatus 为非“9000”则代表可能支付失败
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // The Timer runs this on a background thread, so the counter and the views are updated
            // on the UI thread.
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    difference++;
                    long millisecone = 600000L - difference * 1000;
                    // Ticks redraw while at least one second remains. When difference reaches 600
                    // the remaining time is 0, so the expiry dialog shows and the timer is
                    // cancelled. An order already past its window gets the dialog on the first
                    // tick.
                    if (millisecone >= 1000) {
                        String timeRest = DateUtil.parseMillisecone(millisecone);
                        mCount_down_tv.setText(getResources().getString(R.string.rest_time, timeRest));
                    } else {
                        mCount_down_tv.setText(getResources().getString(R.string.rest_time_0));
                        String confirm = "确定";
                        SpannableString ss = new SpannableString(confirm);
                        // Colors the confirm label of the expiry dialog with the app's common
                        // color.
                        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_common_color)), 0, ss.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        CommonDialog.Build(PayActivity.this).setMessage("10分钟支付倒计时已过,快去重新购买吧").setClose(ss, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 1 returns to the course detail screen and any other type
                                // returns to the teacher detail screen, through
                                // ActivityListUtil.BackActivity.
                                if (type == 1) {
                                    ActivityListUtil.BackActivity(PayActivity.this, CourseDetailActivity.class);
                                } else {
                                    ActivityListUtil.BackActivity(PayActivity.this, TeacherDetailAcitivty.class);
                                }
                            }
                        }).showclose();
                        // Cancelling the timer stops further ticks, so the expiry dialog is shown
                        // once.
                        timer.cancel();
                        return;
                    }
                }
            });
        }
    };

    /**
     * Declared as an inner class so it can reach the activity's order fields and start its result
     * screen.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result is handled only by the pay screen at the top of the host list, as in
            // WebViewActivity and PayDialog. If the list is null or empty, the result is handled.
            List<Activity> activities = mHostInterface.getActivities();
            if (activities != null && activities.size() > 0) {
                Activity activity = activities.get(activities.size() - 1);
                if (activity != PayActivity.this) {
                    return;
                }
            }
            // Only the WeChat pay action is registered in registeWxPay, so this switch has a
            // single case.
            switch (intent.getAction()) {
                case "garneRio.EduYunClient.WXPay":
                    String code = intent.getStringExtra("code");
                    // Only code "0" opens the result screen. Codes "-2" and "-1" show a message
                    // and leave this screen open.
                    if (code.equals("-2")) {
                        showMessage("取消付款");
                    }
                    if (code.equals("-1")) {
                        showMessage("支付错误");
                    }
                    if (code.equals("0")) {
                        showMessage("支付成功");
                        Intent intent1 = new Intent(PayActivity.this, PayResultActivity.class);
                        if (order_type != 0) {
                            intent1.putExtra("type", order_type);
                        } else {
                            intent1.putExtra("type", type);
                        }
                        startActivity(intent1);
                    }
                    break;
            }
        }
    }

    /**
     * 支付宝支付业务
     */
    public void payV2(final String sign_str) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until the Alipay flow ends, which is why this runs on its
                // own thread rather than the UI thread.
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(sign_str, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Passes the result map to aliPayHandler, which then calls payBack only for the
                // success status.
                aliPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.favorable_switch:
                // Only order types 1 and 2 redraw the total. With total_price 30 and point_for 5,
                // the total shows 25 when the switch is on and 30 when it is off; other types
                // leave the text unchanged.
                if (isChecked) {
                    if (type == 1) {
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price - point_for));
                    } else if (type == 2) {
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price - point_for));
                    }
                } else {
                    if (type == 1) {
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price));
                    } else if (type == 2) {
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price));
                    }
                }
                break;
        }
    }
}
