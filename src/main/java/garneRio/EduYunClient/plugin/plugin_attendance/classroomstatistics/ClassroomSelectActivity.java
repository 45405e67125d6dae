/*
 * Filter screen for class attendance statistics. It receives a ClassCheckHomepageEntity under the
 * "IntentData" extra and shows its current filter texts. It loads the option lists from the
 * network into mEntity, then opens one picker activity per criterion with startActivityForResult.
 * Picked values are written back into that entity and into static lists on CommonUtil, which carry
 * the selections across launches and are handed back to pickers as "list" to pre-check items.
 * Confirming returns the entity with isQuery true; back or the title-bar back clears the display
 * texts and returns it with isQuery false.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.util.CommonUtil;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/* *
 * 类名：ClassroomSelectActivity
 * 功能：班级课堂统计筛选界面
 * */
public class ClassroomSelectActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm{
    //选择日期
    private TextView mSelect_date;
    //选择班级
    private TextView mSelect_classroom;
    //课程类型
    private TextView mSelect_course_type;
    //课次时段
    private TextView mSelect_time;
    //教师签到类型
    private TextView mSelect_teacher_sign_in;
    //选择科目
    private TextView mSelect_subject;
    //选择老师
    private TextView mSelect_teacher;
    //确认
    private Button mSelect_query;

    //日期选择
    private SelectDateTime dateTime;

    //传递过来的实体类
    private ClassCheckHomepageEntity requestEntity;
    //班级统计筛选数据
    private ClassCheckFilterEntity mEntity;

    /**
     * Request codes for the pickers. onActivityResult switches on them, so each must stay distinct
     * from the others.
     */
    public static final int SELECT_CLASSROOM = 0xab01;//选择班级
    public static final int SELECT_COURSE_TYPE=0xab02;//课程类型
    public static final int SELECT_ATT_DURING=0xab03;//课次时段
    public static final int SELECT_TEACHER_SIGN_TYPE=0xab04;//签到类型
    public static final int SELECT_SUBJECT=0xab05;//教师选择科目
    public static final int SELECT_TEACHER=1001;//老师选择
    @Override
    public void initTitle() {
        // Title bar gets the standard back button; its press arrives in onClickLeft below.
        setDefaultBack();
        setTitleMiddle(getResources().getString(R.string.filter));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads requestEntity to fill the text views.
        getIntentData();//初始化传递过来的数据
        setContentView(R.layout.activity_classroom_select);
        initView();
        // An empty entity is set before the request returns. The click handler's null checks
        // therefore already pass, and pickers opened early receive whatever lists the empty entity
        // holds.
        mEntity=new ClassCheckFilterEntity();
        initData();
    }

