/*
 * Shows one student's attendance evaluation for a date range: daily and dormitory counts of
 * lateness, early leaving and leave, plus a per-course list. onCreate reads the student from the
 * "IntentData" extra, binds the views, then requests details while begin and end are still null.
 * Each response fills the labels, sets begin_tempDate and end_tempDate from the returned range and
 * replaces both adapters. Searching re-requests using the date label text as the range, and
 * tapping a student in the picker panel switches stu_uid and re-requests. Both adapters read the
 * activity's stu_list and course_list fields, which each response replaces.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AppraiseGetStudentInfoBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AttAppraiseDetailEntity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseInfoBean;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.view.CircleImageView;

public class AttendanceEvaluationDetailsActivity extends BaseTitleActivity {
    private ImageView iv_select_student,iv_seach;
    private TextView tv_student_name,tv_begin_time, tv_end_time,tv_daily_belate,tv_daily_leaveearly,
            tv_daily_leave,tv_dorm_belate,tv_dorm_leaveearly,tv_dorm_leave;
    private RecyclerView recycler_att,rv_select_child;
    /**
     * stu_uid is the student sent with every request; it starts from the intent extra and is
     * replaced when a row in the student picker is tapped.
     */
    private long stu_uid,class_id;
    /**
     * Sent as the query range; both stay null for the first request and are copied from the date
     * labels whenever search is tapped with both dates chosen.
     */
    private String begin,end;
    /**
     * Replaced wholesale by each non-empty response; AttEvaluationAdapter reads this field
     * directly, so the swap and a new adapter always go together.
     */
    private List<AttAppraiseDetailEntity.AttAppraiseCourse> course_list = new ArrayList<>();
    private List<AttAppraiseDetailEntity.Student> stu_list = new ArrayList<>();
    private AttEvaluationAdapter attEvaluationAdapter;
    /**
     * Parses the begin and end strings returned by the server; a string that does not match this
     * pattern throws, and the matching label and temp date keep their previous values.
     */
    private DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
    private CircleImageView iv_Img;
    private StudentAdapter studentAdapter;
    private Drawable defaultHead;
    /**
     * Obtained lazily from the host on the first tap of either date label and then shared by both
     * labels.
     */
    private SelectDateTime selectTimePop;
    /** 挑选时间后的临时存储时间 */
    private Date begin_tempDate,end_tempDate;
    @Override
    public void initTitle() {
        setTitleMiddle("考勤评测详情");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_evaluation_details);
        // getData must run first because it sets stu_uid for the initial request, and initView
        // must run before the request because the callback writes into the bound views.
        getData();
        initView();
        getAttAppraiseDetails();
    }

    /**
     * A StudentAppraiseInfoBean supplies stu_uid; any other non-null extra is cast to
     * AppraiseGetStudentInfoBean.StudentAppraise and supplies uid. With no extra, both ids stay 0.
     */
    private void getData(){
        Serializable data = getIntent().getSerializableExtra("IntentData");
        if (data!=null){
            if (data instanceof StudentAppraiseInfoBean){
                StudentAppraiseInfoBean studentData = (StudentAppraiseInfoBean) data;
                stu_uid = studentData.stu_uid;
                class_id =  studentData.class_id;
            }else {
                AppraiseGetStudentInfoBean.StudentAppraise studentData = (AppraiseGetStudentInfoBean.StudentAppraise) data;
                stu_uid = studentData.uid;
                class_id = studentData.class_id;
            }
        }
    }

    private void initView() {
        iv_Img = (CircleImageView) findViewById(R.id.iv_Img);
        iv_select_student = (ImageView)findViewById(R.id.iv_select_student);
        iv_seach = (ImageView)findViewById(R.id.iv_seach);
        iv_seach.setOnClickListener(mUnDoubleClickListener);
        tv_student_name = (TextView)findViewById(R.id.tv_student_name);
        tv_begin_time = (TextView)findViewById(R.id.tv_begin_time);
        tv_end_time = (TextView)findViewById(R.id.tv_end_time);
        recycler_att = (RecyclerView)findViewById(R.id.recycler_att);
        rv_select_child = (RecyclerView)findViewById(R.id.rv_select_child);
        tv_daily_belate = (TextView) findViewById(R.id.tv_daily_belate);
        tv_daily_leaveearly = (TextView)findViewById(R.id.tv_daily_leaveearly);
        tv_daily_leave = (TextView) findViewById(R.id.tv_daily_leave);
        tv_dorm_belate = (TextView) findViewById(R.id.tv_dorm_belate);
        tv_dorm_leaveearly = (TextView)findViewById(R.id.tv_dorm_leaveearly);
        tv_dorm_leave = (TextView) findViewById(R.id.tv_dorm_leave);
        defaultHead = getResources().getDrawable(R.drawable.care_default_head);
        recycler_att.setHasFixedSize(true);
        recycler_att.setLayoutManager(new LinearLayoutManager(this));
        recycler_att.setItemAnimator(new MDefaultItemAnimator());
        rv_select_child.setHasFixedSize(true);
        rv_select_child.setLayoutManager(new LinearLayoutManager(this));
        rv_select_child.setItemAnimator(new MDefaultItemAnimator());
        tv_begin_time.setOnClickListener(mUnDoubleClickListener);
        tv_end_time.setOnClickListener(mUnDoubleClickListener);
        iv_select_student.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.close_page).setOnClickListener(mUnDoubleClickListener);
    }


    /**
     * Single click handler for the views registered in initView, dispatched on view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.iv_seach:
                        // Both dates must be set before searching; the query range is then read
                        // back from the labels.
                        if (begin_tempDate == null || end_tempDate == null) {
                            showMessage("请选择开始时间和截止时间");
                            break;
                        }
                        // The labels are copied before the order check, so a rejected range still
                        // leaves begin and end holding it for the next request, such as one made
                        // by picking another student.
                        begin = tv_begin_time.getText().toString().trim();
                        end = tv_end_time.getText().toString().trim();
                        // Equal dates pass: choosing the same day for both sends a request for
                        // that single day.
                        if (end_tempDate.getTime() < begin_tempDate.getTime()) {
                            showMessage("开始日期不能大于结束日期");
                        } else {
                            getAttAppraiseDetails();
                        }
                        break;
                    case R.id.iv_select_student:
                        // Opens the overlay holding rv_select_child; close_page and a row tap hide
                        // it again.
                        findViewById(R.id.layout_select_child).setVisibility(View.VISIBLE);
                        break;
                    case R.id.close_page:
                        findViewById(R.id.layout_select_child).setVisibility(View.GONE);
                        break;
                    case R.id.tv_begin_time:
                        if (null == selectTimePop) {
                            selectTimePop = HostImpl.getHostInterface(AttendanceEvaluationDetailsActivity.this).getSelectDateTime(AttendanceEvaluationDetailsActivity.this);
                        }
                        // The picker opens at the current begin date. The new begin is not checked
                        // against the end date here; the search branch enforces the order.
                        selectTimePop.SelectData(getTitleBar(), begin_tempDate, new SelectDateTime.OnComfirm() {//选择date后确定
                            @Override
                            public void comfirm(Date date) {
                                begin_tempDate = date;
                                tv_begin_time.setText(StringFormatUtil.getDateString(begin_tempDate));
                            }
                        });
                        break;
                    case R.id.tv_end_time:
                        if (null == selectTimePop) {
                            selectTimePop = HostImpl.getHostInterface(AttendanceEvaluationDetailsActivity.this).getSelectDateTime(AttendanceEvaluationDetailsActivity.this);
                        }
                        selectTimePop.SelectData(getTitleBar(), end_tempDate, new SelectDateTime.OnComfirm() {//选择date后确定
                            @Override
                            public void comfirm(Date date) {
                                // The begin date is formatted by StringFormatUtil and parsed back
                                // with yyyy-MM-dd. If either step throws, the exception is caught
                                // and the end date and label stay unchanged.
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    String s1 = StringFormatUtil.getDateString(begin_tempDate);
                                    long begin = sdf.parse(s1).getTime();
                                    System.out.println(begin);
                                        // An end earlier than that parsed begin time is rejected;
                                        // an end at exactly that time is accepted.
                                        if (date.getTime() < begin) {
                                            showMessage("请选择正确的截止时间");
                                        } else {
                                            end_tempDate = date;
                                            tv_end_time.setText(StringFormatUtil.getDateString(end_tempDate));
                                        }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            }

        };

    }

    /**
     * Shared refresh used by onCreate, search and the student picker: shows the loading indicator,
     * sends user_type, stu_uid, begin and end, and rebuilds the whole screen from the response.
     */
    private void getAttAppraiseDetails(){
        showLoad();
        AttAppraiseDetailEntity.getAttAppraiseDetails(this, BaseData.getInstance(this).getIdentity().user_type, stu_uid, begin, end, new OnNetRequestListener<AttAppraiseDetailEntity>() {
            @Override
            public void onRequest(AttAppraiseDetailEntity entity, String msg) {
                dismissLoad();
                if (entity!=null){
                    // An empty stu_list leaves the header, picker icon and student adapter as they
                    // were from the previous response.
                    if (entity.stu_list.size()!=0){
                        // The picker icon appears only for user_type 1 with at least two students;
                        // for example, a single-student list hides it.
                        if (BaseData.getInstance(AttendanceEvaluationDetailsActivity.this).getIdentity().user_type==1){
                            if (entity.stu_list.size()>1){
                                iv_select_student.setVisibility(View.VISIBLE);
                            }else {
                                iv_select_student.setVisibility(View.GONE);
                            }
                        }else {
                            iv_select_student.setVisibility(View.GONE);
                        }
                        AttAppraiseDetailEntity detailEntity = new AttAppraiseDetailEntity();
                        // Fallback used when no list entry matches entity.stu_uid; the loop keeps
                        // the last matching entry, so duplicates resolve to the later one.
                        AttAppraiseDetailEntity.Student student = detailEntity.new Student();
                        for (int i=0;i<entity.stu_list.size();i++){
                            if (entity.stu_uid == entity.stu_list.get(i).stu_uid){
                                student = entity.stu_list.get(i);
                            }
                        }
                        FileCacheForImage.DisplayImage(student.img_thumbnail,iv_Img, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
                        tv_student_name.setText(entity.stu_name);
                        // A new adapter is set instead of notifying the old one, because stu_list
                        // now points to a different list object.
                        stu_list = entity.stu_list;
                        studentAdapter = new StudentAdapter();
                        rv_select_child.setAdapter(studentAdapter);
                    }
                    // An empty date shows the prompt but leaves begin_tempDate unchanged, so a
                    // date chosen earlier still satisfies the search check.
                    if (TextUtils.isEmpty(entity.begin)){
                        tv_begin_time.setText("请选择开始时间");
                    }else {
                        try {
                            Date begin =fmt.parse(entity.begin);
                            begin_tempDate = begin;
                            tv_begin_time.setText(entity.begin);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (TextUtils.isEmpty(entity.end)){
                        tv_end_time.setText("请选择截止时间");
                    }else {
                        try {
                            Date end =fmt.parse(entity.end);
                            end_tempDate = end;
                            tv_end_time.setText(entity.end);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Counts are shown with the suffix 次; a count of 3 displays as 3次.
                    tv_daily_belate.setText(entity.daily_late+"次");
                    tv_daily_leaveearly.setText(entity.daily_early+"次");
                    tv_daily_leave.setText(entity.daily_leave+"次");
                    tv_dorm_belate.setText(entity.room_late+"次");
                    tv_dorm_leaveearly.setText(entity.room_early+"次");
                    tv_dorm_leave.setText(entity.room_leave+"次");
                    // When the course list is empty, only the section is hidden; course_list and
                    // the old adapter keep the previous student's rows.
                    if (entity.course_list.size()!=0){
                        findViewById(R.id.layout_attList).setVisibility(View.VISIBLE);
                        course_list = entity.course_list;
                        attEvaluationAdapter = new AttEvaluationAdapter();
                        recycler_att.setAdapter(attEvaluationAdapter);
                    }else {
                        findViewById(R.id.layout_attList).setVisibility(View.GONE);
                    }
                }else {
                    // A null entity hides the content area and shows the empty-state view.
                    findViewById(R.id.yet_data).setVisibility(View.GONE);
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Row in the student picker. A tap closes the overlay, makes the bound student the current one
     * and re-requests details for it.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView pic_head;
        LinearLayout linearLayout;
        AttAppraiseDetailEntity.Student entityStudent;

        public StudentViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.child_name);
            pic_head = (ImageView) itemView.findViewById(R.id.child_head);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.child_liner_layout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.layout_select_child).setVisibility(View.GONE);
                    // entityStudent is set by setContent, which onBindViewHolder calls before a
                    // row is shown, so it refers to the student currently displayed in this row.
                    stu_uid = entityStudent.stu_uid;
                    getAttAppraiseDetails();
                }
            });
        }

        public void setContent(AttAppraiseDetailEntity.Student student) {
            entityStudent = student;
            name.setText(student.stu_name);
            FileCacheForImage.DisplayImage(student.img_thumbnail,pic_head, new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
        }
    }
    /**
     * Reads stu_list on every call, so a new instance is set after each response swaps the list.
     */
    private class StudentAdapter extends RecyclerView.Adapter<StudentViewHolder> {
        @Override
        public int getItemCount() {
            return stu_list.size();
        }

        @Override
        public void onBindViewHolder(StudentViewHolder holder, int position, List<Object> payloads) {
            // Partial updates with payloads do nothing; only a full bind with no payloads
            // refreshes the row.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(StudentViewHolder holder, int position) {
            holder.setContent(stu_list.get(position));
        }

        @Override
        public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of item_base_subject_pop must be a RelativeLayout or this cast throws.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_subject_pop, parent, false);
            return new StudentViewHolder(view);
        }
    }


    /**
     * Row for one course in the attendance list.
     */
    public class AttEvaluationViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_subject,tv_alreadyclass,tv_total_hours,tv_be_late,tv_leave;
        private ImageView att_type;

        public AttEvaluationViewHolder(View itemView) {
            super(itemView);
            tv_subject = (TextView)itemView.findViewById(R.id.tv_subject);
            tv_alreadyclass = (TextView)itemView.findViewById(R.id.tv_alreadyclass);
            tv_total_hours = (TextView)itemView.findViewById(R.id.tv_total_hours);
            tv_be_late = (TextView)itemView.findViewById(R.id.tv_be_late);
            tv_leave = (TextView)itemView.findViewById(R.id.tv_leave);
            att_type = (ImageView)itemView.findViewById(R.id.att_type);
        }
        public void setContent(AttAppraiseDetailEntity.AttAppraiseCourse course) {
            tv_subject.setText(course.name);
            tv_alreadyclass.setText(String.valueOf(course.have_done));//已上课
            // Together with tv_alreadyclass this reads as done over total; have_done 3 and all 10
            // display as 3 and /10.
            tv_total_hours.setText("/"+course.all+"");//总课程
            tv_be_late.setText(course.late  + "次");//迟到
            tv_leave.setText(course.leave+"次");//请假
            // course_enum 0 selects the changgui icon; any other value selects zouban.
            if (course.course_enum == 0){
                att_type.setImageDrawable(getResources().getDrawable(R.drawable.changgui));
            }else {
                att_type.setImageDrawable(getResources().getDrawable(R.drawable.zouban));
            }
        }
    }
    private class AttEvaluationAdapter extends RecyclerView.Adapter<AttEvaluationViewHolder> {
        @Override
        public int getItemCount() {
            return course_list.size();
        }

        @Override
        public void onBindViewHolder(AttEvaluationViewHolder holder, int position, List<Object> payloads) {
            // As in StudentAdapter, binds with payloads leave the row untouched.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(AttEvaluationViewHolder holder, int position) {
            holder.setContent(course_list.get(position));
        }

        @Override
        public AttEvaluationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of this row layout must be a LinearLayout or this cast throws.
            LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_attendance_evaluation_details_listitem, parent, false);
            return new AttEvaluationViewHolder(view);
        }
    }
}
