/*
 * Shows the results of one manual attendance check, either as a school-wide summary broken down by
 * grade and class or as the student list for one class or dorm room. onCreate picks the request
 * from the launch extras (statistics data, a push entity, or a report id), records it in
 * mLastRequestParam and starts it; onRequestObject then fills the header and builds
 * per-result-type row lists according to result_flag. The radio group selects which result type
 * (absent, leave, late or normal) the RecyclerView shows, and grade rows can be expanded into
 * class rows whose lists are cached per type and grade. A local broadcast re-runs the last request
 * so the screen reloads after an edit elsewhere.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendanceSearchActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStatisticsIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualListActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.ManualAttRequestUtils;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttClass;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.ManualAttHomeResult;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.select.ManualSelectAttendanceActivity;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.inf.onRequestObjectListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Implements the radio listener to switch result type, the bottom-dialog listener for the title
 * menu, and the request listener that receives every statistics or details result this screen asks
 * for.
 */
public class AttendanceManualStatisticsActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener, OperateDialog.OnOperateListener, onRequestObjectListener<ManualAttHomeResult> {
    /**
     * Action string for the local broadcast that makes any open instance of this screen reload;
     * only noticeStatisticsUpdate sends it and only the receiver built in onCreate listens for it.
     */
    private static final String ACTION_UPDATE_MANUAL_ATT_STATISTICS = "action.update_manual_att_statistics";
    /**
     * Holds either an Integer report id or an AttendanceManualStatisticsIntentData, whichever was
     * last requested; the reload receiver and the filter menu both branch on its runtime type, and
     * null means there is nothing to reload.
     */
    private Object mLastRequestParam = null;

    /**
     * Identity used for the report-id request and copied into filter, class drill-down and student
     * requests; it is set on every path through onCreate before any request is made.
     */
    private IdentityBean mIdentity;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver mUpdateBroadReceiver = null;

