/*
 * Shows one leave note in detail and lets a user with audit rights approve or reject it. The note
 * arrives in the intent as either student_data or teacher_data. Whichever is present decides both
 * the id sent and leave_type in both requests: 0 for a student note, 1 for a teacher note.
 * onCreate sets up the views, then getData fetches the detail over TCP command 21/65 and fills the
 * texts and decides whether the approve bar shows. The agree and disagree buttons call
 * getExamamin, which sends the decision over 21/66.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveQueryTitle;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 请假条审批
 */

public class LeaveExamainActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView person, class_name, start_time, end_time, agree, disagree, statu, reson;
    private LeaveQueryTitle student;
    private LeaveQueryTitle teacher;
    private static final int STUDENT = 1;
    private static final int TEACHER = 0;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("请假条");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When both extras are present, student wins everywhere, since each branch tests student
        // first. At least one must be non-null, because getData and getExamamin read
        // teacher.leave_id when student is null.
        student = getIntent().getParcelableExtra("student_data");
        teacher = getIntent().getParcelableExtra("teacher_data");
        // The layout must be set before initView looks up views, and initView must finish before
        // getData, whose reply writes into those fields.
        setContentView(R.layout.activity_homeschool_leave_examine);
        initView();

        if (student!=null){
            getData();
        }else {
            getData();
        }
    }

    private void initView() {
        person = (TextView) findViewById(R.id.examain_person);
        class_name = (TextView) findViewById(R.id.examain_class);
        start_time = (TextView) findViewById(R.id.examain_starttime);
        end_time = (TextView) findViewById(R.id.examain_endtime);
        agree = (TextView) findViewById(R.id.examain_yes);
        disagree = (TextView) findViewById(R.id.examain_no);
        reson = (TextView) findViewById(R.id.examain_reson);
        statu = (TextView) findViewById(R.id.examain_statu);

        agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.examain_yes:
                // The approval request is sent and the activity finishes from the callback once
                // the reply reports success. On failure the screen stays open with the message.
                getExamamin(1);
                break;
            case R.id.examain_no:
                getExamamin(2);
                break;
        }

    }

    /**
     * 请假条详情
     */
    private void getData() {
        // With no network the approve bar is hidden and no request is made, so the screen stays
        // with its layout's empty fields.
        if(!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
        try {
            showLoad();
            if (student != null){
                jsonObject.put("id", student.leave_id);
                jsonObject.put("leave_type", 0);
            }else {
                jsonObject.put("id", teacher.leave_id);
                jsonObject.put("leave_type", 1);
            }

            // uid and school_id come from the logged-in identity, not from the note itself.
            jsonObject.put("user_type", identityBean.user_type);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("school_id", identityBean.school_id);
            mHostInterface.startTcp(this, 21, 65, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader is dismissed before the success check, so it also closes on a
                    // failed reply.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int id = jsonObject.optInt("id");
                            person.setText(jsonObject.optString("real_name"));
                            String grade_name = jsonObject.optString("grade_name");
                            String class_Name = jsonObject.optString("class_name");
                            // The class row is only ever made visible here, never hidden, so an
                            // empty class_name leaves it as the layout declares it. The text joins
                            // grade and class with no separator, e.g. grade_name 三年级 and
                            // class_name 2班 give 三年级2班.
                            if(!TextUtils.isEmpty(class_Name))
                                findViewById(R.id.layout_class).setVisibility(View.VISIBLE);
                            class_name.setText(grade_name+class_Name);
                            start_time.setText(jsonObject.optString("start_time"));
                            end_time.setText(jsonObject.optString("end_time"));
                            reson.setText(jsonObject.optString("remark"));
                            // Status sets the label and the approve bar. Only a pending note (0)
                            // can show the bar, and only when the power flag for its kind is
                            // non-zero; optInt gives 0 for a missing flag, which hides the bar. A
                            // status other than 0, 1 or 2 leaves both the label and the bar as
                            // they were.
                            int s = jsonObject.optInt("status");
                            switch (s) {
                                case 0:
                                    statu.setText("待审批");
                                    if (student != null) {
                                        if (jsonObject.optInt("has_audit_power") == 0)
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                        else
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.VISIBLE);
                                    } else {
                                        if (jsonObject.optInt("has_audit_tealeave_power") == 0)
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                        else
                                            findViewById(R.id.layout_isshow_examain).setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 1:
                                    statu.setText("已同意");
                                    findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                    break;
                                case 2:
                                    statu.setText("不同意");
                                    findViewById(R.id.layout_isshow_examain).setVisibility(View.GONE);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the result content itself is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请假条审批
     *
     * @param i 审批结果，1 同意，2 不同意
     */
    private void getExamamin(int i) {
        // Starts from whatever UserDateBean.updateAlldate writes for the current identity, then
        // adds the note id, the decision and leave_type, using the same student-first choice as
        // getData.
        JSONObject jsonObject = new JSONObject();
        try {
            UserDateBean.updateAlldate(jsonObject, BaseData.getInstance(this).getIdentity());
            if (student != null)
                jsonObject.put("id", student.leave_id);
            else
                jsonObject.put("id", teacher.leave_id);

            // i is 1 for agree and 2 for disagree, the same codes getData shows as 已同意 and 不同意.
            jsonObject.put("status", i);
            if (student != null)
                jsonObject.put("leave_type", 0);
            else
                jsonObject.put("leave_type", 1);

            mHostInterface.startTcp(this, 21, 66, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    // err_msg is shown before the res check, so it appears whether
                                    // or not the screen closes. A res of 0 or less, or a missing
                                    // res (optInt gives 0), keeps the screen open.
                                    int res = jsonObject.optInt("res");
                                    showMessage(jsonObject.optString("err_msg"));
                                    if (res > 0) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not a JSON object is only logged: nothing is
                                    // shown and the screen stays open.
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
