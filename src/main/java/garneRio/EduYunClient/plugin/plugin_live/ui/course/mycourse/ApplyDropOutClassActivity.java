/*
 * Shows a course's name, info and refund amount, all passed in through the launching Intent, and
 * asks for a drop reason. After a confirmation dialog, it sends one of two TCP drop requests.
 * initData must run before initUI, because the UI reads the fields that initData fills. The
 * is_class_course extra picks the request: command 25/54 with time_id, uid and reason, or command
 * 26/02 with the summary id and uid only. On res == 1 the screen shows a message, returns
 * DROPCOURSE_FLAG or DROP_CLASS_COURSE_FLAG as its result code and finishes. Any other res shows
 * the server's reason and keeps the screen open.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.utils.MyCourseDialogUtils;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 申请退课界面
 */
public class ApplyDropOutClassActivity extends BaseTitleActivity {
    private String courseName, courseInfo;
    private TextView MyCourse_DropOneToOne_CourseName, MyCourse_DropOneToOne_CourseInfo, MyCourse_DropOneToOne_CoursePrice;
    private EditText MyCourse_DropOneToOne_Reason;
    private Button MyCourse_DropOneToOne_CompleteBtn;
    private float price;
    private int course_summary_id;
    private boolean is_class_course;
    /**
     * Both values are passed to setResult as result codes, so the caller can tell a one-to-one
     * drop from a class-course drop.
     */
    public static final int DROPCOURSE_FLAG = 0x111;
    public static final int DROP_CLASS_COURSE_FLAG = 0x112;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_dropoutclass);
        initData();
        initUI();
    }

    /**
     * Missing extras fall back to null, 0 or false. A launch without is_class_course therefore
     * takes the one-to-one request path.
     */
    private void initData() {
        Intent intent = getIntent();
        courseName = intent.getStringExtra("course_name");
        courseInfo = intent.getStringExtra("course_info");
        price = intent.getFloatExtra("price", 0);
        course_summary_id = intent.getIntExtra("course_summary_id", 0);
        is_class_course = intent.getBooleanExtra("is_class_course", false);
    }

    private void initUI() {
        MyCourse_DropOneToOne_CourseName = findViewById(R.id.MyCourse_DropOneToOne_CourseName);
        MyCourse_DropOneToOne_CourseInfo = findViewById(R.id.MyCourse_DropOneToOne_CourseInfo);
        MyCourse_DropOneToOne_CoursePrice = findViewById(R.id.MyCourse_DropOneToOne_CoursePrice);
        MyCourse_DropOneToOne_Reason = findViewById(R.id.MyCourse_DropOneToOne_Reason);
        MyCourse_DropOneToOne_CompleteBtn = findViewById(R.id.MyCourse_DropOneToOne_CompleteBtn);

        MyCourse_DropOneToOne_CompleteBtn.setOnClickListener(unDoubleClickListener);

        MyCourse_DropOneToOne_CourseName.setText(courseName);
        MyCourse_DropOneToOne_CourseInfo.setText(courseInfo);
        MyCourse_DropOneToOne_CoursePrice.setText("退款" + MyTextUtil.double2TwoDecimal(price) + "元");
    }


    UnDoubleClickListener unDoubleClickListener = new UnDoubleClickListener() {
        @Override
        public void onUnDoubleClick(View view) {
            // Only the complete button is handled. The reason check runs inside the dialog's
            // confirm callback, so the dialog opens even while the reason field is still empty.
            int i = view.getId();
            if (i == R.id.MyCourse_DropOneToOne_CompleteBtn) {
                MyCourseDialogUtils.initTitleDialog(ApplyDropOutClassActivity.this, "确定退课？", "课程费用" + MyTextUtil.double2TwoDecimal(price) + "元将原路退回", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Because of trim(), a reason made only of spaces counts as empty and
                        // blocks both requests. The one-to-one request still sends the untrimmed
                        // text.
                        if (!TextUtils.isEmpty(MyCourse_DropOneToOne_Reason.getText().toString().trim())) {
                            // The class-course request carries no reason, so on this path the
                            // reason serves only as a required gate before sending.
                            if (is_class_course) {
                                DropClassCourseRequest();
                            } else {
                                DropOneToOneRequest();
                            }
                        } else {
                            showMessage("请先填写退课原因");
                        }
                    }
                });
            }
        }
    };


    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.drop_out_class_title));
        setDefaultBack();
    }

    /**
     * Sends command 25/54. The listener checks both command numbers again before parsing, and a
     * failed result is ignored without a message. UI updates are wrapped in runOnUiThread so they
     * run on the main thread whichever thread delivers onResult.
     */
    private void DropOneToOneRequest() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("time_id", course_summary_id);
            jobj.put("uid", BaseData.getInstance(ApplyDropOutClassActivity.this).uid);
            jobj.put("reason", MyCourse_DropOneToOne_Reason.getText().toString());
            HostImpl.getHostInterface(ApplyDropOutClassActivity.this).startTcp(ApplyDropOutClassActivity.this, 25, 54, jobj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 54) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jObject = new JSONObject(result.getContent());
                                int res = jObject.optInt("res");
                                final String reason = jObject.optString("reason");
                                // res == 1 means the drop was accepted: the server's reason is
                                // shown, DROPCOURSE_FLAG is returned to the caller, and the screen
                                // closes. Any other res leaves the screen open so the user can try
                                // again.
                                if (res == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMessage(reason);
                                            setResult(DROPCOURSE_FLAG);
                                            finish();
                                        }
                                    });

                                } else {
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
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends command 26/02, keyed by course_sammry_id and uid. The typed reason is not included in
     * this request.
     */
    private void DropClassCourseRequest() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("course_sammry_id", course_summary_id);
            jobj.put("uid", BaseData.getInstance(ApplyDropOutClassActivity.this).uid);
            HostImpl.getHostInterface(ApplyDropOutClassActivity.this).startTcp(ApplyDropOutClassActivity.this, 26, 02, jobj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    // 02 is an octal literal equal to 2, so it matches the subcommand passed to
                    // startTcp above.
                    if (result.getMaincommond() == 26 && result.getSubcommond() == 02) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jObject = new JSONObject(result.getContent());
                                int res = jObject.optInt("res");
                                final String reason = jObject.optString("reason");
                                if (res == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // optString returns an empty string, not null, when
                                            // reason is absent, so equals cannot throw here. In
                                            // that case a fixed success text is shown instead.
                                            if (reason.equals("")){
                                                showMessage("退课成功");
                                            }else {
                                                showMessage(reason);
                                            }

                                            // The result code is set before finish so the calling
                                            // screen receives it.
                                            setResult(DROP_CLASS_COURSE_FLAG);
                                            finish();
                                        }
                                    });

                                } else {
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
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
