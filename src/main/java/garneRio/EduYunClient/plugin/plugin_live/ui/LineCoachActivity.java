/*
 * Hub screen for a user's one-to-one teaching features. It shows rows for courses, orders and
 * followed teachers, plus publishing, teaching center, audition video, withdrawal and
 * certification rows whose visibility depends on the user's teacher certification status. onCreate
 * binds the views and sends a TCP request (main command 25, sub command 4) whose reply refreshes
 * the local grade, phase and subject tables. Each onResume fetches the teacher detail for the
 * current uid and picks one of four layouts from its status. The fetched detail is kept in entity
 * and auth_status for the click handler, which may fill the shared Common.authEntity before
 * opening a certification screen.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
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
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.AttentionTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyCouseMainActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.MyOrderActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.SelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AuthFailureActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AutherizedPassActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAutherizedActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.AuditionVideoActivity;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveListUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.phase.PhaseEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectDBImpl;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 管理一对一主页面
 */
public class LineCoachActivity extends BaseTitleActivity {
    /**
     * Table handles obtained in onCreate, together with subjectDB and phaseDB; the getLiveResource
     * callback uses them to replace table contents.
     */
    private GradeDBImpl gradeDB;

    /**
     * Entry rows bound in initView; after each detail fetch the status handlers switch the
     * visibility of the teacher-only rows.
     */
    private RelativeLayout mRl_my_course;
    private RelativeLayout mRl_publish_course;
    private RelativeLayout mRl_teach_center;
    private RelativeLayout mLl_authentication;
    private RelativeLayout mRl_my_order;
    private RelativeLayout mRl_audition_video;
    private RelativeLayout mRl_attention_teacher;
    private TextView mAuthent_tv;
    /**
     * Status from the last successful teacher-detail fetch: per the branches in initData, 0 is
     * under review, 1 passed, 2 failed and 3 not started. As an int field it starts at 0, so
     * before any successful fetch the authentication click takes the status 0 branch.
     */
    private int auth_status;
    /**
     * Copy of the last teacher detail. It is null until a fetch returns a result, and several
     * click branches, InitLocalData and InitFailData read it.
     */
    private TeacherDetailEntity entity;

