/*
 * Shows an admin's attendance statistics for one attendance type as five state tabs. Each tab has
 * a count and an expandable list of grade rows, and each class row opens a per-class member list.
 * Each request sends one tab's state over TCP with the current filter. The response fills the tab
 * numbers and summary, and decodeListData rebuilds per-state caches of grade rows and per-grade
 * class rows, reusing existing row objects by id. recycleDatas is the shown list and is the same
 * object as the checked tab's cacheDatas entry, so expanding or collapsing edits that cache; the
 * filter screen's result clears every cache and requests again.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.classBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.gradeBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceMemberIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.select.SelectBaseActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Listens to its own radio group, so checking a tab swaps the shown list to that tab's cache.
 */
public class AttendanceAdminActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Payload values for partial rebinds in onBindViewHolder: refresh the counts, the grade row's
     * expand arrow, or divider visibility.
     */
    private final int UPDATE_NUMBER = 1;
    private final int UPDATE_ARROW = 2;
    private final int UPDATE_DIVIDER = 3;
    /**
     * Request code for the filter screen, checked in onActivityResult.
     */
    private final int REQUEST_SELECT = 255;
    /**
     * Intent data read in onCreate; its attendance type picks the title and is sent with each
     * request.
     */
    private AttendanceBaseIntentData mData;
    /**
     * Current filter (attendance ids, class ids, room ids, optional date); replaced by the filter
     * screen's result.
     */
    private AttendanceSelectIntentData mSelect;
    private TextView mSummaryName;
    private TextView mSummaryTime;
    private TextView mSummaryCount;
    private RadioGroup mRadioGroup;
    private TextView mNumText1;
    private TextView mNumText2;
    private TextView mNumText3;
    private TextView mNumText4;
    private TextView mNumText5;
    private TextView mLion; // 无数据
    private LinearLayoutManager mLayoutManager;
    private AdminAdapter mAdapter;
    /**
     * Rows currently shown: grade rows (level 0), each followed by its class rows (level 1) when
     * expanded. Null until the checked tab has a cache, and then the adapter reports zero rows.
     */
    private List<StatisticsItemData> recycleDatas;
    //0：未签到；1：教师签到；2：请假；3：教师位置；4：考勤机
    private final SparseArray<List<StatisticsItemData>> cacheDatas = new SparseArray<>();//分类缓存
    /**
     * Per state: the grade rows from the last response, in response order.
     */
    private final SparseArray<List<StatisticsItemData>> gradeCacheDatas = new SparseArray<>();//按年级分类的
    /**
     * Per state, then per grade id: that grade's class rows, which openItem inserts to expand a
     * grade.
     */
    private final SparseArray<SparseArray<List<StatisticsItemData>>> classCacheDatas = new SparseArray<>();//按班级分类的
    /**
     * Scratch sets of the grade and class ids present in the response being decoded; deleteInvalid
     * drops shown rows whose ids are absent. Cleared at the end of decodeListData.
     */
    private final Set<Integer> tempGradeSet = new HashSet<>();
    private final Set<Integer> tempClaseSet = new HashSet<>();
    /**
     * Scratch maps from id to the previous row object, so a row still present keeps its object and
     * only gets a new bean.
     */
    private final SparseArray<StatisticsItemData> tempGradeArray = new SparseArray<>();
    private final SparseArray<StatisticsItemData> tempClassArray = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        // Without intent data the screen cannot pick its type, so it closes before any layout is
        // set.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The filter starts with no selection for the same attendance type.
        mSelect = new AttendanceSelectIntentData(mData.getAttendanceType());
        setContentView(R.layout.activity_attendance_admin);
        initLayout();
        // Fills the summary with the date, a zero count and zero tab numbers before the first
        // response arrives.
        resetData(false);
        requestInitData();
    }

    private void initLayout() {
        // Only types 1 and 2 set a title; other values keep the default title.
        switch (mData.getAttendanceType()) {
            case 1:
                setTitleMiddle("学生到校考勤");
                break;
            case 2:
                setTitleMiddle("学生到寝考勤");
                break;
        }

        findViewById(R.id.search_text_label).setOnClickListener(mUnDoubleClickListener);
        //统计
        mSummaryName = findViewById(R.id.summary_attendance_name);
        mSummaryTime = findViewById(R.id.summary_attendance_time);
        mSummaryCount = findViewById(R.id.summary_attendance_count);
        //label
        mRadioGroup = findViewById(R.id.banner_radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);
        mNumText1 = findViewById(R.id.banner_number_1);
        mNumText2 = findViewById(R.id.banner_number_2);
        mNumText3 = findViewById(R.id.banner_number_3);
        mNumText4 = findViewById(R.id.banner_number_4);
        mNumText5 = findViewById(R.id.banner_number_5);
        // Highlights the number under whichever tab the layout checks at start.
        updateNumSelected(mRadioGroup.getCheckedRadioButtonId());
        //content
        findViewById(R.id.banner_radio_1).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_2).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_3).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_4).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.banner_radio_5).setOnClickListener(mUnDoubleClickListener);
        //recycle
        mLion = findViewById(R.id.attendance_nodata);
        RecyclerView recyclerView = findViewById(R.id.attendance_recycle);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Keeps up to ten spare views each for view type 0 (grade rows) and view type 1 (class
        // rows).
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        pool.setMaxRecycledViews(0, 10);
        pool.setMaxRecycledViews(1, 10);
        recyclerView.setHasFixedSize(true);
        mAdapter = new AdminAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Requests data for whichever tab is checked.
     */
    private void requestInitData() {
        requestData(getCurrentCheckAttendanceType());
    }

    private void requestData(int attendanceState) {
        showLoad();
        // Both attendance types use the same request; the type itself goes into the JSON body.
        switch (mData.getAttendanceType()) {
            case 1:
                requestAttendanceData(attendanceState);
                break;
            case 2:
                requestAttendanceData(attendanceState);
                break;
        }
    }

    /**
     * att_ids string from the last successful response, null when that key was missing or JSON
     * null; passed on to the class member screen.
     */
    private String m_att_ids= null;

    private void requestAttendanceData(final int attendanceState) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", attendanceState);
            json.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            int attendanceType = mData.getAttendanceType();
            json.put("attendance_type", attendanceType);
            json.put("att_ids", mSelect.getAttendanceIds());
            json.put("class_ids", mSelect.getClassIds());
            // Room ids are sent only for type 2; other types send an empty string.
            if (attendanceType == 2) {
                json.put("room_ids", mSelect.getRoomIds());
            } else {
                json.put("room_ids", "");
            }
            // With no filter date, selected_date is 0 and the date is now; otherwise selected_date
            // is 1 and the date is the filtered one.
            if (mSelect.mDate == null) {
                json.put("selected_date", 0);
                json.put("date", StringFormatUtil.getDateTimeString(new Date()));
            } else {
                json.put("selected_date", 1);
                json.put("date", StringFormatUtil.getDateTimeString(mSelect.mDate));
            }
            // The state is also passed as the request argument, so the callback can tell which tab
            // the response belongs to even if another tab has been checked since.
            mHostInterface.startTcp(this, 21, 15, json.toString(), attendanceState, new onTcpListener() {//attendanceState：requestCode
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loader closes on every result, success or failure.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            if(jsonObject.isNull("att_ids")){
                                m_att_ids=null;
                            }else{
                                m_att_ids=jsonObject.getString("att_ids");
                            }

                            // Counts are read per state and passed in the tab order 4, 1, 2, 3, 0,
                            // matching getAttendanceTypeFromCheckId; a missing count shows 0.
                            int type4 = jsonObject.optInt("type_4_count", 0);
                            int type1 = jsonObject.optInt("type_1_count", 0);
                            int type2 = jsonObject.optInt("type_2_count", 0);
                            int type3 = jsonObject.optInt("type_3_count", 0);
                            int type0 = jsonObject.optInt("type_0_count", 0);
                            updateShowNum(type4, type1, type2, type3, type0);

                            // A null or empty name hides the name line.
                            String att_name = !jsonObject.isNull("att_name") ? jsonObject.optString("att_name") : null;
                            if(TextUtils.isEmpty(att_name)){
                                mSummaryName.setVisibility(View.GONE);
                            }else{
                                mSummaryName.setVisibility(View.VISIBLE);
                                mSummaryName.setText(att_name);
                            }

                            // The date shown is the response's date_out when it parses, else the
                            // filter date, else today.
                            Date date = null;
                            if (!jsonObject.isNull("date_out")) {
                                date = StringFormatUtil.getDate(jsonObject.optString("date_out"));
                            }
                            if (date == null)
                                date = mSelect.mDate;
                            if (date == null)
                                date = new Date();
                            String time = String.format(Locale.getDefault(), summaryTime, StringFormatUtil.getDateString(date));
                            mSummaryTime.setText(time);

                            // optInt gives 0 when att_count is missing or not numeric.
                            int count = jsonObject.optInt("att_count");
                            mSummaryCount.setText(String.format(Locale.getDefault(), summaryCount, count));
                            // decodeListData treats the extend value as the state the request was
                            // made for.
                            decodeListData(jsonObject, (int) result.getExtend());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the grade and class caches for state requestCode from grade_list, and touches the
     * shown list only if that state is the checked tab.
     */
    private void decodeListData(JSONObject json, int requestCode) {
        JSONArray array = json.optJSONArray("grade_list");
        // For an existing cache, the old grade rows are saved by key and the list is cleared in
        // place, so the same list object stays in gradeCacheDatas.
        List<StatisticsItemData> grades = gradeCacheDatas.get(requestCode, null);
        if (grades == null) {
            grades = new ArrayList<>();
            gradeCacheDatas.put(requestCode, grades);
        } else {
            //临时对象，保存原先的数据
            for (StatisticsItemData old : grades) {
                tempGradeArray.put(old.getDataKey(), old);
            }
            grades.clear();
        }
        SparseArray<List<StatisticsItemData>> classArray = classCacheDatas.get(requestCode, null);
        if (classArray == null) {
            classArray = new SparseArray<>();
            classCacheDatas.put(requestCode, classArray);
        }
        // Becomes true when any grade or class row object is newly created, that is, for an id not
        // in the previous response for this state (classes are compared only within their own
        // grade).
        boolean hasNumChange = false;
        int length;
        if (array != null && (length = array.length()) > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    gradeBean grade = new gradeBean(jsonObject);
                    // Reuses the old row for this grade id and swaps in the new bean; a new id
                    // gets a new level 0 row.
                    StatisticsItemData gradeData = tempGradeArray.get(grade.grade_id, null);
                    if (gradeData == null) {
                        gradeData = new StatisticsItemData(0, grade);
                        hasNumChange = true;
                    } else {
                        gradeData.mObject = grade;
                    }
                    grades.add(gradeData);
                    tempGradeSet.add(grade.grade_id);
                    JSONArray classes = jsonObject.optJSONArray("class_list");
                    List<StatisticsItemData> temp = classArray.get(grade.grade_id, null);
                    if (temp == null) {
                        temp = new ArrayList<>();
                        classArray.put(grade.grade_id, temp);
                    } else {
                        //临时对象，保存原先的数据
                        for (StatisticsItemData old : temp) {
                            tempClassArray.put(old.getDataKey(), old);
                        }
                        temp.clear();
                    }
                    if (classes != null) {
                        int len = classes.length();
                        for (int t = 0; t < len; t++) {
                            JSONObject object = classes.optJSONObject(t);
                            classBean clas = new classBean(object);
                            clas.grade_name = grade.grade_name;//自己没有年级名称，给它赋值
                            StatisticsItemData clasData = tempClassArray.get(clas.class_id, null);
                            if (clasData == null) {
                                clasData = new StatisticsItemData(1, clas);
                                hasNumChange = true;
                            } else {
                                clasData.mObject = clas;
                            }
                            tempClaseSet.add(clas.class_id);
                            temp.add(clasData);
                        }
                    }
                    // The old class map is cleared per grade, so a class row can only be reused
                    // within the same grade.
                    tempClassArray.clear();
                }
            }
        }
        tempGradeArray.clear();
        if (getCurrentCheckAttendanceType() == requestCode) {//当前显示的列表
            // Adapter count before any change, used to work out what was removed.
            int count = mAdapter.getItemCount();
            // New rows: the shown list and the new grades go to RecyclerUtil.updateRecycler, after
            // the shown list is created and cached if this tab had none.
            if (hasNumChange) {
                if (recycleDatas == null) {
                    recycleDatas = new ArrayList<>();
                    cacheDatas.put(requestCode, recycleDatas);
                }
                RecyclerUtil.updateRecycler(mAdapter, recycleDatas, grades, mLion);
            } else if (count > 0) {
                if (deleteInvalid(tempGradeSet, tempClaseSet)) {
                    int nCount = recycleDatas.size();
                    // Example: 5 rows shown and 3 left, so positions 3 and 4 are reported removed
                    // and 0 to 2 are rebound, since the removed rows may have been anywhere.
                    if (nCount < count) {
                        mAdapter.notifyItemRangeRemoved(nCount, count - nCount);
                        if (nCount > 0)
                            mAdapter.notifyItemRangeChanged(0, nCount);
                    }
                    mLion.setVisibility(recycleDatas.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    mAdapter.notifyItemRangeChanged(0, count, UPDATE_NUMBER);
                }
            } else {
                // Nothing shown and nothing new: an empty response shows the no-data label,
                // otherwise the existing grade rows go to updateRecycler.
                if (recycleDatas == null) {
                    recycleDatas = new ArrayList<>();
                    cacheDatas.put(requestCode, recycleDatas);
                }
                if (grades.isEmpty())
                    mLion.setVisibility(View.VISIBLE);
                else
                    RecyclerUtil.updateRecycler(mAdapter, recycleDatas, grades, mLion);
            }
        }
        // Scratch sets are cleared for the next decode, whichever branch ran.
        tempGradeSet.clear();
        tempClaseSet.clear();
    }

    /**
     * Removes from recycleDatas each row whose id is missing from its level's set, and any row of
     * another level; returns true if any row was removed.
     */
    private boolean deleteInvalid(Set<Integer> gradeIds, Set<Integer> classIds) {
        int nLevel, nKey;
        boolean deleted = false;
        // A removal inside the for-each loop is followed at once by break, and the method then
        // calls itself to scan again from the start, one removal per pass. Example: shown [grade
        // 1, class 5, grade 2] with grade ids {1} and class ids {5} removes grade 2, then the next
        // pass removes nothing.
        for (StatisticsItemData vo : recycleDatas) {
            nLevel = vo.getLevel();
            switch (nLevel) {
                case 0:
                    nKey = vo.getDataKey();
                    // A null set counts as containing nothing, so every row of that level is
                    // removed.
                    if (!(gradeIds != null && gradeIds.contains(nKey))) {
                        recycleDatas.remove(vo);
                        deleted = true;
                    }
                    break;
                case 1:
                    nKey = vo.getDataKey();
                    if (!(classIds != null && classIds.contains(nKey))) {
                        recycleDatas.remove(vo);
                        deleted = true;
                    }
                    break;
                default:
                    recycleDatas.remove(vo);
                    deleted = true;
                    break;
            }
            if (deleted)
                break;
        }
        if (deleted) {
            deleteInvalid(gradeIds, classIds);
            return true;
        }
        return false;
    }

    /**
     * Fills the five tab numbers in tab order; callers pass the counts already arranged as states
     * 4, 1, 2, 3, 0.
     */
    private void updateShowNum(int type4, int type1, int type2, int type3, int type0) {
        mNumText1.setText(String.valueOf(type4));
        mNumText2.setText(String.valueOf(type1));
        mNumText3.setText(String.valueOf(type2));
        mNumText4.setText(String.valueOf(type3));
        mNumText5.setText(String.valueOf(type0));
    }

    private void resetShowNum() {
        updateShowNum(0, 0, 0, 0, 0);
    }

    /**
     * Resets the summary to the filter date or today with zero counts. With clear, it also drops
     * every state's cache and points the list at the checked tab's now missing cache, which
     * empties it.
     */
    private void resetData(boolean clear) {
        Date date = mSelect.mDate;
        if (date == null)
            date = new Date();
        mSummaryName.setVisibility(View.GONE);
        String time = String.format(Locale.getDefault(), summaryTime, StringFormatUtil.getDateString(date));
        mSummaryTime.setText(time);
        mSummaryCount.setText(String.format(Locale.getDefault(), summaryCount, 0));
        resetShowNum();
        if (clear) {
            cacheDatas.clear();
            gradeCacheDatas.clear();
            classCacheDatas.clear();
            updateCurrentAttendanceCount();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The right title button opens the filter screen.
        setTitleRight("筛选");
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent(this, SelectBaseActivity.class);
        // Sends the current filter so the filter screen starts from it.
        intent.putExtra("IntentData", mSelect);
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying a filter replaces mSelect. The caches are cleared because
        // they were built for the old filter, then the checked tab is requested again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT && data != null) {
            AttendanceSelectIntentData select = (AttendanceSelectIntentData) data.getSerializableExtra("IntentData");
            if (select != null) {
                mSelect = select;
                resetData(true);
                requestInitData();
            }
        }
    }

    /**
     * True when this row's level differs from the row above; a grade row uses it to show a top
     * divider after a block of class rows.
     */
    private boolean isPreDiffrent(int position) {//判断当前项目与前项是否不同
        return recycleDatas != null && position > 0 && recycleDatas.get(position).getLevel() != recycleDatas.get(position - 1).getLevel();
    }

    /**
     * True when the next row has a different level; false for the last row.
     */
    private boolean isNextDiffrent(int position) {//判断当前项目与后项是否不同
        return recycleDatas != null && position < recycleDatas.size() - 1 && recycleDatas.get(position).getLevel() != recycleDatas.get(position + 1).getLevel();
    }

    /**
     * A grade row is open when a class row follows it. Example: in [grade, class, class, grade],
     * row 0 is open and row 3 is not, being last.
     */
    private boolean isOpen(int position) {//是否是展开的
        return isNextDiffrent(position);
    }

    /**
     * Expands the grade at position by inserting its cached class rows for the checked tab right
     * after it; returns true only when rows were inserted. Class rows and other levels do nothing.
     */
    private boolean openItem(int level, int key, final int position) {
        boolean result;
        switch (level) {
            case 0:
                SparseArray<List<StatisticsItemData>> classArray = classCacheDatas.get(getCurrentCheckAttendanceType(), null);
                if (classArray != null) {
                    List<StatisticsItemData> classes = classArray.get(key, null);
                    if (classes != null) {
                        int nCount = classes.size();
                        if (nCount > 0) {
                            result = true;
                            // Checked before the insert: whether the grade was the last row.
                            boolean autoScroll = position == mAdapter.getItemCount() - 1;
                            recycleDatas.addAll(position + 1, classes);
                            mAdapter.notifyItemRangeInserted(position + 1, nCount);
                            mAdapter.notifyItemChanged(position, UPDATE_ARROW);//更新箭头
                            // If the grade was last, it is scrolled to the top so its new class
                            // rows come into view. Otherwise the row after the inserted block, the
                            // next grade, gets its top divider rebound. Example: for a grade at 1
                            // of 3 rows with 2 classes, the classes go to 2 and 3, and the next
                            // grade moves to 4 and is rebound.
                            if (autoScroll) {
                                mLayoutManager.scrollToPositionWithOffset(position, 0);
                            } else
                                mAdapter.notifyItemChanged(position + 1 + nCount, UPDATE_DIVIDER);//更新分割线
                        } else
                            result = false;
                    } else
                        result = false;
                } else
                    result = false;
                break;
            case 1:
                result = false;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Collapses a grade by removing the class rows that follow it, up to the next non-class row or
     * the end.
     */
    private void closeItem(int level, int position) {
        StatisticsItemData vo;
        switch (level) {
            case 0:
                int count = 0;
                int start = position + 1;
                // start stays at position + 1 because each removal shifts the next row into it, so
                // the removed range starts there.
                while (start < recycleDatas.size()) {
                    vo = recycleDatas.get(start);
                    if (vo.getLevel() == 1) {
                        count++;
                        recycleDatas.remove(start);
                    } else
                        break;
                }
                // Example: closing row 0 in [grade, class, class, grade] removes rows 1 and 2,
                // then rebinds the arrow at 0 and the divider of the grade now at 1. If the grade
                // is now last, there is no next row to rebind.
                if (count > 0) {
                    mAdapter.notifyItemRangeRemoved(start, count);
                    mAdapter.notifyItemChanged(position, UPDATE_ARROW);//更新箭头
                    if (position != recycleDatas.size() - 1)//已经是最后一个了，不需要在更新 前一个item的分割线
                        mAdapter.notifyItemChanged(position + 1, UPDATE_DIVIDER);//更新分割线
                }
                break;
            case 1:
                break;
        }
    }

    /**
     * Marks only the number label under the checked tab as selected; an unknown id, such as -1 for
     * no check, changes nothing.
     */
    private void updateNumSelected(int checkedId) {
        switch (checkedId) {
            case R.id.banner_radio_1:
                mNumText1.setSelected(true);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_2:
                mNumText1.setSelected(false);
                mNumText2.setSelected(true);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_3:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(true);
                mNumText4.setSelected(false);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_4:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(true);
                mNumText5.setSelected(false);
                break;
            case R.id.banner_radio_5:
                mNumText1.setSelected(false);
                mNumText2.setSelected(false);
                mNumText3.setSelected(false);
                mNumText4.setSelected(false);
                mNumText5.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Binds recycleDatas; the view type is the row level, 0 for grade rows and 1 for class rows.
     */
    private class AdminAdapter extends RecyclerView.Adapter<StatisticsItem> {

        @Override
        public StatisticsItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    StatisticsItem item0 = new StatisticsItem(LayoutInflater.from(AttendanceAdminActivity.this).inflate(R.layout.view_attendance_admin_statistics_item_level_1, parent, false));
                    item0.setOnClickItemListener(new StatisticsItem.onClickItemListener() {
                        @Override
                        public void onClickItem(StatisticsItem viewHolder) {
                            // The layout position picks the row; an open grade collapses and a
                            // closed one expands.
                            int position = viewHolder.getLayoutPosition();
                            if (isOpen(position)) {
                                closeItem(0, position);
                            } else {
                                openItem(0, viewHolder.mData.getDataKey(), position);
                            }
                        }
                    });
                    return item0;
                case 1:
                    StatisticsItem item = new StatisticsItem(LayoutInflater.from(AttendanceAdminActivity.this).inflate(R.layout.view_attendance_admin_statistics_item_level_2, parent, false));
                    item.setOnClickItemListener(new StatisticsItem.onClickItemListener() {
                        @Override
                        public void onClickItem(StatisticsItem viewHolder) {
                            // Opens the member list for this class row with the current filter,
                            // parent id, class key, checked tab state, group name, class ids and
                            // the last response's att_ids.
                            Intent intent = new Intent(AttendanceAdminActivity.this, AttendanceStatisticsListActivity.class);
                            AttendanceMemberIntentData data = new AttendanceMemberIntentData(mSelect);
                            data.id_level1 = viewHolder.getParentId();
                            data.id_level2 = viewHolder.getKey();
                            data.attendanceState = getCurrentCheckAttendanceType();
                            data.groupName = viewHolder.getGroupName();
                            data.classids=mSelect.getClassIds();
                            data.att_ids=m_att_ids;
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        }
                    });
                    return item;
            }
            // Any other view type gets null.
            return null;
        }

        @Override
        public void onBindViewHolder(StatisticsItem viewHolder, int position, List<Object> payloads) {
            // No payload means a full bind; otherwise only the first payload is read, and it must
            // be one of the UPDATE_ integers.
            if (payloads.isEmpty())
                onBindViewHolder(viewHolder, position);
            else {
                int type = (int) payloads.get(0);
                switch (type) {
                    case UPDATE_NUMBER:
                        setNumber(viewHolder);
                        break;
                    case UPDATE_ARROW:
                        viewHolder.updateArrow(isOpen(position));
                        break;
                    case UPDATE_DIVIDER:
                        // A grade shows a top divider when it follows a class row; a class hides
                        // its divider when the next row is a grade.
                        switch (viewHolder.mData.getLevel()) {
                            case 0:
                                viewHolder.setDividerTop(isPreDiffrent(position));
                                break;
                            case 1:
                                viewHolder.setDivider(!isNextDiffrent(position));
                                break;
                        }
                        break;
                }
            }
        }

        @Override
        public void onBindViewHolder(final StatisticsItem viewHolder, int position) {
            // Full bind: the data and counts, then the arrow and top divider for a grade, or the
            // bottom divider for a class.
            StatisticsItemData data = recycleDatas.get(position);
            viewHolder.setData(data);
            setNumber(viewHolder);
            switch (data.getLevel()) {
                case 0:
                    viewHolder.updateArrow(isOpen(position));
                    viewHolder.setDividerTop(isPreDiffrent(position));
                    break;
                case 1:
                    viewHolder.setDivider(!isNextDiffrent(position));
                    break;
            }
        }

        private void setNumber(StatisticsItem viewHolder) {
            viewHolder.setNumber();
        }

        @Override
        public int getItemCount() {
            // A null list, before the tab has a cache or after clearing, counts as zero rows.
            return recycleDatas == null ? 0 : recycleDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The level doubles as the view type, so onCreateViewHolder handles only levels 0 and
            // 1.
            return recycleDatas.get(position).getLevel();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Checking a tab only swaps to that tab's cached rows; no request is sent here.
        updateNumSelected(checkedId);
        updateAttendanceCount(getAttendanceTypeFromCheckId(checkedId));
    }

    public int getCurrentCheckAttendanceType() {
        return getAttendanceTypeFromCheckId(mRadioGroup.getCheckedRadioButtonId());
    }

    /**
     * Maps the tab buttons to states: 1 to 4, 2 to 1, 3 to 2, 4 to 3, and the fifth or any other
     * id to 0.
     */
    public int getAttendanceTypeFromCheckId(int checkedId) {
        switch (checkedId) {
            case R.id.banner_radio_1:
                return 4;
            case R.id.banner_radio_2:
                return 1;
            case R.id.banner_radio_3:
                return 2;
            case R.id.banner_radio_4:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The search label opens search for the same attendance type; each tab button
                // requests fresh data for its state.
                switch (v.getId()) {
                    case R.id.search_text_label:
                        Intent intent1 = new Intent(AttendanceAdminActivity.this, AttendanceSearchActivity.class);
                        intent1.putExtra("IntentData", new AttendanceBaseIntentData(mData.getAttendanceType()));
                        startActivity(intent1);
                        break;
                    case R.id.banner_radio_1:
                        requestData(4);
                        break;
                    case R.id.banner_radio_2:
                        requestData(1);
                        break;
                    case R.id.banner_radio_3:
                        requestData(2);
                        break;
                    case R.id.banner_radio_4:
                        requestData(3);
                        break;
                    case R.id.banner_radio_5:
                        requestData(0);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void updateCurrentAttendanceCount() {
        updateAttendanceCount(getCurrentCheckAttendanceType());
    }

    /**
     * The argument is a state key into cacheDatas. The adapter count is taken before and after
     * swapping recycleDatas, and both counts go to RecyclerUtil.notifyItemChanged.
     */
    private void updateAttendanceCount(int attendanceCount) {
        int itemCount = mAdapter.getItemCount();
        List<StatisticsItemData> datas = cacheDatas.get(attendanceCount, null);
        // With no cache yet, the no-data label is hidden, since nothing has loaded, and the list
        // is empty; an empty cache shows the label.
        if (datas == null) {
            mLion.setVisibility(View.GONE);
            recycleDatas = null;
        } else {
            recycleDatas = datas;
            mLion.setVisibility(datas.size() == 0 ? View.VISIBLE : View.GONE);
        }
        int count = mAdapter.getItemCount();
        RecyclerUtil.notifyItemChanged(mAdapter, itemCount, count);
    }

    /**
     * Format strings for the summary: %d takes the expected attendance count and %s the attendance
     * date.
     */
    private static final String summaryCount = "应考勤人次：%d";
    private static final String summaryTime = "考勤日期：%s";
}
