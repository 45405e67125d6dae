/*
 * Shows the attendance detail for one classroom session. The entry passed in the "IntentData"
 * extra selects what to request, and every onResume reloads the detail from the network into
 * mEntity. The loaded entity fills the header and four tab counters. The radio group then picks
 * which of the four student lists (absent, late, leave, normal) is copied into itemDatas, the one
 * list the adapter reads. Each row opens the student's attendance record, the remark editor (whose
 * result is written back by position in onActivityResult) or a call dialog. Tab changes and the
 * search label do nothing until mEntity has been set.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingWritMassageActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveNewAttendanceDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckDetailEntiy;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * Registers itself in initView as the radio group's listener, so every tab change comes back to
 * onCheckedChanged here.
 */
public class ClassroomDetailActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView mSearch_text_label;
    private TextView mTv_course_time;
    private ImageView mIv_label;
    private TextView mTv_subject;
    private TextView mTv_teacher;
    private TextView mTv_sign_in;
    private View mData_layout;
    private TextView mBanner_radio_absent;
    private TextView mBanner_radio_late;
    private TextView mBanner_radio_leave;
    private TextView mBanner_radio_normal;
    private RadioButton rb_leave;
    private RadioButton rb_absent;
    private RadioButton rb_late;
    private RadioButton rb_normal;
    private TextView mClasscheck_attendance_count;
    private TextView mClasscheck_attendance_time;
    private TextView mClasscheck_detail_nodata;
    private RecyclerView mClasscheck_detail_recycle;
    private RadioGroup mBanner_radio_group;
    /**
     * Created once in initView; it reads only itemDatas and mEntity, so notifyData is what changes
     * what it shows.
     */
    private ClassroomDeatailAdapter mAdapter;
    /**
     * One list object for the whole life of the page. notifyData refills it in place, so adapter
     * positions and editPosition always index the list of the selected tab.
     */
    private List<AttMoveStudent> itemDatas;
    /**
     * Built on the first tap of a call icon and reused for every later tap.
     */
    private AttMoveNewAttendanceDialog attDialog;
    /**
     * The entry handed over by the previous page. It is sent with each detail request, gives the
     * fallback title, and supplies the date passed on row clicks.
     */
    private ClassCheckHomepageEntity requestEntity;
    /**
     * The last successfully loaded detail. It stays null until the first load succeeds, and a
     * failed reload keeps the previous value.
     */
    private ClassCheckDetailEntiy mEntity;
    /**
     * Request code for the remark editor, matched in onActivityResult.
     */
    private static final int EDIT_REMARK =43681;
    /**
     * Index in itemDatas of the row whose note icon was tapped last, read back when the editor
     * returns.
     */
    private int editPosition;

    @Override
    public void initTitle() {
        setDefaultBack();
        // When there is no entry or its classroom name is empty, a fixed title is used. setData
        // later replaces the title with the loaded entity's title either way.
        if (requestEntity != null && !TextUtils.isEmpty(requestEntity.classroom_name)) {
            setTitleMiddle(requestEntity.classroom_name);
        } else {
            setTitleMiddle("教室详情");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the entry before any view work, so requestEntity is already set when the first
        // load in onResume sends it.
        getIntentData();
        setContentView(R.layout.activity_classcheck_detail);
        initView();
        // Created here, so it exists before onResume starts the first load whose callback fills it
        // through notifyData.
        itemDatas = new ArrayList<>();
    }

    /**
     * 获取到父界面传来的bean
     */
    private void getIntentData() {
        requestEntity = (ClassCheckHomepageEntity) getIntent().getSerializableExtra("IntentData");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, not only the first. Coming back from the record page or the
        // remark editor therefore refreshes the counts and lists from the server.
        initData();
    }

    private void initData() {
        // The loading indicator is dismissed first thing in the callback, on success and on
        // failure alike.
        showLoad();
        ClassCheckDetailEntiy.getClassCheckDetail(this, requestEntity, new OnNetRequestListener<ClassCheckDetailEntiy>() {
            @Override
            public void onRequest(ClassCheckDetailEntiy entity, String msg) {
                dismissLoad();
                // The data layout is shown even on failure. A non-empty msg means failure: the
                // message and the empty view are shown, and mEntity and the list keep their
                // earlier contents.
                mData_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(msg)) {
                    showMessage(msg);
                    mClasscheck_detail_nodata.setVisibility(View.VISIBLE);
                    return;
                }
                mEntity = entity;
                setData(entity);
                // The list of the checked tab is shown and the tab colours are repainted to match
                // it. With no tab checked the absent list is shown, matching setData.
                int checkedId = mBanner_radio_group.getCheckedRadioButtonId();
                if (checkedId == View.NO_ID) {
                    notifyData(mEntity.absent_list);
                } else {
                    onCheckedChanged(mBanner_radio_group, checkedId);
                }
            }
        });
    }

    /**
     * 将获取到的数据展示在页面上
     *
     * @param entiy
     */
    private void setData(ClassCheckDetailEntiy entiy) {
        // Fills the header from the loaded entity.
        mTv_course_time.setText(entiy.att_name);
        setTitleMiddle(entiy.title);
        // A select_type of 1 picks one label image and any other value picks the other. The same
        // 1-or-else split chooses code 8 or 4 in the search, record and remark intents.
        if (entiy.select_type == 1) {
            mIv_label.setImageResource(R.drawable.lab_normal);//标签 轮转或只针对教室的显示图片状态 有两种
        } else {
            mIv_label.setImageResource(R.drawable.lab_zouban);//标签
        }
        mTv_subject.setText(getResources().getString(R.string.subject_name, entiy.subject_name));
        mTv_teacher.setText(getResources().getString(R.string.teacher_name, entiy.teacher_name));//老师姓名
        // Only a sign_type of exactly 1 counts as signed in; 0 or any other value shows the
        // unsigned text, icon and grey colour.
        if (entiy.sign_type == 1) {
            mTv_sign_in.setText("已签到");
            mTv_sign_in.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.signed_in), null, null, null);
            mTv_sign_in.setTextColor(getResources().getColor(R.color.color_sign_in));
        } else {
            mTv_sign_in.setText("未签到");
            mTv_sign_in.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.no_sign), null, null, null);
            mTv_sign_in.setTextColor(getResources().getColor(R.color.common_text_grey_color));
        }
        mClasscheck_attendance_time.setText(getResources().getString(R.string.summaryTime, entiy.att_time));
        mClasscheck_attendance_count.setText(getResources().getString(R.string.summaryCount, entiy.should_count));//应扫

        // The counters show list sizes, so all four lists must be non-null. For example, an
        // absent_list of 3 students puts 3, formatted through integer_str, on the absent counter.
        mBanner_radio_absent.setText(getResources().getString(R.string.integer_str, entiy.absent_list.size()));
        mBanner_radio_late.setText(getResources().getString(R.string.integer_str, entiy.late_list.size()));
        mBanner_radio_leave.setText(getResources().getString(R.string.integer_str, entiy.leave_list.size()));
        mBanner_radio_normal.setText(getResources().getString(R.string.integer_str, entiy.normal_list.size()));

        // Paints the absent tab as the highlighted one, matching the absent list shown when no tab
        // is checked. The other tabs are not reset here; onCheckedChanged repaints all eight views
        // when a tab is checked.
        rb_absent.setTextColor(getResources().getColor(R.color.white));
        mBanner_radio_absent.setTextColor(getResources().getColor(R.color.white));
    }

    private void initView() {
        mSearch_text_label = (TextView) findViewById(R.id.search_text_label);
        mTv_course_time = (TextView) findViewById(R.id.tv_course_time);
        mIv_label = (ImageView) findViewById(R.id.iv_label);
        mTv_subject = (TextView) findViewById(R.id.tv_subject);
        mTv_teacher = (TextView) findViewById(R.id.tv_teacher);
        mTv_sign_in = (TextView) findViewById(R.id.tv_sign_in);
        mData_layout = findViewById(R.id.data_layout);
        mBanner_radio_absent = (TextView) findViewById(R.id.banner_number_absent);
        mBanner_radio_late = (TextView) findViewById(R.id.banner_number_late);
        mBanner_radio_leave = (TextView) findViewById(R.id.banner_number_leave);
        mBanner_radio_normal = (TextView) findViewById(R.id.banner_number_normal);
        rb_leave = (RadioButton) findViewById(R.id.banner_radio_leave);
        rb_absent = (RadioButton) findViewById(R.id.banner_radio_absent);
        rb_late = (RadioButton) findViewById(R.id.banner_radio_late);
        rb_normal = (RadioButton) findViewById(R.id.banner_radio_normal);
        mClasscheck_attendance_count = (TextView) findViewById(R.id.classcheck_attendance_count);
        mClasscheck_attendance_time = (TextView) findViewById(R.id.classcheck_attendance_time);
        mClasscheck_detail_nodata = (TextView) findViewById(R.id.classcheck_detail_nodata);
        mClasscheck_detail_recycle = (RecyclerView) findViewById(R.id.classcheck_detail_recycle);
        mBanner_radio_group = (RadioGroup) findViewById(R.id.banner_radio_group);
        // Tab changes arrive at onCheckedChanged from here on, but it ignores them until mEntity
        // is loaded.
        mBanner_radio_group.setOnCheckedChangeListener(this);

        // mUnDoubleClickListener is not declared in this class, so it comes from
        // BaseTitleActivity.
        mSearch_text_label.setOnClickListener(mUnDoubleClickListener);
        mClasscheck_detail_recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Changing the rows never resizes the RecyclerView itself, so refreshes skip a relayout of
        // the list.
        mClasscheck_detail_recycle.setHasFixedSize(true);
        mAdapter = new ClassroomDeatailAdapter();
        mClasscheck_detail_recycle.setAdapter(mAdapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Before the first successful load there is no list to show. The group still marks the tap
        // as checked, and the callback in initData replays it once data arrives.
        if (mEntity == null) {
            return;
        }
        // Each case sets the chosen tab's counter and button to white, sets the other three of
        // each to the label colour, then loads that tab's list. For example, checking late makes
        // mBanner_radio_late and rb_late white and shows late_list.
        switch (checkedId) {
            case R.id.banner_radio_absent:

                mBanner_radio_absent.setTextColor(getResources().getColor(R.color.white));
                mBanner_radio_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));

                rb_absent.setTextColor(getResources().getColor(R.color.white));
                rb_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                notifyData(mEntity.absent_list);
                break;
            case R.id.banner_radio_late:
                mBanner_radio_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_late.setTextColor(getResources().getColor(R.color.white));

                rb_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_late.setTextColor(getResources().getColor(R.color.white));
                notifyData(mEntity.late_list);
                break;
            case R.id.banner_radio_leave:
                mBanner_radio_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_leave.setTextColor(getResources().getColor(R.color.white));
                mBanner_radio_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));

                rb_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_normal.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_leave.setTextColor(getResources().getColor(R.color.white));
                rb_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                notifyData(mEntity.leave_list);
                break;
            case R.id.banner_radio_normal:
                mBanner_radio_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_normal.setTextColor(getResources().getColor(R.color.white));
                mBanner_radio_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                mBanner_radio_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));

                rb_absent.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_normal.setTextColor(getResources().getColor(R.color.white));
                rb_leave.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                rb_late.setTextColor(getResources().getColor(R.color.attendance_admin_label_text_color));
                notifyData(mEntity.normal_list);
                break;
            // Ids other than the four tabs change neither the colours nor the list.
            default:
                break;
        }
    }

    /**
     * 根据不同的状态显示不同的内容
     * @param list
     */
    private void notifyData(List<AttMoveStudent> list) {
        // Copies into the shared list instead of swapping the reference, so the adapter and
        // editPosition keep pointing at the same object. The list passed must be non-null, because
        // addAll throws on null.
        itemDatas.clear();
        itemDatas.addAll(list);
        // A full refresh; getItemCount, which runs as part of it, also shows or hides the empty
        // view.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Builds a new listener on every call; this activity keeps no reference to it.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_text_label:
                        Intent intent = new Intent(ClassroomDetailActivity.this, ClassroomStudentSearchActivity.class);
                        // The intent is built before the null check. When mEntity is null the
                        // break skips startActivity, so the tap does nothing.
                        AttendanceBaseIntentData data=null;
                        if (mEntity == null) {
                            break;
                        }
                        // A select_type of 1 sends code 8 and anything else sends 4, the same
                        // mapping the row clicks use.
                        if (mEntity.select_type == 1) {
                            data = new AttendanceBaseIntentData(8);

                        } else {
                            data = new AttendanceBaseIntentData(4);
                        }
                        intent.putExtra("IntentData",data);
                        startActivity(intent);
                        break;
                }
            }
        };
    }
    //点击打电话显示的dialog
    private void showAttDialog(AttMoveStudent student) {
        // A null student is ignored.
        if (student == null) {
            return;
        }
        if (attDialog == null) {
            // The dialog takes select_type from mEntity at its first creation and keeps it for
            // every later showing.
            attDialog = new AttMoveNewAttendanceDialog(this, mEntity.select_type);
        }
        // Only the student's own list is passed, and a new call replaces what the reused dialog
        // shows.
        attDialog.showDialog(student.list);
    }

    /**
     * 更新处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or one that returns no Intent leaves the list as it is.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case EDIT_REMARK:
                AttMovingIntentData attMovingIntentData = (AttMovingIntentData) data.getSerializableExtra("IntentData");
                // Bounds guard: editPosition may point past the end if the list is now shorter.
                // For example, editPosition 5 with 3 items writes nothing.
                if (editPosition >= itemDatas.size())
                    break;
                // Updates the remark locally so the row shows it at once. The reload started by
                // the following onResume later replaces the list with server data.
                itemDatas.get(editPosition).remark = attMovingIntentData.getRemark();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Binds the rows of itemDatas. Layout and click targets depend on mEntity.select_type, so it
     * assumes mEntity is loaded whenever there are rows.
     */
    public class ClassroomDeatailAdapter extends RecyclerView.Adapter<ClassroomDetailViewHolder> {

        @NonNull
        @Override
        public ClassroomDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so RecyclerView can add and recycle the
            // row itself.
            return new ClassroomDetailViewHolder(LayoutInflater.from(ClassroomDetailActivity.this).inflate(R.layout.item_classroom_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ClassroomDetailViewHolder holder, final int position) {
            // position indexes the shared itemDatas, so the row always shows the tab chosen last.
            final AttMoveStudent attMoveStudent = itemDatas.get(position);
            // A select_type of 1 hides the class name, and the remark shows only when it is
            // non-empty.
            if (mEntity.select_type == 1) {
                //如果是非转班级
                holder.mTv_student_class.setVisibility(View.GONE);
                if (TextUtils.isEmpty(attMoveStudent.remark)) {
                    holder.mTv_student_name.setText(attMoveStudent.name);
                    holder.mTv_remark.setVisibility(View.GONE);
                } else {
                    holder.mTv_remark.setVisibility(View.VISIBLE);
                    holder.mTv_remark.setText(attMoveStudent.remark);
                    holder.mTv_student_name.setText(attMoveStudent.name);
                }

            } else {
                //判断是转班级  显示班级名字
                holder.mTv_student_class.setVisibility(View.VISIBLE);
                holder.mTv_student_name.setText(attMoveStudent.name);
                holder.mTv_remark.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(attMoveStudent.remark)) {
                    holder.mTv_remark.setVisibility(View.GONE);
                } else {
                    holder.mTv_remark.setText(attMoveStudent.remark);
                }
                holder.mTv_student_class.setText(attMoveStudent.class_names);//班级名字
            }
            /**
             * 点击跳转到考勤记录页面 并且显示考请假
             */
            holder.mRl_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the student's attendance record with code 8 or 4 and a second value of
                    // 0, passing the student's name and uid.
                    Intent intent = new Intent(ClassroomDetailActivity.this, MovingAttendanceParentAdminActivity.class);
                    AttendacneStuIntentData data = null;
                    if (mEntity.select_type == 1) {
                        data = new AttendacneStuIntentData(8, 0);
                    } else {
                        data = new AttendacneStuIntentData(4, 0);
                    }
                    intent.putExtra("student_name", attMoveStudent.name);
                    intent.putExtra("IntentData", data);

                    intent.putExtra("student_ids", attMoveStudent.student_uid);
                    MovingSelectDate date = new MovingSelectDate();
                    // The date comes from the entry that opened this page, so requestEntity must
                    // be non-null here.
                    date.mDate = requestEntity.mDate;
                    intent.putExtra("Move", date);
                    startActivity(intent);

                }
            });
            holder.mIv_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before the editor starts, so onActivityResult knows which row to
                    // update.
                    editPosition = position;
                    Intent intent = new Intent(ClassroomDetailActivity.this, MovingWritMassageActivity.class);
                    AttendacneStuIntentData data = null;
                    if (mEntity.select_type == 1) {
                        data = new AttendacneStuIntentData(8, attMoveStudent.id);
                    } else {
                        data = new AttendacneStuIntentData(4, attMoveStudent.id);
                    }
                    intent.putExtra("IntentData", data);
                    // The current remark goes in as the editor's starting text, and the editor is
                    // given the student's id under code 8 or 4.
                    intent.putExtra("writ_data", attMoveStudent.remark);
                    startActivityForResult(intent, EDIT_REMARK);
                }
            });
            holder.mIv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null student is ignored inside showAttDialog.
                    showAttDialog(attMoveStudent);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Shows the empty view whenever RecyclerView asks for the count while the list is
            // empty (or null, as ListUtil is given it), and hides it otherwise. This is what keeps
            // that view in step with each notifyDataSetChanged.
            if(ListUtil.isEmpty(itemDatas)){
                mClasscheck_detail_nodata.setVisibility(View.VISIBLE);
            }else {
                mClasscheck_detail_nodata.setVisibility(View.GONE);
            }
            return itemDatas.size();
        }
    }


    /**
     * Looks up the row's views once per inflated item, so onBindViewHolder only sets text,
     * visibility and listeners.
     */
    public class ClassroomDetailViewHolder extends RecyclerView.ViewHolder {


        /**
         * The whole name area; a tap on it opens the student's attendance record.
         */
        private final RelativeLayout mRl_name;
        private TextView mTv_student_name;
        private ImageView mIv_note;
        private ImageView mIv_call;
        private TextView mTv_student_class;
        private TextView mTv_remark;

        public ClassroomDetailViewHolder(View itemView) {
            super(itemView);
            mTv_student_name = (TextView) itemView.findViewById(R.id.tv_student_name);
            mIv_note = (ImageView) itemView.findViewById(R.id.iv_note);
            mIv_call = (ImageView) itemView.findViewById(R.id.iv_call);
            mTv_student_class = (TextView) itemView.findViewById(R.id.tv_student_class);
            mTv_remark = (TextView) itemView.findViewById(R.id.tv_remark);
            mRl_name = (RelativeLayout) itemView.findViewById(R.id.rl_name);
        }
    }
}