    /**
     * 读取传递过来的数据
     */
    private void getIntentData(){
        // Yields null when the extra is absent; initView checks for that before reading it.
        requestEntity= (ClassCheckHomepageEntity) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * 初始化网络数据
     * */
    private void initData(){
        // Runs at creation and again after the sign type, subject or teacher filter changes.
        // Because requestEntity is sent with the request, the returned options follow the current
        // filters.
        showLoad();
        ClassCheckFilterEntity.getClassCheckFilter(this, requestEntity, new OnNetRequestListener<ClassCheckFilterEntity>() {
            @Override
            public void onRequest(ClassCheckFilterEntity object, String msg) {
                // The loading indicator is dismissed in both the error and the success branch.
                dismissLoad();
                // A non-empty message is treated as a failure: it is shown, and the previous
                // mEntity stays in place.
                if(!TextUtils.isEmpty(msg)){
                    showMessage(msg);
                    return;
                }
                mEntity=object;
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView(){
        mSelect_date = (TextView) findViewById(R.id.select_date);
        mSelect_classroom= (TextView) findViewById(R.id.select_classroom);
        mSelect_course_type= (TextView) findViewById(R.id.select_course_type);
        mSelect_time= (TextView) findViewById(R.id.select_time);
        mSelect_teacher_sign_in= (TextView) findViewById(R.id.select_teacher_sign_in);
        mSelect_subject= (TextView) findViewById(R.id.select_subject);
        mSelect_teacher= (TextView) findViewById(R.id.select_teacher);
        mSelect_query= (Button) findViewById(R.id.select_query);

        // All eight views share one listener, which tells them apart by view id in
        // onUnDoubleClick.
        mSelect_date.setOnClickListener(mUnDoubleClickListener);
        mSelect_classroom.setOnClickListener(mUnDoubleClickListener);
        mSelect_course_type.setOnClickListener(mUnDoubleClickListener);
        mSelect_time.setOnClickListener(mUnDoubleClickListener);
        mSelect_teacher_sign_in.setOnClickListener(mUnDoubleClickListener);
        mSelect_subject.setOnClickListener(mUnDoubleClickListener);
        mSelect_teacher.setOnClickListener(mUnDoubleClickListener);
        mSelect_query.setOnClickListener(mUnDoubleClickListener);

        if(requestEntity!=null){
            // Only non-empty strings replace the layout's default text. The classroom name is the
            // exception and is set even when empty or null.
            if(!TextUtils.isEmpty(requestEntity.date))
                mSelect_date.setText(requestEntity.date);
            mSelect_classroom.setText(requestEntity.classroom_name);
            if(!TextUtils.isEmpty(requestEntity.course_type_str))
                mSelect_course_type.setText(requestEntity.course_type_str);
            if(!TextUtils.isEmpty(requestEntity.class_hour_str))
                mSelect_time.setText(requestEntity.class_hour_str);
            if(!TextUtils.isEmpty(requestEntity.sign_type_str))
                mSelect_teacher_sign_in.setText(requestEntity.sign_type_str);
            if(!TextUtils.isEmpty(requestEntity.subject_str))
                mSelect_subject.setText(requestEntity.subject_str);
            if(!TextUtils.isEmpty(requestEntity.teacher_str))
                mSelect_teacher.setText(requestEntity.teacher_str);
        }
    }

    /**
     * 点击事件监听
     * */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Every picker branch returns early while mEntity is null. Each branch passes the server
        // options under "IntentData" and, when a prior selection exists on CommonUtil, that
        // selection under "list".
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.select_date://日期选择
                        // The date dialog is created lazily on first use and reused afterwards.
                        if (dateTime == null) {
                            dateTime = mHostInterface.getSelectDateTime(ClassroomSelectActivity.this);
                        }
                        // It opens on CommonUtil.Select_Date, the last confirmed date, and reports
                        // the choice to comfirm on this activity.
                        dateTime.SelectData(getTitleBar(), CommonUtil.Select_Date, ClassroomSelectActivity.this);
                        break;
                    case R.id.select_classroom://班级选择
                        if(mEntity==null)return;
                        intent=new Intent(ClassroomSelectActivity.this,SelectClassroomActivity.class);
                        // The classroom picker receives no "list" extra. Its result is later read
                        // from CommonUtil.CheckClassList rather than from the returned intent.
                        intent.putExtra("IntentData", (ArrayList) mEntity.grade_list);
                        startActivityForResult(intent,SELECT_CLASSROOM);
                        break;
                    case R.id.select_course_type://课程类型
                        if(mEntity==null)return;
                        intent=new Intent(ClassroomSelectActivity.this,SelectCourseTypeActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.select_type_list);
                        if(!ListUtil.isEmpty(CommonUtil.CouseTypeList))
                            intent.putExtra("list", (ArrayList) CommonUtil.CouseTypeList);
                        startActivityForResult(intent,SELECT_COURSE_TYPE);
                        break;
                    case R.id.select_time://课次时段
                        if(mEntity==null)return;
                        intent=new Intent(ClassroomSelectActivity.this,SelectDateActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.class_hour_list);
                        if(!ListUtil.isEmpty(CommonUtil.AttDuringList))
                            intent.putExtra("list", (ArrayList) CommonUtil.AttDuringList);
                        startActivityForResult(intent,SELECT_ATT_DURING);
                        break;
                    case R.id.select_teacher_sign_in://教师签到类型
                        if(mEntity==null)return;
                        intent=new Intent(ClassroomSelectActivity.this,SelectTeacherTypeActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.sign_type_list);
                        if(!ListUtil.isEmpty(CommonUtil.SignTypeList))
                            intent.putExtra("list", (ArrayList) CommonUtil.SignTypeList);
                        startActivityForResult(intent,SELECT_TEACHER_SIGN_TYPE);
                        break;
                    case R.id.select_subject://选择教师科目
                        if(mEntity==null)return;
                        intent=new Intent(ClassroomSelectActivity.this,SelectSubjectActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.subjects);
                        if(!ListUtil.isEmpty(CommonUtil.SubjectList))
                            intent.putExtra("list", (ArrayList) CommonUtil.SubjectList);
                        startActivityForResult(intent,SELECT_SUBJECT);
                        break;
                    case R.id.select_teacher://选择老师
                        if(mEntity==null)return;
                        intent=new Intent(ClassroomSelectActivity.this,SelectTecherActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.teachers);
                        if(!ListUtil.isEmpty(CommonUtil.TeacherList))
                            intent.putExtra("list", (ArrayList) CommonUtil.TeacherList);
                        startActivityForResult(intent,SELECT_TEACHER);
                        break;
                    case R.id.select_query://查询
                        // Query sets isQuery to true and hands the edited requestEntity back to
                        // the caller with RESULT_OK.
                        Intent data = new Intent();
                        requestEntity.isQuery=true;
                        data.putExtra("IntentData",requestEntity);
                        setResult(RESULT_OK,data);
                        finish();
                        break;
                }
            }
        };
    }

    //日期选择回调
    @Override
    public void comfirm(Date date) {
        // Saving the date on CommonUtil makes the next dialog open on it. The entity keeps both
        // the Date and its formatted string, which is also shown.
        CommonUtil.Select_Date=date;
        requestEntity.mDate=date;
        requestEntity.date= StringFormatUtil.getDateString(date);
        mSelect_date.setText(requestEntity.date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data leave every filter unchanged.
        if(resultCode==RESULT_OK&&data!=null){
            switch (requestCode){
                case SELECT_CLASSROOM://班级选择
                    // The classroom choice comes from the static CommonUtil.CheckClassList, not
                    // from data. An empty list clears the ids, the name and the shown text.
                    if(ListUtil.isEmpty(CommonUtil.CheckClassList)){
                        mSelect_classroom.setText("");
                        requestEntity.classroom_ids="";
                        requestEntity.classroom_name="";
                        return;
                    }
                    StringBuffer classroom_name=new StringBuffer();
                    StringBuffer classid=new StringBuffer();
                    // Names and ids are joined with commas and no trailing separator. For example,
                    // classes A (id 3) and B (id 7) give "A,B" and "3,7".
                    for(int i=0;i<CommonUtil.CheckClassList.size();i++){
                        if(i==0){
                            classroom_name.append(CommonUtil.CheckClassList.get(i).classroom_name);
                            classid.append(CommonUtil.CheckClassList.get(i).classroom_id);
                        }else {
                            classroom_name.append("," + CommonUtil.CheckClassList.get(i).classroom_name);
                            classid.append("," + CommonUtil.CheckClassList.get(i).classroom_id);
                        }
                    }
                    requestEntity.classroom_ids=classid.toString();
                    requestEntity.classroom_name=classroom_name.toString();
                    mSelect_classroom.setText(classroom_name);
                    break;
                case SELECT_COURSE_TYPE://课程类型
                    // The returned list replaces the static one, so the next launch of this picker
                    // pre-checks the same items.
                    CommonUtil.CouseTypeList= (List) data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.CouseTypeList)){
                        requestEntity.select_type=0;
                        mSelect_course_type.setText("");
                        requestEntity.course_type_str="";
                        return;
                    }
                    StringBuffer course_type_name=new StringBuffer();
                    for(int i=0;i<CommonUtil.CouseTypeList.size();i++){
                        if(i==0) {
                            course_type_name.append(CommonUtil.CouseTypeList.get(i).name);
                        }else {
                            course_type_name.append("," + CommonUtil.CouseTypeList.get(i).name);
                        }
                    }
                    // Exactly two chosen types map to select_type 0, the same value used when
                    // nothing is chosen. Any other non-empty count uses the first element's id.
                    // For example, one type with id 1 gives 1.
                    if(CommonUtil.CouseTypeList.size()==2){
                        requestEntity.select_type=0;
                    }else {
                        requestEntity.select_type=CommonUtil.CouseTypeList.get(0).id;
                    }
                    requestEntity.course_type_str=course_type_name.toString();
                    mSelect_course_type.setText(course_type_name);
                    break;

                case SELECT_ATT_DURING://上课课次
                    CommonUtil.AttDuringList= (List) data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.AttDuringList)){
                        requestEntity.class_hour=0;
                        requestEntity.class_hour_str="";
                        mSelect_time.setText("");
                        return;
                    }
                    // Only the first returned class hour is used, for both the id and the shown
                    // name.
                    requestEntity.class_hour=CommonUtil.AttDuringList.get(0).id;
                    requestEntity.class_hour_str=CommonUtil.AttDuringList.get(0).name;
                    mSelect_time.setText(CommonUtil.AttDuringList.get(0).name);
                    break;
                case SELECT_TEACHER_SIGN_TYPE://教师签到类型
                    CommonUtil.SignTypeList= (List) data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.SignTypeList)){
                        requestEntity.sign_type=0;
                        mSelect_teacher_sign_in.setText("");
                        requestEntity.sign_type_str="";
                        // A cleared sign type still refreshes the filter options, just as a
                        // non-empty choice does.
                        initData();
                        return;
                    }
                    StringBuffer sign_type_name=new StringBuffer();
                    for(int i=0;i<CommonUtil.SignTypeList.size();i++){
                        if(i==0) {
                            sign_type_name.append(CommonUtil.SignTypeList.get(i).name);
                        }else {
                            sign_type_name.append("," + CommonUtil.SignTypeList.get(i).name);
                        }
                    }
                    // Same rule as for course type: two chosen sign types give 0, otherwise the
                    // first element's id is used.
                    if(CommonUtil.SignTypeList.size()==2){
                        requestEntity.sign_type=0;
                    }else {
                        requestEntity.sign_type=CommonUtil.SignTypeList.get(0).id;
                    }
                    requestEntity.sign_type_str=sign_type_name.toString();
                    mSelect_teacher_sign_in.setText(sign_type_name);
                    initData();
                    break;
                case SELECT_SUBJECT://科目
                    // Subject ids and names are joined with commas in the loop below. For example,
                    // ids 2 and 5 give "2,5".
                    CommonUtil.SubjectList= (List) data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.SubjectList)){
                        requestEntity.subject_ids="";
                        requestEntity.subject_str="";
                        mSelect_subject.setText("");
                        initData();
                        return;
                    }
                    StringBuffer subjects_name=new StringBuffer();
                    StringBuffer subject_id=new StringBuffer();
                    for(int i=0;i<CommonUtil.SubjectList.size();i++){
                        if(i==0) {
                            subjects_name.append(CommonUtil.SubjectList.get(i).name);
                            subject_id.append(CommonUtil.SubjectList.get(i).id);
                        }else {
                            subjects_name.append("," + CommonUtil.SubjectList.get(i).name);
                            subject_id.append("," +CommonUtil.SubjectList.get(i).id);
                        }
                    }
                    requestEntity.subject_ids=subject_id.toString();
                    requestEntity.subject_str=subjects_name.toString();
                    mSelect_subject.setText(subjects_name);
                    initData();
                    break;
                case SELECT_TEACHER://讲课老师
                    // Teachers follow the subject pattern, collecting ids into teacher_uids. Any
                    // change, including clearing, reloads the options.
                    CommonUtil.TeacherList= (List) data.getSerializableExtra("IntentData");
                    if(ListUtil.isEmpty(CommonUtil.TeacherList)){
                        requestEntity.teacher_uids="";
                        requestEntity.teacher_str="";
                        mSelect_teacher.setText("");
                        initData();
                        return;
                    }
                    StringBuffer teachers_name=new StringBuffer();
                    StringBuffer teacher_uid=new StringBuffer();
                    for(int i=0;i<CommonUtil.TeacherList.size();i++){
                        if(i==0) {
                            teachers_name.append(CommonUtil.TeacherList.get(i).name);
                            teacher_uid.append(CommonUtil.TeacherList.get(i).id);
                        }else {
                            teachers_name.append("," + CommonUtil.TeacherList.get(i).name);
                            teacher_uid.append("," + CommonUtil.TeacherList.get(i).id);
                        }
                    }
                    requestEntity.teacher_uids=teacher_uid.toString();
                    requestEntity.teacher_str=teachers_name.toString();
                    mSelect_teacher.setText(teachers_name);
                    initData();
                    break;
            }
        }
    }

    @Override
    public void onClickLeft() {
        // Clears the shared CommonUtil selections so the next visit starts empty. Only the display
        // strings and date string are blanked here; id fields and mDate keep their values. The
        // result is still RESULT_OK, and isQuery false marks it as not a query.
        CommonUtil.clearData();
        Intent data = new Intent();
        requestEntity.isQuery=false;
        requestEntity.date="";
        requestEntity.classroom_name="";
        requestEntity.course_type_str="";
        requestEntity.class_hour_str="";
        requestEntity.sign_type_str="";
        requestEntity.subject_str="";
        requestEntity.teacher_str="";
        data.putExtra("IntentData",requestEntity);
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same path, so it returns the same cleared result.
        onClickLeft();
    }
}