    /**
     * Re-read from the "teacher" preferences on each publish or teaching-center click, so it holds
     * the teacher_id saved by the latest successful fetch.
     */
    private int mTeacher_id;
    private SubjectDBImpl subjectDB;
    private PhaseDBImpl phaseDB;
    private RelativeLayout mRl_withdraw_deposit;
    private Button mBtn_be_teacher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_coach);
        // The grade, subject and phase tables are opened first because the getLiveResource
        // callback writes through these handles.
        gradeDB = GradeDBImpl.getInstance(this);
        subjectDB = SubjectDBImpl.getInstance(this);
        phaseDB = PhaseDBImpl.getInstance(this);
        // The local grade and subject queries run before getLiveResource, whose callback compares
        // the server lists against LocalDBUtils.getGradeEntities() and getSubjectEntities().
        LocalDBUtils.queryGrades(this);
        LocalDBUtils.querySubjects(this);
        // initView has to run before any layout handler, since those handlers dereference the row
        // fields it assigns.
        initView();
        getLiveResource();
    }
    /**
     * Shows the loading indicator and requests the teacher detail, passing the current uid twice
     * followed by 0, 0 and 1. The result arrives in onResult, which hides the indicator on both
     * the null and non-null paths.
     */
    private void  initData(){
        showLoad();
        TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, BaseData.getInstance(this).uid
                , 0, 0, 1, new OnResultListener<TeacherDetailEntity>() {
                    @Override
                    public void onResult(TeacherDetailEntity res, String message) {
                        dismissLoad();
                        // On a null result only the follow, course and order rows are enabled and
                        // the message is shown. entity and auth_status keep their previous values,
                        // and no layout handler runs.
                        if (res == null) {
                            mRl_attention_teacher.setEnabled(true);
                            mRl_my_course.setEnabled(true);
                            mRl_my_order.setEnabled(true);
                            showMessage(message);

                        }else{
                            // A copy is kept for later clicks. status, teacher_id and popup_status
                            // also go to the "teacher" preferences, from which the publish and
                            // teaching-center clicks read teacher_id back.
                            entity = new TeacherDetailEntity(res);
                            auth_status= res.status;
                            FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this,"teacher","teacher_id",res.teacher_id);
                            FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this,"teacher","popup_status",res.popup_status);
                            FrameSharePreferenceUtil.saveToSp(LineCoachActivity.this,"teacher","status",res.status);
                            //审核中
                            if (res.status == 0) {
                               // A status outside 0 to 3 matches no branch, so the current row
                               // visibility stays as it was.
                               inAuthentication(res);

                            } else if (res.status == 1) {
                                passCertification();
                                //认证成功
                            } else if (res.status == 2) {
                               authenticationFailed(res);

                                //认证失败
                            } else if (res.status == 3) {
                                //未开始认证
                                commonRule();
                            }
                        }
                    }
                });
    }
    /**
     * Copies identity, card and education pictures, school period, subject, phase and grade, audit
     * results, the agreement, and the reward and education lists from a teacher detail into the
     * shared Common.authEntity. uid is taken from the current user rather than from res. The lists
     * are assigned by reference, so both objects share them. It runs before
     * PersonalAuthInfoActivity opens for a passed teacher, and from InitFailData when no local
     * auth record exists.
     */
    private void initAuthEntity(TeacherDetailEntity res){
        Common.authEntity.uid= BaseData.getInstance(this).uid;
        Common.authEntity.teacher_id= res.teacher_id;
        Common.authEntity.IDC_name= res.IDC_name;
        Common.authEntity.card_num= res.card_num;
        Common.authEntity.card_pic= res.card_pic;
        Common.authEntity.education_pic= res.education_pic;
        Common.authEntity.subject_id= res.subject_id;
        Common.authEntity.phase_id= res.phase_id;
        Common.authEntity.grade_ids= res.grade_ids;
        Common.authEntity.grade_name= res.grade_name;
        Common.authEntity.subject_name= res.subject_name;
        Common.authEntity.education= res.education;
        Common.authEntity.school= res.school;
        Common.authEntity.in_school_begin= res.in_school_begin;
        Common.authEntity.in_school_end= res.in_school_end;

        Common.authEntity.education_audit_status= res.education_audit_status;
        Common.authEntity.education_failure_reason= res.education_failure_reason;
        Common.authEntity.education_audit_time=res.education_audit_time;
        Common.authEntity.id_audit_status= res.id_audit_status;
        Common.authEntity.id_audit_time= res.id_audit_time;
        Common.authEntity.id_failure_reason= res.id_failure_reason;
        Common.authEntity.agreement=res.agreement;
        Common.authEntity.rs=res.rs;
        Common.authEntity.esp=res.esp;

    }
    /**
     * Resets Common.authEntity for the current uid to empty strings, zero ids and statuses, and
     * null reward and education lists, keeping only the agreement taken from entity. InitLocalData
     * calls it when the local auth table has no rows, so the application screen starts blank.
     */
    public void clearAuth(){
        Common.authEntity.uid= BaseData.getInstance(this).uid;
        Common.authEntity.teacher_id= 0;
        Common.authEntity.IDC_name= "";
        Common.authEntity.card_num= "";
        Common.authEntity.card_pic= "";
        Common.authEntity.education_pic="";
        Common.authEntity.subject_id= 0;
        Common.authEntity.phase_id= 0;
        Common.authEntity.grade_ids= "";
        Common.authEntity.grade_name= "";
        Common.authEntity.subject_name= "";
        Common.authEntity.education= 0;
        Common.authEntity.school= "";
        Common.authEntity.in_school_begin="";
        Common.authEntity.in_school_end= "";

        Common.authEntity.education_audit_status= 0;
        Common.authEntity.education_failure_reason= "";
        Common.authEntity.education_audit_time=  "";
        Common.authEntity.id_audit_status= 0;
        Common.authEntity.id_audit_time= "";
        Common.authEntity.id_failure_reason= "";
        Common.authEntity.rs=null;
        Common.authEntity.esp=null;
        Common.authEntity.agreement=entity.agreement;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The detail fetch runs on every resume, so returning from a certification screen redraws
        // the rows for the current status.
        initData();
        // Loads the local auth, education and reward records for the current uid, which
        // InitLocalData and InitFailData read through LocalDBUtils.
        LocalDBUtils.queryAuths(this,BaseData.getInstance(this).uid);
        LocalDBUtils.queryEdus(this,BaseData.getInstance(this).uid);
        LocalDBUtils.queryRewards(this,BaseData.getInstance(this).uid);

    }

    /**
     * Sends {"uid": current uid} on command 25/4. On a successful matching reply it rebuilds the
     * grade, phase and subject tables from grade_list, phase_list and subject_list. The reply is
     * handled in the listener, so onCreate does not wait for it.
     */
    private void getLiveResource() {
        try {
            JSONObject sendObject = new JSONObject();
            sendObject.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(this, 25, 4, sendObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result, a reply for another command pair, or a failed reply is
                    // ignored, and the local tables stay as they were.
                    if (result == null)
                        return;
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 4 && result.isSuccessed()) {
                        try {
                            JSONObject resultObject = new JSONObject(result.getContent());
                            // optJSONArray returns null for a missing key. The matching loop then
                            // adds nothing, and an empty list goes on to be compared or written.
                            JSONArray gradeArray = resultObject.optJSONArray("grade_list");
                            JSONArray phaseArray = resultObject.optJSONArray("phase_list");
                            resultObject.optJSONArray("fun_list");
                            JSONArray subjectArray = resultObject.optJSONArray("subject_list");

                            List<GradeEntity> tempGradeEntities = new ArrayList<>();
                            if (gradeArray != null && gradeArray.length() > 0) {
                                // Each element's id becomes grade_id. For example,
                                // {"name":"G1","id":7,"phase_id":2} yields a GradeEntity with
                                // grade_id 7 and phase_id 2. optInt gives 0 and optString gives an
                                // empty string for absent keys.
                                for (int i = 0; i < gradeArray.length(); i++) {
                                    JSONObject gradeObject = (JSONObject) gradeArray.get(i);
                                    GradeEntity gradeEntity = new GradeEntity();
                                    gradeEntity.name = gradeObject.optString("name");
                                    gradeEntity.grade_id = gradeObject.optInt("id");
                                    gradeEntity.phase_id = gradeObject.optInt("phase_id");
                                    tempGradeEntities.add(gradeEntity);
                                }
                            }
                            // The grade table is rewritten only when LiveListUtil.isGradeEquals
                            // reports a difference from the cached list. All rows are deleted
                            // before the insert, so no stale grade survives.
                            List<GradeEntity> oldGradeEntities = LocalDBUtils.getGradeEntities();
                            boolean isSame = LiveListUtil.isGradeEquals(oldGradeEntities, tempGradeEntities);
                            if (!isSame) {
                                gradeDB.execSql("delete  from GradeEntity", null);
                                gradeDB.insert(tempGradeEntities);
                            }

                            // Phases are parsed into tempPhaseEntities and written to phaseDB.
                            List<PhaseEntity> tempPhaseEntities = new ArrayList<>();
                            if (phaseArray != null && phaseArray.length() > 0) {
                                for (int i = 0; i < phaseArray.length(); i++) {
                                    JSONObject phaseObject = (JSONObject) phaseArray.get(i);
                                    PhaseEntity phaseEntity = new PhaseEntity();
                                    phaseEntity.name = phaseObject.optString("name");
                                    phaseEntity.phase_id = phaseObject.optInt("id");
                                    tempPhaseEntities.add(phaseEntity);
                                }
                            }
                            // Unlike grades and subjects, the phase table is cleared and refilled
                            // on every successful reply without a comparison. An absent or empty
                            // phase_list therefore leaves it empty.
                            phaseDB.execSql("delete from PhaseEntity", null);
                            phaseDB.insert(tempPhaseEntities);
                            List<SubjectEntity> tempSubjectEntities = new ArrayList<>();
                            if (subjectArray != null && subjectArray.length() > 0) {
                                for (int i = 0; i < subjectArray.length(); i++) {
                                    JSONObject subjectObject = (JSONObject) subjectArray.get(i);
                                    SubjectEntity subjectEntity = new SubjectEntity();
                                    subjectEntity.name = subjectObject.optString("name");
                                    subjectEntity.subject_id = subjectObject.optInt("id");
                                    // phase_ids is stored as the raw string from the reply, with
                                    // no splitting or validation here.
                                    subjectEntity.phase_ids = subjectObject.optString("phase_ids");
                                    tempSubjectEntities.add(subjectEntity);
                                }
                            }
                            // Subjects follow the same rule as grades: the table is replaced only
                            // when LiveListUtil.isSubjectEquals finds a difference.
                            List<SubjectEntity> oldSubjectEntities = LocalDBUtils.getSubjectEntities();
                            isSame = LiveListUtil.isSubjectEquals(oldSubjectEntities, tempSubjectEntities);
                            if (!isSame) {
                                subjectDB.execSql("delete from SubjectEntity", null);
                                subjectDB.insert(tempSubjectEntities);
                            }
                        } catch (JSONException e) {
                            // A parse error stops the remaining steps. For example, an error while
                            // reading subject_list after grades and phases were written leaves
                            // those two updated and the subject table unchanged.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // This catch only covers building the request object; errors in the reply are handled
            // inside the listener.
            e.printStackTrace();
        }
    }

    /**认证失败*/
    private void authenticationFailed(TeacherDetailEntity res) {
                // Status 2 layout. Publishing is hidden and the authentication row shown. The
                // teaching center, audition video and withdrawal rows appear only when
                // popup_status is 2. The become-teacher button is hidden in both branches.
                mRl_publish_course.setVisibility(View.GONE);
                mLl_authentication.setVisibility(View.VISIBLE);
                if (res.popup_status == 2) {
                    mRl_teach_center.setVisibility(View.VISIBLE);
                    mRl_audition_video.setVisibility(View.VISIBLE);
                    mRl_withdraw_deposit.setVisibility(View.VISIBLE);
                    mBtn_be_teacher.setVisibility(View.GONE);
                } else {
                    mRl_teach_center.setVisibility(View.GONE);
                    mRl_audition_video.setVisibility(View.GONE);
                    mRl_withdraw_deposit.setVisibility(View.GONE);
                    mBtn_be_teacher.setVisibility(View.GONE);
                }
                // This label is the only difference from the status 0 layout in inAuthentication.
                mAuthent_tv.setText("认证未通过");//认证失败

    }

    /**
     * 通过认证
     */
    private void passCertification() {
                // Status 1 layout: every teacher row is visible and the become-teacher button is
                // hidden. popup_status is ignored here and matters only in the authentication
                // click.
                mRl_publish_course.setVisibility(View.VISIBLE);
                mRl_teach_center.setVisibility(View.VISIBLE);
                mRl_audition_video.setVisibility(View.VISIBLE);
                mRl_withdraw_deposit.setVisibility(View.VISIBLE);
                mLl_authentication.setVisibility(View.VISIBLE);
                mBtn_be_teacher.setVisibility(View.GONE);
                mAuthent_tv.setText("认证通过");

    }

    /**初始化控件*/
    private void initView() {
        // Binds each row and the become-teacher button, then attaches the inherited
        // mUnDoubleClickListener so that every tap routes through the handler built in
        // getUnDoubleClickListener.
        mRl_attention_teacher = (RelativeLayout) findViewById(R.id.rl_attention_teacher);
        mRl_my_course = (RelativeLayout) findViewById(R.id.rl_my_course);
        mRl_my_order=(RelativeLayout) findViewById(R.id.rl_my_order);
        mRl_publish_course = (RelativeLayout) findViewById(R.id.rl_publish_course);
        mRl_teach_center=(RelativeLayout) findViewById(R.id.rl_teach_center);
        mLl_authentication= (RelativeLayout) findViewById(R.id.ll_authentication);
        mRl_audition_video= (RelativeLayout) findViewById(R.id.rl_audition_video);
        mAuthent_tv= (TextView) findViewById(R.id.authent_tv);
        mRl_withdraw_deposit= (RelativeLayout) findViewById(R.id.rl_withdraw_deposit);
        mBtn_be_teacher= (Button) findViewById(R.id.btn_be_teacher);
        mRl_attention_teacher.setOnClickListener(mUnDoubleClickListener);
        mRl_my_course.setOnClickListener(mUnDoubleClickListener);
        mRl_my_order.setOnClickListener(mUnDoubleClickListener);
        mRl_publish_course.setOnClickListener(mUnDoubleClickListener);
        mRl_teach_center.setOnClickListener(mUnDoubleClickListener);
        mLl_authentication.setOnClickListener(mUnDoubleClickListener);
        mRl_audition_video.setOnClickListener(mUnDoubleClickListener);

        mRl_withdraw_deposit.setOnClickListener(mUnDoubleClickListener);
        mBtn_be_teacher.setOnClickListener(mUnDoubleClickListener);
        mRl_publish_course.setOnClickListener(mUnDoubleClickListener);
    }

    /** 认证中*/
    private void inAuthentication(TeacherDetailEntity res) {
                // Status 0 layout, the same row rules as authenticationFailed: the teaching
                // center, audition video and withdrawal rows show only when popup_status is 2.
                mRl_publish_course.setVisibility(View.GONE);
                mLl_authentication.setVisibility(View.VISIBLE);
                if (res.popup_status == 2) {
                    mRl_teach_center.setVisibility(View.VISIBLE);
                    mRl_audition_video.setVisibility(View.VISIBLE);
                    mRl_withdraw_deposit.setVisibility(View.VISIBLE);
                    mBtn_be_teacher.setVisibility(View.GONE);
                } else {
                    mRl_teach_center.setVisibility(View.GONE);
                    mRl_audition_video.setVisibility(View.GONE);
                    mRl_withdraw_deposit.setVisibility(View.GONE);
                    mBtn_be_teacher.setVisibility(View.GONE);
                }
                mAuthent_tv.setText("认证中");//认证中

    }

    /**未申请状态*/
    private void commonRule() {
                // Status 3 layout: every teacher row, including the authentication row, is hidden
                // and only the become-teacher button shows. mAuthent_tv keeps whatever text it
                // had.
                mRl_publish_course.setVisibility(View.GONE);
                mRl_teach_center.setVisibility(View.GONE);
                mLl_authentication.setVisibility(View.GONE);
                mRl_audition_video.setVisibility(View.GONE);
                mRl_withdraw_deposit.setVisibility(View.GONE);
                mBtn_be_teacher.setVisibility(View.VISIBLE);

    }


    @Override
    public void initTitle() {
        // Sets the centered title from the line_coach string and installs the base class's default
        // back action.
        setTitleMiddle(getString(R.string.line_coach));
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Routes each tapped view id to its screen. The certification, become-teacher and audition
        // branches read entity, which is set only after a successful detail fetch.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                        case R.id.rl_my_course:
                        startActivity(new Intent(LineCoachActivity.this, MyCouseMainActivity.class));
                        break;
                    case R.id.rl_publish_course:
                        // teacher_id comes from preferences, not from entity, so this branch works
                        // from the last saved value.
                        mTeacher_id= FrameSharePreferenceUtil.getIntTosp(LineCoachActivity.this,"teacher","teacher_id");
                        startActivity(new Intent(LineCoachActivity.this, SelectClassesActivity.class).putExtra("teacher_id", mTeacher_id));
                        break;
                    case R.id.rl_teach_center:
                        mTeacher_id=FrameSharePreferenceUtil.getIntTosp(LineCoachActivity.this,"teacher","teacher_id");
                        startActivity(new Intent(LineCoachActivity.this, EduCenterMainActivity.class).putExtra("teacher_id", mTeacher_id));
                        break;
                    case R.id.ll_authentication:
                        // Chooses the certification screen from auth_status. Status 0 opens
                        // PersonalAutherizedActivity with the detail. Status 1 opens
                        // AutherizedPassActivity when popup_status is 1 or 3; otherwise it fills
                        // Common.authEntity from entity and opens PersonalAuthInfoActivity. Status
                        // 2 is handled below, and status 3 opens nothing.
                        if (auth_status==0){
                            startActivity(new Intent(LineCoachActivity.this, PersonalAutherizedActivity.class).putExtra("IntentData",entity));
                        }else if (auth_status==1){
                            if (entity.popup_status==1||entity.popup_status==3){
                                // Passes popup_status, teacher_id under the "IntentData" key,
                                // show_video, and show_pic under "pic".
                                startActivity(new Intent(LineCoachActivity .this, AutherizedPassActivity.class).putExtra("popup_status",entity.popup_status).putExtra("IntentData",entity.teacher_id).putExtra("show_video",entity.show_video).putExtra("pic",entity.show_pic));//认证通过
                            }else{
                                initAuthEntity(entity);
                                startActivity(new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class).putExtra("IntentData",entity));
                            }

                        }else if (auth_status==2){
                            // Both failure branches call InitFailData first. The target screen
                            // then sees the locally stored application when one exists, or the
                            // server detail otherwise. popup_failed_status 1 selects
                            // AuthFailureActivity.
                            if (entity.popup_failed_status==1){
                                InitFailData();
                                startActivity(new Intent(LineCoachActivity .this,AuthFailureActivity.class).putExtra("IntentData",entity));
                            }else{
                                InitFailData();
                                startActivity(new Intent(LineCoachActivity.this, PersonalAuthInfoActivity.class).putExtra("IntentData",entity));
                            }


                        }
                        break;
                    case R.id.rl_my_order:
                        startActivity(new Intent(LineCoachActivity.this, MyOrderActivity.class));
                        break;
                        case R.id.btn_be_teacher:
                        // InitLocalData loads any locally stored application into
                        // Common.authEntity, or clears it, before the info screen opens with the
                        // current detail.
                        InitLocalData();
                        startActivity(new Intent(LineCoachActivity.this,PersonalAuthInfoActivity.class).putExtra("IntentData",entity));
                        break;
                    case R.id.rl_audition_video:
                        // The audition screen receives teacher_id under "IntentData" and the
                        // show_video value from the last detail.
                        startActivity(new Intent(LineCoachActivity.this,AuditionVideoActivity.class).putExtra("IntentData",entity.teacher_id)
                                .putExtra("show_video",entity.show_video));
                        break;
                    case R.id.rl_attention_teacher:
                        startActivity(new Intent(LineCoachActivity.this, AttentionTeacherActivity.class));
                        break;
                    case R.id.rl_withdraw_deposit://个人提现
                      ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                      // The URL is taken from entity.withdraw_url only after a detail has been
                      // fetched; otherwise the url field keeps the value ActivityWebIntentData
                      // starts with.
                      if (entity != null)
                          activityWebIntentData.url =entity.withdraw_url;

                            activityWebIntentData.title = "提现";
                          // The page opens with the title shown here and hide_left set.
                          activityWebIntentData.hide_left=true;
                          WebViewActivity.webActivity(LineCoachActivity.this, activityWebIntentData);
                        break;
                }
            }
        };
    }
    /**赋值认证资料，初始化通过情况*/
    private void InitLocalData(){
        List<TeacherDetailEntity> authEntityList = LocalDBUtils.getAuthEntities();
        List<EducationSpResult> sps = LocalDBUtils.getEduEntities();
        List<RewardResult> rws = LocalDBUtils.getRewardEntities();
        if (!ListUtil.isEmpty(authEntityList)){
            Common.authEntity=authEntityList.get(0);
            Common.authEntity.agreement=entity.agreement;
            if (!ListUtil.isEmpty(sps)){
                Common.authEntity.esp=sps;
            }
            if (!ListUtil.isEmpty(rws)){
                Common.authEntity.rs=rws;
            }
        }else{
            clearAuth();
        }
    }
    /**赋值认证资料，初始化通过情况*/
    private void InitFailData(){
        List<TeacherDetailEntity> authEntityList = LocalDBUtils.getAuthEntities();
        List<EducationSpResult> sps = LocalDBUtils.getEduEntities();
        List<RewardResult> rws = LocalDBUtils.getRewardEntities();

        if (!ListUtil.isEmpty(authEntityList)){
            // After this assignment Common.authEntity is the list element itself, so the
            // agreement, esp and rs writes below also change that stored element.
            Common.authEntity=authEntityList.get(0);
            Common.authEntity.agreement=entity.agreement;
            if (!ListUtil.isEmpty(sps)){
                Common.authEntity.esp=sps;
            }else{
                if ((entity!=null)&&(entity.esp!=null)) {
                    Common.authEntity.esp = entity.esp;
                }
            }
            if (!ListUtil.isEmpty(rws)){
                Common.authEntity.rs=rws;
            }else {
                if ((entity != null) && (entity.rs != null)) {
                    Common.authEntity.rs = entity.rs;
                }
            }
        }else{
            // Here Common.authEntity keeps its current object and only its fields are overwritten
            // with the server detail.
            initAuthEntity(entity);
        }
    }
}
