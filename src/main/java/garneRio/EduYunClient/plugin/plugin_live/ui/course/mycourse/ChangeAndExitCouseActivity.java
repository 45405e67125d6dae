/*
 * Shows a course's reschedule and withdrawal options based on an application status passed in the
 * launching intent, and opens the matching screen when a button is tapped. onCreate copies the
 * intent extras into fields with getData, then initView binds or unbinds the two buttons according
 * to change_status. Both child screens are started for a result; when one returns result code 273,
 * a TCP request fetches the status again, overwrites change_status and reruns initView on the UI
 * thread. The fields filled by getData are shared by the click handler, which forwards them to the
 * child screens, and by the refresh request.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseModifyIntent;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 调课，退课入口页
 */

public class ChangeAndExitCouseActivity extends BaseTitleActivity
{

    /**
     * Application status, read from the intent and replaced by the refresh response: 1 means a
     * reschedule request is pending and 3 a withdrawal request is pending; 0 and any other value
     * leave both buttons active.
     */
    private int change_status;
    private int course_summary_id;
    /**
     * Course price; exactly 0 blocks the withdrawal path with a message instead of opening the
     * withdrawal screen.
     */
    private float price;
    private String courseName;
    private String courseInfo;
    private boolean is_class_course;
    private TextView StatuReminder;
    private Button ChangeCourseBtn;
    private Button DropCourseBtn;
    private String beginTime;
    private int course_id;
    private int teacher_id;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeandexit_couse);
        // getData must run before initView, because initView branches on change_status, which
        // getData fills from the intent.
        getData();
        initView();
    }

    @Override
    public void initTitle()
    {
        //标题
        setTitleMiddle(getString(R.string.explain_title));
        setDefaultBack();
    }

    /**
     * Missing numeric extras default to 0 and missing strings to null, so an intent without
     * change_status is treated as having no pending application.
     */
    private void getData()
    {
        Intent intent = getIntent();
        change_status = intent.getIntExtra("change_status",0);
        course_summary_id = intent.getIntExtra("course_summary_id",0);
        price = intent.getFloatExtra("course_price",0f);
        courseName = intent.getStringExtra("course_name");
        courseInfo = intent.getStringExtra("course_info");
        is_class_course = intent.getBooleanExtra("is_class_course",false);
        beginTime = intent.getStringExtra("beginTime");
        course_id = intent.getIntExtra("course_id",0);
        teacher_id = intent.getIntExtra("teacher_id",0);
    }

    /**
     * Called again after each refresh; every call looks the views up again and rebinds or removes
     * the listeners for the current change_status.
     */
    private void initView()
    {
        StatuReminder = findViewById(R.id.ChangeClassAct_ChangeStatu_Reminder);
        ChangeCourseBtn = findViewById(R.id.ChangeClassAct_ChangeStatu_ChangeCourseBtn);
        DropCourseBtn = findViewById(R.id.ChangeClassAct_ChangeStatu_dropCourseBtn);
        if(change_status == 0){//没有申请，可以申请调课，也可以退课
            StatuReminder.setVisibility(View.GONE);
            ChangeCourseBtn.setOnClickListener(unDoubleClickListenerEx);
            DropCourseBtn.setOnClickListener(unDoubleClickListenerEx);
        }else if(change_status == 1){//调课申请已提交
            StatuReminder.setVisibility(View.VISIBLE);
            StatuReminder.setText(getString(R.string.changing_course_reminder));
            // Removing the listeners keeps both buttons visible but makes taps do nothing while an
            // application is pending.
            ChangeCourseBtn.setOnClickListener(null);
            DropCourseBtn.setOnClickListener(null);
            // setBackground and the context getDrawable need API 21; older devices fall back to
            // the deprecated setBackgroundDrawable and Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ChangeCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else {
                ChangeCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DropCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else {
                DropCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            ChangeCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            DropCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
        }else if(change_status == 3){//退课申请已提交
            StatuReminder.setVisibility(View.VISIBLE);
            StatuReminder.setText(getString(R.string.droping_course_reminder));
            ChangeCourseBtn.setOnClickListener(null);
            DropCourseBtn.setOnClickListener(null);
            ChangeCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            DropCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ChangeCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else {
                ChangeCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DropCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else {
                DropCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            ChangeCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            DropCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
        }else {//其余情况显示同0，可以同时调课退课
            StatuReminder.setVisibility(View.GONE);
            ChangeCourseBtn.setOnClickListener(unDoubleClickListenerEx);
            DropCourseBtn.setOnClickListener(unDoubleClickListenerEx);
        }
    }

    /**
     * One click handler serves both buttons and picks the target screen by the clicked view's ID.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.ChangeClassAct_ChangeStatu_ChangeCourseBtn: //调课
                    //跳转到调课界面
                    Intent changecourseintent = new Intent(ChangeAndExitCouseActivity.this,CourseModifyDateActivity.class);
                    CourseModifyIntent courseModifyIntent = new CourseModifyIntent();
                    courseModifyIntent.old_time_id = course_summary_id;//老课程的ID
                    // Only the date part of beginTime, as produced by StringFormatUtil.getDate, is
                    // passed on as the old course date.
                    courseModifyIntent.courseDate = StringFormatUtil.getDate(beginTime);//老课程日期
                    courseModifyIntent.teacher_id = teacher_id;//老师ID
                    courseModifyIntent.course_name = courseName;//课程名称
                    courseModifyIntent.course_id = course_id;//课程ID
                    changecourseintent.putExtra("IntentData",courseModifyIntent);
                    // Started for a result so that onActivityResult can refresh the status when
                    // this screen returns.
                    startActivityForResult(changecourseintent,273);
                    break;
                case R.id.ChangeClassAct_ChangeStatu_dropCourseBtn://退课
                    // This is an exact float comparison, so only a price of exactly 0 counts as
                    // free.
                    if(price == 0){
                        showMessage("免费课程不支持退课");
                    }else {
                        //跳转到退课界面
                        Intent dropcourseintent = new Intent(ChangeAndExitCouseActivity.this, ApplyDropOutClassActivity.class);
                        dropcourseintent.putExtra("course_summary_id", course_summary_id);
                        dropcourseintent.putExtra("price", price);
                        dropcourseintent.putExtra("course_name", courseName);
                        dropcourseintent.putExtra("course_info", courseInfo);
                        dropcourseintent.putExtra("is_class_course", is_class_course);
                        startActivityForResult(dropcourseintent,273);
                    }
                    break;

            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the result code, not the request code: a child screen must set result
        // 273 for the status to be fetched again, and any other result leaves this screen
        // unchanged.
        if (resultCode == 273) {//修改成功后，页面的信息要进行刷新，刷新请求
            getClassDetailRequest();
        }
    }

    /**
     * 重新获取课程的调课、退课状态并刷新界面
     */
    private void getClassDetailRequest() {
        // The request identifies the user, the course and the scheduled session, with course_type
        // fixed at 2.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("course_id", course_id);
            object.put("to1_time_id", course_summary_id);
            object.put("course_type", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(ChangeAndExitCouseActivity.this, 25, 59, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    // Concatenating with "" turns a null content into the string "null", so this
                    // one check catches both a null reference and a literal "null" body without a
                    // NullPointerException.
                    if ((""+result.getContent()).equals("null")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("数据异常");
                            }
                        });
                        finish();
                    }else {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // optInt returns 0 when the key is absent, which initView treats as no
                            // pending application.
                            change_status = object.optInt("change_status");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initView();
                                }
                            });
                        } catch (JSONException e) {
                            // A malformed response is only logged, and the screen keeps its
                            // previous state.
                            e.printStackTrace();
                        }
                    }
                } else {
                    showMessage("网络异常");
                    finish();
                }
            }
        });

    }
}