    /**
     * Lets other screens ask every open instance of this screen to re-run its last request, so
     * counts and lists refresh without reopening it.
     */
    public static void noticeStatisticsUpdate(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_MANUAL_ATT_STATISTICS));
    }

    /**
     * Non-null only when the screen was opened from a push; it is also forwarded to the search
     * screen.
     */
    private PushInfoEntity mPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initLayout must run before anything else below because checkAttResult and the request
        // callbacks use the views and the adapter it creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_statistics);
        /*查看前一个页面过来的数据*/
        initLayout();
        // Three launch modes are checked in order: statistics data from a previous screen, then a
        // push entity, then a plain report id.
        AttendanceManualStatisticsIntentData intentData = (AttendanceManualStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null) {
            mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            if (mPush == null) {
                mIdentity = BaseData.getInstance(this).getIdentity();
                int reportId = getIntent().getIntExtra("reportid", 0);
                // A report id of 0 is the only case that shows the right title image, which is the
                // entry to the operate dialog in onClickRight.
                if (reportId == 0) {
                    setTitleRightImage(R.drawable.top_bar);
                }
                // The Integer is stored so that a later broadcast takes the report-id branch of
                // the reload receiver.
                mLastRequestParam = reportId;
                getManualResult(reportId);
            } else {
                mIdentity = new IdentityBean(mPush);
                /*来自推送，把推送信息封装成统计请求参数*/
                AttendanceManualStatisticsIntentData data = new AttendanceManualStatisticsIntentData();
                data.attTypeId = mPush.originalID_i;
                data.class_id = mPush.classID;
                data.user_type = mPush.identityType;
                data.user_schoolid = mPush.schoolID;
                mLastRequestParam = data;
                getManualResult(data);

                // Preselecting the radio happens before any result arrives, so onCheckedChanged
                // only updates the number highlights now; the list is built later from whichever
                // radio is checked when onRequestObject runs.
                checkAttResult(data.attendance_result);
            }
        } else {
            // A screen opened with statistics data gets a different middle title than the one set
            // in initTitle.
            setTitleMiddle("考勤统计");
            mIdentity = BaseData.getInstance(this).getIdentity();
            mLastRequestParam = intentData;
            getManualResult(intentData);

            checkAttResult(intentData.attendance_result);
        }

        // Re-runs the stored request with the overload that matches its type, so a reload repeats
        // the same query that built the current screen.
        mUpdateBroadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_UPDATE_MANUAL_ATT_STATISTICS.equals(intent.getAction())) {
                    if (mLastRequestParam == null)
                        return;
                    if (mLastRequestParam instanceof Integer) {
                        getManualResult((Integer) mLastRequestParam);
                    } else if (mLastRequestParam instanceof AttendanceManualStatisticsIntentData) {
                        getManualResult((AttendanceManualStatisticsIntentData) mLastRequestParam);
                    }
                }
            }
        };
        // Local broadcasts stay inside this app process, and the matching unregister happens in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateBroadReceiver, new IntentFilter(ACTION_UPDATE_MANUAL_ATT_STATISTICS));
    }

    /**
     * Maps an attendance result value to its radio button, using the same order as
     * getSelectRadioResultType: 4 to radio 1, 3 to radio 2, 1 to radio 3, and any other value to
     * radio 4.
     */
    private void checkAttResult(int attendance_result) {
        switch (attendance_result) {
            case 4:
                mRadioGroup.check(R.id.banner_radio_1);
                break;
            case 3:
                mRadioGroup.check(R.id.banner_radio_2);
                break;
            case 1:
                mRadioGroup.check(R.id.banner_radio_3);
                break;
            default:
                mRadioGroup.check(R.id.banner_radio_4);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before the receiver was created.
        if (mUpdateBroadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateBroadReceiver);
        }
        super.onDestroy();
    }

    private View mAttSearch;
    private Button mModifyBtn;
    private TextView mAttendanceTypeName, mAttContent1, mAttContent2, mAttContent3, mAttContent4, mAttContent5, mAttRemark;
    private RadioGroup mRadioGroup;
    private TextView mNumText1, mNumText2, mNumText3, mNumText4;

    /**
     * resultlayout holds the header and list and allnodata replaces both when the server reports
     * no result; onRequestObject toggles them.
     */
    private View resultlayout, allnodata;

    /**
     * Default head image, loaded once and reused for every student row whose image is empty or
     * still downloading.
     */
    private Drawable mHead;

    private void initLayout() {
        resultlayout = findViewById(R.id.result_attendance_layout);
        allnodata = findViewById(R.id.result_attendance_nodata);

        // Both the search label and the modify button share the double-click guarded listener,
        // which dispatches on view id in getUnDoubleClickListener.
        mHead = getResources().getDrawable(R.drawable.growth_default_head);
        mAttSearch = findViewById(R.id.search_text_label);
        mAttSearch.setOnClickListener(mUnDoubleClickListener);
        mAttendanceTypeName = (TextView) findViewById(R.id.attendance_type_name);
        mModifyBtn = (Button) findViewById(R.id.summary_modify);
        mModifyBtn.setOnClickListener(mUnDoubleClickListener);
        mAttContent1 = (TextView) findViewById(R.id.summary_attendance_content_1);
        mAttContent2 = (TextView) findViewById(R.id.summary_attendance_content_2);
        mAttContent3 = (TextView) findViewById(R.id.summary_attendance_content_3);
        mAttContent4 = (TextView) findViewById(R.id.summary_attendance_content_4);
        mAttContent5 = (TextView) findViewById(R.id.summary_attendance_content_5);
        mAttRemark = (TextView) findViewById(R.id.summary_attendance_remark);

        mRadioGroup = (RadioGroup) findViewById(R.id.banner_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mNumText1 = (TextView) findViewById(R.id.banner_number_1);
        mNumText2 = (TextView) findViewById(R.id.banner_number_2);
        mNumText3 = (TextView) findViewById(R.id.banner_number_3);
        mNumText4 = (TextView) findViewById(R.id.banner_number_4);

        // Syncs the number highlights with whatever radio the layout checks by default, before any
        // result or preset selection arrives.
        updateNumSelected(mRadioGroup.getCheckedRadioButtonId());

        listnodata = findViewById(R.id.attendance_nodata);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.attendance_recycle);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // View types 0, 1 and 2 are the grade, class and student row levels returned by
        // getItemViewType; each pool keeps up to 10 spare views.
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(0, 10);
        pool.setMaxRecycledViews(1, 10);
        pool.setMaxRecycledViews(2, 10);
        // The RecyclerView's own size is treated as fixed, so row inserts and removals from
        // expanding or collapsing grades do not trigger a relayout of the view itself.
        recyclerView.setHasFixedSize(true);

        mAdapter = new ManualAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("手动考勤");
    }

    private OperateDialog mOperate;

    /**
     * The dialog is built lazily on first use and then reused; its three entries map to positions
     * 0 to 2 in OnClick.
     */
    @Override
    public void onClickRight() {
        if (mOperate == null) {
            mOperate = mHostInterface.getBottomOperateDialog(this, new String[]{"新建考勤", "我发布的", "筛选结果"});
            mOperate.setOnClickListener(this);
        }
        mOperate.show(this);
    }

    /**
     * Request code that ties the filter screen's result back to onActivityResult.
     */
    private final static int CODE_FILTER = 0x04;

    /**
     * Position 2 opens the filter screen and, when the current request is statistics data rather
     * than a report id, passes it along so the filter can start from the current query.
     */
    @Override
    public void OnClick(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, ManualSelectAttendanceActivity.class));
                break;
            case 1:
                startActivity(new Intent(this, AttendanceManualListActivity.class));
                break;
            case 2:
                Intent intent = new Intent(this, ManualSelectActivity.class);
                if (mLastRequestParam instanceof AttendanceManualStatisticsIntentData) {
                    intent.putExtra("IntentData", (AttendanceManualStatisticsIntentData) mLastRequestParam);
                }
                startActivityForResult(intent, CODE_FILTER);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the filter screen with non-null statistics data is used; anything
        // else keeps the current results.
        if (requestCode == CODE_FILTER && resultCode == RESULT_OK) {
            if (data != null) {
                AttendanceManualStatisticsIntentData intentData = (AttendanceManualStatisticsIntentData) data.getSerializableExtra("IntentData");
                if (intentData != null) {
                    // The returned filter lacks the caller's identity, so user type and school id
                    // are filled from mIdentity before it becomes the new request to reload on
                    // broadcast.
                    intentData.user_type = mIdentity.user_type;
                    intentData.user_schoolid = mIdentity.school_id;
                    this.mLastRequestParam = intentData;
                    getManualResult(intentData);

                    // The title change marks that the list now shows filtered results.
                    setTitleMiddle("手动考勤（筛选）");
                }
            }
        }
    }

    /**
     * Highlights follow every radio change, but the list is only rebuilt once a result exists,
     * because the per-type lists are empty until then.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        updateNumSelected(checkedId);
        if (mAttResult == null)
            return;
        notifyResultTypeChange(getSelectRadioResultType(checkedId));
    }

    /**
     * Exactly one of the four number labels is marked selected, matching the checked radio; an
     * unknown id leaves the highlights unchanged.
     */
    private void updateNumSelected(int checkedId) {
        switch (checkedId) {
            case R.id.banner_radio_1:
                mNumText1.setSelected(true);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_2:
                mNumText1.setSelected(false);
                mNumText2.setSelected(true);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_3:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(true);
                mNumText4.setSelected(false);
                break;
            case R.id.banner_radio_4:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the checked radio directly, so adapter code and the cache lookups always use the type
     * the user currently sees.
     */
    private int getSelectRadioResultType() {
        return getSelectRadioResultType(mRadioGroup.getCheckedRadioButtonId());
    }

    /**
     * Inverse of checkAttResult: radio 1 gives 4, radio 2 gives 3, radio 3 gives 1, and radio 4 or
     * no selection gives 0.
     */
    private int getSelectRadioResultType(int checkedId) {
        switch (checkedId) {
            case R.id.banner_radio_1:
                return 4;
            case R.id.banner_radio_2:
                return 3;
            case R.id.banner_radio_3:
                return 1;
            default:
                return 0;
        }
    }

    /*按考勤结果类型重建列表，已展开的年级带上其班级*/
    private void notifyResultTypeChange(int resultType) {
        // The old count is read before clearing so the change notification can compare the row
        // counts before and after the rebuild.
        int oldCount = mAdapter.getItemCount();
        if (!ListUtil.isEmpty(recyclerList)) {
            recyclerList.clear();
        }
        // Top-level rows for this type come from listSparseArray; a type with no entry leaves the
        // list empty and shows the empty view.
        List<ManualItemData> typeList = listSparseArray.get(resultType, null);
        if (typeList != null) {
            for (ManualItemData data : typeList) {
                recyclerList.add(data);
                // Every grade row is followed by its class rows for the selected type, so all
                // grades start expanded; for a student row getLevel2List finds no grade and
                // returns an empty list, which adds nothing.
                List<ManualItemData> level2List = getLevel2List(getSelectRadioResultType(), data);
                if (level2List != null && level2List.size() > 0) {
                    recyclerList.addAll(level2List);
                }
            }
        }
        int newCount = mAdapter.getItemCount();
        RecyclerUtil.notifyItemChanged(mAdapter, oldCount, newCount);
        // The empty view tracks the new row count, so switching to a type with no rows shows it
        // and switching back hides it.
        listnodata.setVisibility(newCount > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Last successful result; click handlers read its attendance id and create time, and
     * onCheckedChanged checks it to know whether any lists exist.
     */
    private ManualAttHomeResult mAttResult;

    /**
     * Decides whether the modify button or the read-only remark is shown; any flag other than 1 or
     * 2 hides both.
     */
    private void updateModifyFlag(ManualAttHomeResult result) {
        //1表示可修改
        if (result.update_flag == 1) {
            mModifyBtn.setVisibility(View.VISIBLE);
            mAttRemark.setVisibility(View.GONE);
        } else {
            mModifyBtn.setVisibility(View.GONE);
            //2表示不可修改，显示提示
            mAttRemark.setVisibility(result.update_flag == 2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Radio numbers are filled in radio order: absent, leave, late, normal, matching the mapping
     * in getSelectRadioResultType.
     */
    private void updateShowNumber(ManualAttHomeResult result) {
        mNumText1.setText(String.valueOf(result.absent_count));
        mNumText2.setText(String.valueOf(result.leave_count));
        mNumText3.setText(String.valueOf(result.late_count));
        mNumText4.setText(String.valueOf(result.normal_count));
    }

    /**
     * Handles result_flag 2, where the result is a student list for one class or dorm room; the
     * header describes that group and the list holds only student rows.
     */
    private void updateListResult(ManualAttHomeResult result) {
        if (result == null)
            return;
        updateModifyFlag(result);
        updateShowNumber(result);

        mAttendanceTypeName.setText(result.manual_attendance_name);
        // An empty report name falls back to the no-name string instead of formatting an empty
        // value.
        if (TextUtils.isEmpty(result.att_name)) {
            mAttContent1.setText(getString(R.string.att_manual_report_name_no));
        } else {
            mAttContent1.setText(getString(R.string.att_manual_report_name, result.att_name));
        }
        mAttContent2.setText(getString(R.string.att_manual_last_put_time, StringFormatUtil.getDateTimeString(result.create_time)));

        /*班级或寝室名称文字格式*/
        int shouldStringID = result.target == 2 ? R.string.att_manual_class_name : R.string.att_manual_dorm_name;
        String className = "";
        // The group label is taken from the first student; with no students it stays empty. For a
        // teaching class the label is grade name + class name + "班", plus the class remark in
        // parentheses when present, e.g. remark "A" appends "(A)"; for a dorm it is dorm name, "-"
        // and room name.
        if (result.student_list.size() > 0) {
            MAttStudent student = result.student_list.get(0);
            if (result.target == 2) {
                className = "" + student.grade_name;
                className += student.class_name;
                className += "班";

                if (!TextUtils.isEmpty(student.class_remark)) {
                    className += "(";
                    className += student.class_remark;
                    className += ")";
                }
            } else {
                className = "" + student.dorm_name;
                className += "-";
                className += student.room_name;
            }
        }
        mAttContent3.setText(getString(shouldStringID, className));
        mAttContent4.setText(getString(R.string.att_manual_teacher_name, result.creator_name));
        mAttContent5.setVisibility(View.VISIBLE);
        mAttContent5.setText(getString(R.string.att_manual_should_stu_count, result.should_count));


        // Students are grouped into one list per attendance_result value, each as a level 2 row,
        // so switching radios only swaps which list is shown.
        listSparseArray.clear();
        for (MAttStudent student : result.student_list) {
            List<ManualItemData> list = listSparseArray.get(student.attendance_result, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(student.attendance_result, list);
            }
            list.add(new ManualItemData(2, student));
        }


        // Builds the visible list for the radio that is currently checked, which may have been
        // preset by checkAttResult.
        notifyResultTypeChange(getSelectRadioResultType());
    }

    /**
     * Handles result_flag 1, a summary across grades: the header shows class or dorm counts and
     * the list holds grade rows that expand into class rows.
     */
    private void updateStatisticsResult(ManualAttHomeResult result) {
        if (result == null)
            return;
        updateModifyFlag(result);
        updateShowNumber(result);

        mAttendanceTypeName.setText(result.manual_attendance_name);
        mAttContent1.setText(getString(R.string.att_manual_last_put_time, StringFormatUtil.getDateTimeString(result.create_time)));
        //target:2教学班,否则寝室
        int shouldStringId = result.target == 2 ? R.string.att_manual_should_class_count : R.string.att_manual_should_dorm_count;
        mAttContent2.setText(getString(shouldStringId, result.should_class_count));
        int factStringId = result.target == 2 ? R.string.att_manual_fact_class_count : R.string.att_manual_fact_dorm_count;
        mAttContent3.setText(getString(factStringId, result.actual_class_count));
        mAttContent4.setText(getString(R.string.att_manual_should_stu_count, result.should_count));
        mAttContent5.setVisibility(View.GONE);


        // Both the top-level lists and the class cache are cleared so that rows and expansions
        // from a previous result cannot leak into the new one.
        listSparseArray.clear();
        typeClassArray.clear();

        for (MAttStudent student : result.student_list) {
            List<ManualItemData> list = listSparseArray.get(student.attendance_result, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(student.attendance_result, list);
            }
            list.add(new ManualItemData(2, student));
        }
        // Lists for keys 0, 1, 3 and 4 are created for every grade even when empty, but a grade is
        // added only under the types where its count is positive; e.g. normal 30, late 2, leave 0,
        // absent 0 puts it under keys 0 and 1 only.
        for (MAttGrade grade : result.grade_list) {
            List<ManualItemData> list = listSparseArray.get(0, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(0, list);
            }
            if (grade.normal_count > 0)
                list.add(new ManualItemData(0, grade));


            list = listSparseArray.get(1, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(1, list);
            }
            if (grade.late_count > 0)
                list.add(new ManualItemData(0, grade));


            list = listSparseArray.get(3, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(3, list);
            }
            if (grade.leave_count > 0)
                list.add(new ManualItemData(0, grade));

            list = listSparseArray.get(4, null);
            if (list == null) {
                list = new ArrayList<>();
                listSparseArray.put(4, list);
            }
            if (grade.absent_count > 0)
                list.add(new ManualItemData(0, grade));
        }

        notifyResultTypeChange(getSelectRadioResultType());
    }

    /**
     * Returns the class rows for one grade under one result type, computing them once and caching
     * them in typeClassArray by type and then by the parent's getCurId value, so repeated
     * expansion reuses the same list objects.
     */
    private List<ManualItemData> getLevel2List(int attendanceType, ManualItemData parent) {
        SparseArray<List<ManualItemData>> array = typeClassArray.get(attendanceType, null);
        if (array == null) {
            array = new SparseArray<>();
            typeClassArray.put(attendanceType, array);
        }
        int key = parent.getCurId();
        List<ManualItemData> list = array.get(key, null);
        if (list == null) {
            list = new ArrayList<>();

            // Only grade parents produce children; any other parent gets an empty list that is
            // still cached. A class is included only when its count for the requested type is
            // positive, and unknown types yield an empty list.
            if (parent.mObject instanceof MAttGrade) {
                MAttGrade attGrade = (MAttGrade) parent.mObject;
                for (MAttClass mAttClass : attGrade.class_list) {
                    switch (attendanceType) {
                        case 0:
                            if (mAttClass.normal_count > 0) {
                                list.add(new ManualItemData(1, mAttClass));
                            }
                            break;
                        case 1:
                            if (mAttClass.late_count > 0) {
                                list.add(new ManualItemData(1, mAttClass));
                            }
                            break;
                        case 3:
                            if (mAttClass.leave_count > 0) {
                                list.add(new ManualItemData(1, mAttClass));
                            }
                            break;
                        case 4:
                            if (mAttClass.absent_count > 0) {
                                list.add(new ManualItemData(1, mAttClass));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            array.put(key, list);
        }
        return list;
    }

    /**
     * Kept so openItem can scroll an expanded last grade to the top of the screen.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Payload values passed with notifyItemChanged so that onBindViewHolder can do a partial
     * update instead of a full rebind.
     */
    private final static int UPDATE_ARROW = 2, UPDATE_DIVIDER = 3;

    /**
     * Creates one holder kind per row level: 0 grade, 1 class, anything else student, each with
     * its own click behaviour attached at creation time.
     */
    private class ManualAdapter extends RecyclerView.Adapter<ManualItem> {
        @NonNull
        @Override
        public ManualItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ManualItem item;
            switch (viewType) {
                case 0:
                    // Clicking a grade toggles it: it is treated as open when the next row has a
                    // different level, in which case its class rows are removed, otherwise they
                    // are inserted.
                    item = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this).inflate(R.layout.view_attendance_manual_statistics_item_level_1, parent, false));
                    item.setOnClickItemListener(new ManualItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualItemData data, int position) {
                            if (isOpen(position)) {
                                closeItem(data.getLevel(), position);
                            } else {
                                openItem(data.getLevel(), data, position);
                            }
                        }
                    });
                    break;
                case 1:
                    item = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this).inflate(R.layout.view_attendance_manual_statistics_item_level_2, parent, false));
                    // Class rows carry two actions: the check action opens the manual list screen
                    // with the class bean, and the row click drills into this same screen for that
                    // class.
                    item.setOnClickItemListener(new ManualItem.onClickItemExListener() {
                        @Override
                        public void onClickItemCheck(ManualItemData data, int position) {
                            MAttClass attClass = (MAttClass) data.mObject;
                            Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualListActivity.class);
                            intent.putExtra("IntentData", attClass);
                            startActivity(intent);
                        }

                        // Builds a details request for the tapped class or room under the
                        // currently selected result type, so the new screen opens with the same
                        // radio preselected through checkAttResult.
                        @Override
                        public void onClickItem(ManualItemData data, int position) {
                            MAttClass attClass = (MAttClass) data.mObject;
                            AttendanceManualStatisticsIntentData data1 = new AttendanceManualStatisticsIntentData();
                            data1.class_id = attClass.class_id;
                            data1.room_id = attClass.room_id;
                            data1.attendance_result = getSelectRadioResultType();
                            data1.user_type = mIdentity.user_type;
                            data1.user_schoolid = mIdentity.school_id;
                            // Attendance id and date are copied from the current result when there
                            // is one; without it those fields keep their defaults.
                            if (mAttResult != null) {
                                data1.attTypeId = mAttResult.manual_attendance_id;
                                data1.mDate = mAttResult.create_time;
                            }

                            // A new instance of this activity is started, so the drill-down screen
                            // has its own request, receiver and back-stack entry.
                            Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualStatisticsActivity.class);
                            intent.putExtra("IntentData", data1);
                            startActivity(intent);
                        }
                    });
                    break;
                default:
                    item = new ManualItem(LayoutInflater.from(AttendanceManualStatisticsActivity.this).inflate(R.layout.view_attendance_manual_statistics_item_student, parent, false));
                    // A student row opens the per-student screen, using the student's own ids and
                    // the date of the current result formatted as a date string.
                    item.setOnClickItemListener(new ManualItem.onClickItemListener() {
                        @Override
                        public void onClickItem(ManualItemData data, int position) {
                            MAttStudent student = (MAttStudent) data.mObject;

                            AttendanceManualStuIntentData attendanceManualStuIntentData = new AttendanceManualStuIntentData();
                            attendanceManualStuIntentData.school_id = student.school_id;
                            attendanceManualStuIntentData.class_id = student.class_id;
                            attendanceManualStuIntentData.room_id = student.room_id;
                            attendanceManualStuIntentData.uid_child = student.uid;
                            attendanceManualStuIntentData.student_name = student.name;
                            attendanceManualStuIntentData.attTypeId = student.manual_attendance_id;
                            attendanceManualStuIntentData.dateStr = StringFormatUtil.getDateString(mAttResult.create_time);
                            attendanceManualStuIntentData.user_type = mIdentity.user_type;
                            Intent ite2 = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualStudentActivity.class);
                            ite2.putExtra("IntentData", attendanceManualStuIntentData);
                            startActivity(ite2);
                        }
                    });
                    break;
            }
            return item;
        }

        /**
         * Only the first payload is read; an arrow payload refreshes only the grade arrow, leaving
         * the rest of the bound row as it is.
         */
        @Override
        public void onBindViewHolder(@NonNull ManualItem holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int payload = (int) payloads.get(0);
                switch (payload) {
                    case UPDATE_DIVIDER:
                        if (holder.mData.getLevel() == 0)
                            return;
                        break;
                    case UPDATE_ARROW:
                        //更新箭头
                        updateArrow(holder, position);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ManualItem holder, int position) {
            ManualItemData data = recyclerList.get(position);
            holder.setData(data);
            switch (holder.mData.getLevel()) {
                case 0:
                    MAttGrade grade = (MAttGrade) data.mObject;
                    holder.name.setText(grade.name);
                    updateNumber(holder);
                    updateArrow(holder, position);


                    break;
                case 1:
                    MAttClass attClass = (MAttClass) data.mObject;
                    holder.name.setText(attClass.name);
                    updateNumber(holder);
                    break;
                case 2:
                    MAttStudent student = (MAttStudent) data.mObject;
                    // The image tag records which URL the recycled view already shows, so the same
                    // URL is not downloaded again on rebinding and an empty URL resets the view to
                    // the default head.
                    if (TextUtils.isEmpty(student.img)) {
                        holder.image.setTag(null);
                        holder.image.setImageDrawable(mHead);
                    } else if (!student.img.equals(holder.image.getTag())) {
                        holder.image.setTag(student.img);
                        FileCacheForImage.SimpleDownCaCheListener listener = new FileCacheForImage.SimpleDownCaCheListener(mHead);
                        FileCacheForImage.DownloadImage(student.img, holder.image, listener);
                    }

                    holder.name.setText(student.name);
                    // The result label uses the same codes as the radios: 1 late, 3 leave, 4
                    // absent, anything else normal.
                    switch (student.attendance_result) {
                        case 1:
                            holder.number.setText("迟到");
                            break;
                        case 3:
                            holder.number.setText("请假");
                            break;
                        case 4:
                            holder.number.setText("缺勤");
                            break;
                        default:
                            holder.number.setText("正常");
                            break;
                    }
                    break;
            }
        }

        /**
         * Only grade rows have an arrow; it shows open when the following row is of another level.
         */
        private void updateArrow(ManualItem holder, int position) {
            if (holder.mData.getLevel() == 0) {
                holder.updateArrow(isNextDiffrent(position));
            }
        }

        /**
         * The count shown on a grade or class row follows the selected radio, so a radio switch
         * must rebuild rows for the numbers to change; type 0 or any unknown type shows the normal
         * count.
         */
        private void updateNumber(ManualItem holder) {
            switch (holder.mData.getLevel()) {
                case 0:
                    MAttGrade grade = (MAttGrade) holder.mData.mObject;
                    switch (getSelectRadioResultType()) {
                        case 1:
                            holder.number.setText(String.valueOf(grade.late_count));
                            break;
                        case 3:
                            holder.number.setText(String.valueOf(grade.leave_count));
                            break;
                        case 4:
                            holder.number.setText(String.valueOf(grade.absent_count));
                            break;
                        default:
                            holder.number.setText(String.valueOf(grade.normal_count));
                            break;
                    }
                    break;
                case 1:
                    MAttClass attClass = (MAttClass) holder.mData.mObject;
                    switch (getSelectRadioResultType()) {
                        case 1:
                            holder.number.setText(String.valueOf(attClass.late_count));
                            break;
                        case 3:
                            holder.number.setText(String.valueOf(attClass.leave_count));
                            break;
                        case 4:
                            holder.number.setText(String.valueOf(attClass.absent_count));
                            break;
                        default:
                            holder.number.setText(String.valueOf(attClass.normal_count));
                            break;
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return recyclerList == null ? 0 : recyclerList.size();
        }

        /**
         * The row level doubles as the view type, matching the cases in onCreateViewHolder and the
         * recycled pool sizes set in initLayout.
         */
        @Override
        public int getItemViewType(int position) {
            return recyclerList.get(position).getLevel();
        }
    }

    private View listnodata;
    private ManualAdapter mAdapter;
    /**
     * Flattened rows currently displayed; it is rebuilt by notifyResultTypeChange and edited in
     * place by openItem and closeItem.
     */
    private final List<ManualItemData> recyclerList = new ArrayList<>();
    /**
     * Top-level rows keyed by attendance result type: student rows, and in summary mode also grade
     * rows.
     */
    private final SparseArray<List<ManualItemData>> listSparseArray = new SparseArray<>();

    /**
     * Cache of class rows keyed first by result type, then by parent grade id; see getLevel2List.
     */
    private final SparseArray<SparseArray<List<ManualItemData>>> typeClassArray = new SparseArray<>();

    /**
     * True when a next row exists and its level differs; for rows [grade, class, grade], position
     * 0 gives true and position 2, the last row, gives false.
     */
    private boolean isNextDiffrent(int position) {
        return recyclerList != null && position < recyclerList.size() - 1 && recyclerList.get(position).getLevel() != recyclerList.get(position + 1).getLevel();
    }

    /**
     * A grade counts as open exactly when the row after it has another level, which is the class
     * row inserted under it.
     */
    private boolean isOpen(int position) {
        return isNextDiffrent(position);
    }

    /**
     * Inserts the cached class rows after a grade and refreshes its arrow; returns true only when
     * rows were inserted. With 3 rows and 2 classes under position 0, rows 1 and 2 are inserted
     * and the row now at 3 gets the divider payload.
     */
    private boolean openItem(int level, ManualItemData data, int position) {
        switch (level) {
            case 0:
                int typeId = getSelectRadioResultType();
                List<ManualItemData> inflateList = getLevel2List(typeId, data);
                if (inflateList != null && inflateList.size() > 0) {
                    // Whether the grade was last must be read before the insert, because the
                    // insert changes the item count.
                    boolean last = position == mAdapter.getItemCount() - 1;
                    recyclerList.addAll(position + 1, inflateList);
                    mAdapter.notifyItemRangeInserted(position + 1, inflateList.size());
                    mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                    // When the expanded grade was the last row, scrolling it to the top brings the
                    // newly inserted class rows into view.
                    if (last)
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    else
                        mAdapter.notifyItemChanged(position + 1 + inflateList.size(), UPDATE_DIVIDER);
                    return true;
                }
                break;
            case 1:
                break;
        }
        return false;
    }

    /**
     * Removes the run of class rows right after a grade, stopping at the first row of any other
     * level, then refreshes the arrow and the row that follows.
     */
    private void closeItem(int level, int position) {
        switch (level) {
            case 0:
                int index = position + 1;
                int removeSize = 0;
                if (recyclerList != null) {
                    // Each removal shifts the next row into index, so index stays at position + 1
                    // and removeSize counts the run; with rows [G, c, c, G2] and position 0, two
                    // rows are removed and the range notified is (1, 2).
                    while (index < recyclerList.size()) {
                        if (recyclerList.get(index).getLevel() != 1)
                            break;
                        removeSize++;
                        recyclerList.remove(index);
                    }
                    if (removeSize > 0) {
                        mAdapter.notifyItemRangeRemoved(index, removeSize);
                        mAdapter.notifyItemChanged(position, UPDATE_ARROW);
                        // The divider payload goes to the row that now follows the grade, unless
                        // the grade has become the last row.
                        if (position != recyclerList.size() - 1)
                            mAdapter.notifyItemChanged(index, UPDATE_DIVIDER);
                    }
                }
                break;
            case 1:
                break;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The search label opens the search screen and forwards the push entity when this
                // screen came from a push.
                switch (v.getId()) {
                    case R.id.search_text_label:
                        AttendanceBaseIntentData baseIntentData = new AttendanceBaseIntentData(3);
                        Intent intent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceSearchActivity.class);
                        intent.putExtra("IntentData", baseIntentData);
                        if (mPush != null)
                            intent.putExtra("intent_data_push", mPush);
                        startActivity(intent);
                        break;
                    case R.id.summary_modify:
                        // Modify needs a loaded result; without one the click is ignored.
                        if (mAttResult == null)
                            return;
                        AttendanceManualEditIntentData modifyData = new AttendanceManualEditIntentData();
                        modifyData.mAttId = mAttResult.manual_attendance_id;
                        modifyData.mAttName = mAttResult.manual_attendance_name;
                        modifyData.is_merge = 0;
                        // Room, class and report ids and the display names come from the first
                        // student; with an empty student list only the attendance id and name are
                        // sent.
                        if (mAttResult.student_list.size() > 0) {
                            MAttStudent student = mAttResult.student_list.get(0);

                            modifyData.mRoomId = student.room_id;
                            modifyData.mClassId = student.class_id;
                            modifyData.mReportId = student.manual_attendance_report_id;
                            // A class id of 0 selects dorm and room names, otherwise grade name
                            // and class name with "班" appended.
                            if (modifyData.mClassId == 0) {
                                modifyData.pName = student.dorm_name;
                                modifyData.cName = student.room_name;
                            } else {
                                modifyData.pName = student.grade_name;
                                modifyData.cName = student.class_name + "班";
                            }
                        }
                        Intent secondIntent = new Intent(AttendanceManualStatisticsActivity.this, AttendanceManualEditActivity.class);
                        secondIntent.putExtra("IntentData", modifyData);
                        startActivity(secondIntent);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Report-id request, used for the plain launch and for reloads stored as an Integer; the
     * loading indicator is dismissed in onRequestObject.
     */
    private void getManualResult(int reportId) {
        showLoad();
        ManualAttRequestUtils.getManualAttStatistics(this, mIdentity, reportId, this);
    }

    /**
     * Details request for statistics data from the launch intent, a push, the filter screen or a
     * reload.
     */
    private void getManualResult(AttendanceManualStatisticsIntentData data) {
        showLoad();
        ManualAttRequestUtils.getManualDetails(this, data, this);
    }

    /**
     * Single callback for both request kinds; the result's result_flag, not the request type,
     * decides which layout and builder are used.
     */
    @Override
    public void onRequestObject(ManualAttHomeResult result, String content) {
        dismissLoad();
        if (result != null) {
            mAttResult = result;
            // Flag 1 shows the grade summary and hides the search label, flag 2 shows the student
            // list with the search label, and any other flag shows only the no-data view.
            switch (result.result_flag) {
                case 1:
                    allnodata.setVisibility(View.GONE);
                    mAttSearch.setVisibility(View.GONE);
                    resultlayout.setVisibility(View.VISIBLE);
                    updateStatisticsResult(result);
                    break;
                case 2:
                    allnodata.setVisibility(View.GONE);
                    mAttSearch.setVisibility(View.VISIBLE);
                    resultlayout.setVisibility(View.VISIBLE);
                    updateListResult(result);
                    break;
                // The search label's visibility is left as it was in this case.
                default:
                    allnodata.setVisibility(View.VISIBLE);
                    resultlayout.setVisibility(View.GONE);
                    break;
            }
        } else {
            showMessage(content);
        }
    }
}
