/*
 * Shows one student's attendance records for a selected day, with day arrows, a calendar panel, a
 * recent-records panel and paid unlocking of single records. onCreate takes the request data from
 * the launching intent or rebuilds it from a push message. initLayout and initDataLayout then
 * choose the student, fetching the caller's children over TCP when none is given and building a
 * radio-button strip when there are several. Every change of date or student goes through
 * updateDateAttendance, which shows any cached list at once and then requests fresh data; each
 * reply carries a tag naming its day and student, so a late reply only fills the LRU cache. Remark
 * edits come back through onActivityResult, and viewing or paying for a record ends in
 * setRecodeReaded, which marks the cached row.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.stu;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.admin.AttendacneRemarkActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttOriginalLogBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.stuAttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.studentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.CalendarPanl;
import garneRio.EduYunClient.plugin.plugin_attendance.calendar.onCalendarListener;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.util.AttendancePhotoDialog;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The activity is its own calendar listener and radio-group listener, so calendar picks and tab
 * changes both land in methods below that change the shared mSelectedDate and mStu and then
 * reload.
 */
public class AttendanceStudentActivity extends BaseTitleActivity implements onCalendarListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Identity of the signed-in user, or one rebuilt from a push message; its uid, user_type,
     * school_id and class_id go into most requests, and user_type 2 makes the user their own
     * student in initDataLayout.
     */
    private IdentityBean mIdentity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mData must be set before initLayout, because initLayout and initDataLayout read its
        // student, type and date; when the intent has none, the push branch below builds it.
        mData = (AttendacneStuIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {//推送获取
            PushInfoEntity message = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
            if(message == null){
                showMessage("data null");
                finish();
                return;
            }
            // For a push, both the identity and the student come from the message; the student
            // gets the message's class and child uid but no name or card number, which the
            // attendance reply may fill in later.
            mIdentity = new IdentityBean(message);
            mStu = new studentBean();
            mStu.class_id = message.classID;
            mStu.uid = message.uid_child;
            // Message type 26 yields attendance type 1 and any other type yields 2, the two values
            // updateTitle names and the requests send.
            if(message.msgType == 26){
                mData = new AttendacneStuIntentData(1,mStu,0);
            }else{
                mData = new AttendacneStuIntentData(2,mStu,0);
            }
        }else{
            mIdentity = BaseData.getInstance(this).getIdentity();
        }
        setContentView(R.layout.activity_attendance_student);
        // The arrow buttons refuse days outside these bounds, computed in the default time zone as
        // midnight of January 1 of 2100 + 1 (upper) and of 1900 (lower); only date and time fields
        // are set, so the current millisecond field stays.
        Calendar calendar = Calendar.getInstance();
        calendar.set(2100 + 1, Calendar.JANUARY, 1, 0, 0, 0);
        mUpperTimeInMillis = calendar.getTimeInMillis();
        calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        mLowerTimeInMillis = calendar.getTimeInMillis();
        // Order matters: initLayout builds the views and may start the children request,
        // updateDateText shows the initial day, and updateDateAttendance then loads records or,
        // while the children request is pending, shows an empty list.
        initLayout();
        updateTitle();
        updateDateText();
        updateDateAttendance();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The right title button opens recent card records; checkRight keeps it disabled until a
        // student is known.
        setTitleRight("近期记录");
    }

    @Override
    public void onClickRight() {
        requestStudentAttendanceRecode();
    }

    /**
     * Request code matched in onActivityResult to route the remark editor's reply back to
     * editBean.
     */
    private final int REQUEST_EDIT_REMARK = 101;//学校修改备注
    /**
     * One formatter serves both the date label and the cache keys, so a key depends only on the
     * local calendar day and not on the time of day.
     */
    private final SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final String NO_RECODE_MSG = "没有查到近期记录";
    /**
     * The single mutable selected day; the arrows, the calendar and the intent all call setTime on
     * this same instance, and its time of day stays whatever it was last set to.
     */
    private final Date mSelectedDate = new Date();
    private long mUpperTimeInMillis;//选择日期最大毫秒
    private long mLowerTimeInMillis;//选择日期最小毫秒

    private AttendacneStuIntentData mData;
    /**
     * Horizontal strip holding the student tabs; it is made visible only when two or more children
     * are returned.
     */
    private HorizontalScrollView mScorll;
    private RadioGroup mGroup;
    private TextView dateText;
    private View mListHeader;
    /**
     * Text shown when a loaded day has no records; updateList toggles it.
     */
    private TextView mLionText;
    /**
     * The list the adapter displays; the field is final, so updateList brings it in line with each
     * new list through RecyclerUtil instead of replacing it.
     */
    private final List<stuAttendanceBean> stuAttendanceBeans = new ArrayList<>();
    /**
     * Shared empty list passed to updateList whenever no records should show; nothing here adds to
     * it.
     */
    private final List<stuAttendanceBean> emptyBeans = new ArrayList<>();
    /**
     * Attendance lists keyed by getCacheKey, at most 100 entries because each entry counts as 1;
     * every successful attendance reply is stored, including replies for a day no longer shown.
     */
    private final LruCache<String, List<stuAttendanceBean>> mCache = new LruCache<>(100);//缓存的到离校数据
    private AttendanceAdapter mAdapter;
    /**
     * Created on the first tap of the date label and reused afterwards.
     */
    private CalendarPanl calendarPanl;

    private void initLayout() {
        mScorll = (HorizontalScrollView) findViewById(R.id.attendance_student_layout);
        mGroup = (RadioGroup) findViewById(R.id.attendance_student_group);
        mGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.attendance_date_left).setOnClickListener(mUnDoubleClickListener);
        dateText = (TextView) findViewById(R.id.attendance_date_text);
        dateText.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.attendance_date_rifht).setOnClickListener(mUnDoubleClickListener);
        RecyclerView mRecycler = (RecyclerView) findViewById(R.id.attendance_recycleview);
        mRecycler.setHasFixedSize(false);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 12 recycled views of view type 0 for reuse when the list changes.
        mRecycler.getRecycledViewPool().setMaxRecycledViews(0,12);
        // The last argument tells the adapter whether the intent carried a student.
        mAdapter = new AttendanceAdapter(this, stuAttendanceBeans,mData.getStudent() != null);
        mRecycler.setAdapter(mAdapter);
        MDefaultItemAnimator animator = new MDefaultItemAnimator();
        mRecycler.setItemAnimator(animator);
        mListHeader = findViewById(R.id.attendance_list_header);
        mLionText = (TextView) findViewById(R.id.attendance_nodata);
        // initDataLayout must run after the views exist, since it hides the student strip and may
        // start a children request whose reply fills that strip.
        initDataLayout();
    }

    /**
     * The student whose records are shown; null until one is known, and each request and the
     * calendar panel check for that before use.
     */
    private studentBean mStu;
    /**
     * Children returned by requestChildren, in server order; a tab's radio id is its index here
     * plus one.
     */
    private final List<studentBean> students = new ArrayList<>();

    private void initDataLayout() {
        // Three cases follow: a student passed in (optionally with a preset date), a user of type
        // 2 who is treated as the student, and anyone else, whose children must be fetched first.
        mStu = mData.getStudent();
        updateTitle();
        mScorll.setVisibility(View.GONE);
        if (mStu == null) {
            if(mIdentity.user_type == 2){
                studentInit = true;
                mStu = new studentBean();
                mStu.class_id = mIdentity.class_id;
                mStu.uid = mIdentity.uid;
                mStu.show_name = BaseData.getInstance(this).realName;
            }else{
                studentInit = false;
                requestChildren();
            }
        } else {
            studentInit = true;
            // A date time of 0 means none was given, so the current day stays selected.
            if(mData.getDateTime() !=0) {
                mSelectedDate.setTime(mData.getDateTime());
            }
        }
        // Enables the recent-records button only if a student was found here; on the children path
        // it is enabled later from initStudentData.
        checkRight();
    }

    /**
     * Only attendance types 1 and 2 set a title; the student's name is put in front when known,
     * otherwise the generic title serves both the no-student and no-name cases.
     */
    private void updateTitle() {
        if (mStu == null) {
            switch (mData.getAttendanceType()) {
                case 1://到校考勤
                    setTitleMiddle("学生到校考勤");
                    break;
                case 2://到寝考勤
                    setTitleMiddle("学生到寝考勤");
                    break;
            }
        } else {
            switch (mData.getAttendanceType()) {
                case 1://到校考勤
                    if(TextUtils.isEmpty(mStu.show_name)){
                        setTitleMiddle("学生到校考勤");
                    }else {
                        setTitleMiddle(mStu.show_name + "的到校考勤");
                    }
                    break;
                case 2://到寝考勤
                    if(TextUtils.isEmpty(mStu.show_name)){
                        setTitleMiddle("学生到寝考勤");
                    }else {
                        setTitleMiddle(mStu.show_name + "的到寝考勤");
                    }
                    break;
            }
        }
    }


    /**
     * True only while the children request is pending; updateDateAttendance checks it so a date
     * change during loading does not send a second children request.
     */
    private boolean requestChildren = false;
    private void requestChildren() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", mIdentity.uid);
            object.put("class_id",mIdentity.class_id);
            showLoad();
            // The flag is set before sending, so the updateDateAttendance call that onCreate makes
            // right afterwards sees it and does not send a duplicate request.
            requestChildren = true;
            mHostInterface.startTcp(this, 21, 25, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Cleared on any reply, success or failure.
                    requestChildren = false;
                    if (result.isSuccessed()) {
                        try {
                            // The list is rebuilt from scratch on each reply, so a repeated
                            // request does not duplicate children.
                            students.clear();
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray array = object.optJSONArray("list");
                            // If the response has no "list" array, array is null and no children
                            // are added.
                            for (int index = 0; array != null && index < array.length(); index++) {
                                JSONObject nObj = array.getJSONObject(index);
                                studentBean bean = new studentBean();
                                // A missing uid_child or class_id becomes 0; card_num and name are
                                // copied only when present and not JSON null, so otherwise they
                                // stay unset and can be filled from attendance data later.
                                bean.uid = nObj.optLong("uid_child");
                                bean.class_id = nObj.optInt("class_id");
                                if(!nObj.isNull("card_num")){
                                    bean.card_num = nObj.optString("card_num");
                                }
                                if(!nObj.isNull("name")){
                                    bean.show_name = nObj.optString("name");
                                }
                                students.add(bean);
                            }
                            initStudentData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {//获取失败
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once a student has been settled, by initDataLayout or when the children list arrives
     * (even an empty one), so updateDateAttendance stops asking for children.
     */
    private boolean studentInit = false;
    private void initStudentData() {
        studentInit = true;
        int size = students.size();
        // With no children the strip is hidden and the empty list shows; with one child that child
        // becomes the student and its records load; with more, a tab strip is built and the first
        // tab is checked.
        switch (size) {
            case 0:
                dismissLoad();
                mScorll.setVisibility(View.GONE);
                updateList(emptyBeans);
                break;
            case 1:
                //设置一个默认选择的对象
                mStu = students.get(0);
                // updateDateAttendance now skips the children branch because studentInit is true,
                // and loads this child's records.
                updateDateAttendance();
                break;
            default:
                mScorll.setVisibility(View.VISIBLE);
                mGroup.removeAllViews();
                RadioButton radioButton;
                int checkId;
                Resources resources = getResources();
                ColorStateList stateList = resources.getColorStateList(R.color.attendance_student_label_text_color);
                float mPadding = resources.getDimension(R.dimen.attendance_activity_padding_left_right);
                // Sizes scale with screen width, divided into 10.75 units after the side padding.
                // For a 1080 px screen with 40 px padding, unit = 1000 / 10.75 ≈ 93.0, giving tabs
                // 209 px wide, spacing 93 px (55 px when there are more than three children),
                // bottom padding 16 px and text about 41.9 px.
                float unit =  (ScreenlUtil.getScreenWidth(this) - mPadding * 2) / 10.75f;
                int mItemWidth = (int) (unit * 2.25f);
                int mItemSpace = (int) unit;
                if(size>3){
                    mItemSpace = (int) (unit * 0.6f);
                }
                int mItemPadding = (int) (unit * 0.18f);
                float mItemTextSize = unit * 0.45f;

                // The scroll view gets a height of one unit and side margins of one spacing.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        (int) unit);
                params.setMargins(mItemSpace,0,mItemSpace,0);
                mScorll.setLayoutParams(params);
                for (int index = 0; index < size; index++) {
                    // Ids start at 1, and onCheckedChanged subtracts 1 to get back to the index in
                    // students.
                    checkId = index + 1;
                    radioButton = getRadioButton(checkId,mItemWidth,mItemTextSize,stateList);
                    radioButton.setPadding(0,0,0,mItemPadding);
                    // Only tabs after the first get a left margin, so the spacing falls between
                    // tabs and not before the first one.
                    if (index != 0) {
                        RadioGroup.LayoutParams nParams = (RadioGroup.LayoutParams) radioButton.getLayoutParams();
                        nParams.setMargins(mItemSpace, 0, 0, 0);
                    }
                    radioButton.setText(students.get(index).show_name);
                    mGroup.addView(radioButton);
                }
                ((RadioButton) mGroup.getChildAt(0)).setChecked(true);
                break;
        }
        // checkRight is posted to the strip's message queue, so it runs after the current pass
        // instead of immediately.
        mGroup.post(new Runnable() {
            @Override
            public void run() {
                checkRight();
            }
        });
    }

    /**
     * Builds a tab-styled radio button: fixed width, full parent height, single-line centered text
     * sized in pixels, the label selector background and no radio circle.
     */
    private RadioButton getRadioButton(int id,int width,float textTize,ColorStateList stateList){
        RadioButton button = new RadioButton(this);
        button.setId(id);
        button.setLayoutParams(new RadioGroup.LayoutParams(width,RadioGroup.LayoutParams.MATCH_PARENT));
        button.setBackgroundResource(R.drawable.selector_attendance_student_label_background);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,textTize);
        button.setGravity(Gravity.CENTER);
        button.setMaxLines(1);
        button.setTextColor(stateList);
        // On KitKat and older the circle is removed by setting CompoundButton's private
        // mButtonDrawable field to null through reflection; if that throws, the trace is printed
        // and the default circle stays. Newer versions call setButtonDrawable(null).
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)//通过反射清除按钮图标
        {
            try
            {
                Field field = button.getClass().getSuperclass().getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                field.set(button, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            button.setButtonDrawable(null);
        }
        return button;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.attendance_date_left:
                        // Steps back exactly 86,400,000 ms (24 × 60 × 60 × 1000), so the time of
                        // day is kept; a step that would fall below mLowerTimeInMillis is refused
                        // with a message and the date does not change.
                        long temp = mSelectedDate.getTime() - 24 * 60 * 60 * 1000;
                        if (temp < mLowerTimeInMillis) {
                            showMessage("超出日期选择范围");
                        } else {
                            mSelectedDate.setTime(temp);
                            updateDateText();
                            updateDateAttendance();
                        }
                        break;
                    case R.id.attendance_date_rifht:
                        // The forward step mirrors the back step, with mUpperTimeInMillis as the
                        // limit.
                        temp = mSelectedDate.getTime() + 24 * 60 * 60 * 1000;
                        if (temp > mUpperTimeInMillis) {
                            showMessage("超出日期选择范围");
                        } else {
                            mSelectedDate.setTime(temp);
                            updateDateText();
                            updateDateAttendance();
                        }
                        break;
                    case R.id.attendance_date_text:
                        // The panel is built once; the attendance type is fixed for this screen,
                        // but the user parameter is reset on every open because the selected
                        // student can change.
                        if(calendarPanl == null){
                            calendarPanl = new CalendarPanl(AttendanceStudentActivity.this);
                            calendarPanl.setOnCalendarListener(AttendanceStudentActivity.this);
                            calendarPanl.setAttendanceType(mData.getAttendanceType());
                        }
                        // Without a student the panel is still created but not shown.
                        if (mStu == null) {
                            break;
                        }
                        calendarPanl.setUserParam(new CalendarPanl.CalendarUserParam(mStu.uid,mStu.class_id));
                        calendarPanl.show(mSelectedDate.getTime());
                        break;
                }
            }
        };
    }


    private void updateDateText() {
        dateText.setText(sp.format(mSelectedDate));
    }

    @Override
    public void onCalendarClick(long date){
        // The calendar's pick is applied without the range checks the arrows make.
        mSelectedDate.setTime(date);
        updateDateText();
        updateDateAttendance();
    }


    @Override
    public void onCheckedChanged(RadioGroup group,@IdRes int checkedId) {
        // With zero or one child the selection is handled by initStudentData, so only a strip of
        // several children maps checkedId back to students[checkedId − 1], and ids out of range
        // are ignored.
        int size = students.size();
        if (size>1) {
            int index = checkedId - 1;
            if (index >= 0 && index < size) {
                mStu = students.get(index);
                updateTitle();
            }
        }
        // Runs on every check change, including the one initStudentData triggers, so the first
        // child's records load at that point.
        checkRight();
        updateDateAttendance();
    }

    /**
     * Fetches the first page of ten card records for the current student's card number, sending an
     * empty string when the number is unknown, and shows them in a NearRecordPanl created on first
     * use.
     */
    private void requestStudentAttendanceRecode(){
        if(mStu == null){
            return;
        }
        try{
            JSONObject object = new JSONObject();
            object.put("index",1);
            object.put("size",10);
            object.put("card_num",TextUtils.isEmpty(mStu.card_num) ? "" : mStu.card_num);
            showLoad();
            mHostInterface.startTcp(this, 21, 21, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading indicator is dismissed before the result is examined, so it
                    // clears for failed replies and parse errors too.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try{
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray jArray = object.optJSONArray("list");
                            ArrayList<AttOriginalLogBean> list = new ArrayList<>();
                            if(jArray != null){
                                int size = jArray.length();
                                for(int index=0;index<size;index++){
                                    list.add(new AttOriginalLogBean(jArray.getJSONObject(index)));
                                }
                            }
                            // The panel is built once and reused for later requests.
                            if(recordPanl == null){
                                recordPanl = new NearRecordPanl(AttendanceStudentActivity.this);
                            }
                            String showName = mStu != null ? mStu.show_name : null;
                            recordPanl.showData(showName,list);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {//获取失败
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private NearRecordPanl recordPanl;//近期刷卡记录
    /**
     * Tag sent with an attendance request and returned by result.getExtend(); it records the day
     * text and student uid the request was made for, because the selection may change before the
     * reply arrives.
     */
    private static class requestAttBean{
        requestAttBean(String date,long uid){
            this.date = date;
            this.uid = uid;
        }
        String date;
        long uid;
    }
    /**
     * Does nothing without a student; otherwise sends the selected day, the attendance type, the
     * child's ids and the caller's identity fields.
     */
    private void requestStudentAttendance() {
        if (mStu == null) {//未请求到子女信息，不必发这个请求了
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("date", StringFormatUtil.getDateTimeString(mSelectedDate));
            object.put("attendance_type", mData.getAttendanceType());
            object.put("uid_child", mStu.uid);
            object.put("child_class_id", mStu.class_id);
            object.put("uid",mIdentity.uid);
            object.put("user_type",mIdentity.user_type);
            object.put("school_id",mIdentity.school_id);
            object.put("class_id",mIdentity.class_id);
            showLoad();
            // The tag stores the day in the same yyyy-MM-dd form as the cache key, so the reply is
            // filed under the day that was asked for.
            requestAttBean bean = new requestAttBean(sp.format(mSelectedDate),mStu.uid);
            mHostInterface.startTcp(this, 21, 20, object.toString(), bean,new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject wholeObj = new JSONObject(result.getContent());
                            JSONArray array = wholeObj.optJSONArray("list");
                            List<stuAttendanceBean> list = new ArrayList<>();
                            if (array != null) {
                                int size = array.length();
                                for (int index = 0; index < size; index++) {
                                    list.add(new stuAttendanceBean(array.getJSONObject(index)));
                                }
                            }
                            requestAttBean temp = (requestAttBean) result.getExtend();
                            // The reply is cached under the key built from its tag, not from the
                            // current selection; a reply for uid 42 keeps its requested day text
                            // followed by "-42" even if the user has moved to another day.
                            String cacheKey = getCacheKey(temp.date,temp.uid);
                            mCache.put(cacheKey, list);
                            if (mStu != null) {
                                // A missing card number is filled first from the response's
                                // top-level field, and otherwise from the first record. Both
                                // apply only when the response is for the current student.
                                if (TextUtils.isEmpty(mStu.card_num) && !wholeObj.isNull("card_num") && mStu.uid == temp.uid) {
                                    mStu.card_num = wholeObj.optString("card_num");
                                }
                                if (TextUtils.isEmpty(mStu.card_num)) {//没有卡号
                                    if (list.size() > 0 && mStu.uid == temp.uid) {//请求返回了数据,当为空时无法从中获取数据
                                        mStu.card_num = list.get(0).card_num;
                                    }
                                }
                                // A missing name is taken from the first record's real_name and
                                // the title is refreshed, again only when the reply belongs to the
                                // current student.
                                if(TextUtils.isEmpty(mStu.show_name)){
                                    if (list.size() > 0 && mStu.uid == temp.uid) {//请求返回了数据,当为空时无法从中获取数据
                                        mStu.show_name = list.get(0).real_name;
                                        updateTitle();
                                    }
                                }
                            }
                            if(cacheKey.equals(getCacheKey(mSelectedDate,mStu.uid))) {//返回的结果对应当前选择的日期和学生
                                updateList(list);
                            }
                        } catch (Exception e) {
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


    /**
     * The first branch runs only when the intent had no student, no student has been settled yet
     * and no children request is pending; otherwise records for mSelectedDate are loaded.
     */
    private void updateDateAttendance() {
        if (mData.getStudent() == null && !studentInit && !requestChildren) {
            requestChildren();
        } else {
            // Compares the full timestamp with the current time plus 86,400,000 ms, so a selection
            // that far ahead gets an empty list and no request.
            if(mSelectedDate.getTime() >= (System.currentTimeMillis() + 24 * 60 * 60 * 1000)){//明天及以后的日期不查询
                updateList(emptyBeans);
                return ;
            }
            if (mStu != null) {
                // A cached list, if there is one, is shown at once and a fresh request is still
                // sent; on a cache miss updateList receives null, which keeps the no-data text
                // hidden until the reply arrives.
                String key = getCacheKey(mSelectedDate, mStu.uid);
                List<stuAttendanceBean> bean = mCache.get(key);
                updateList(bean);
                requestStudentAttendance();
            } else {
                updateList(emptyBeans);
            }
        }
    }

    /**
     * The recent-records button needs a student, so it is enabled exactly when one is set.
     */
    private void checkRight() {
        setRightEnabled(mStu != null);
    }

    /**
     * The no-data text appears only when a non-null list leaves the displayed list empty, which is
     * the case for an empty reply or emptyBeans but not for a cache miss; the header shows
     * whenever the adapter has rows.
     */
    private void updateList(List<stuAttendanceBean> newList) {
        RecyclerUtil.updateRecycler(mAdapter,stuAttendanceBeans,newList);
        boolean emptyList = newList != null;
        int count = stuAttendanceBeans.size();
        mLionText.setVisibility(emptyList && count == 0 ? View.VISIBLE : View.GONE);
        mListHeader.setVisibility(mAdapter.getItemCount()==0 ? View.GONE:View.VISIBLE);
    }

    /**
     * Formats the day with sp, so any two times on the same local day map to one key.
     */
    private String getCacheKey(Date date,long uid){
        return getCacheKey(sp.format(date),uid);
    }

    /**
     * A key is the day text, a dash and the student uid, so each student has separate entries for
     * each day.
     */
    private String getCacheKey(String date,long uid){
        return date+"-"+uid;
    }

    /**
     * The record and row a remark edit was opened for; only one edit is tracked, so starting a new
     * edit replaces the previous one.
     */
    private stuAttendanceBean editBean;
    private int editPosition;

    /**
     * Called with a row's holder; a holder without a bean is ignored. The layout position is kept
     * so the reply can refresh that row.
     */
    public void editAttendanceRemark(AttendanceHolder holder) {
        editBean = holder.stuBean;
        if (editBean != null) {
            editPosition = holder.getLayoutPosition();
            Intent intent = new Intent(this, AttendacneRemarkActivity.class);
            intent.putExtra("intent_att_id", editBean.id);
            intent.putExtra("intent_att_remark", editBean.remark);
            startActivityForResult(intent, REQUEST_EDIT_REMARK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit or a reply without data changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_EDIT_REMARK:
                    if (editBean == null) {
                        break;
                    }
                    // The new remark is written into the bean object saved by
                    // editAttendanceRemark.
                    editBean.remark = data.getStringExtra("intent_att_remark");
                    // The payload asks the adapter for a partial rebind of the remark.
                    mAdapter.notifyItemChanged(editPosition, AttendanceAdapter.UPDATE_REMAEK);
                    break;
            }
        }
    }

    /**
     * Tag for view and pay requests: the record, its row position and the day text selected when
     * viewing was requested; setRecodeReaded later uses them to find the cached list.
     */
    private static class requestRecodeBean{
        stuAttendanceBean bean;
        int position;
        String date;
    }
    /**
     * Asks the server whether the record may be viewed; the reply's res code decides what follows:
     * 0 marks it read, 2 goes to the buy-points path, 3 checks res_user_pay_type, and other codes
     * show a dialog.
     */
    public void requestSeeRecode(stuAttendanceBean bean,int position) {
        if(bean == null){
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("mes_get_id",bean.id);
            object.put("uid", mIdentity.uid);
            object.put("uid_child", bean.uid);
            object.put("class_id",bean.class_id);
            object.put("user_type", mIdentity.user_type);
            // The record id is sent both as mes_get_id and as id.
            object.put("id", bean.id);
            object.put("attendance_type",mData.getAttendanceType());
            showLoad();
            requestRecodeBean recodeBean = new requestRecodeBean();
            recodeBean.bean = bean;
            recodeBean.date = sp.format(mSelectedDate);
            recodeBean.position = position;
            mHostInterface.startTcp(this, 21, 22, object.toString(), recodeBean,new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try{
                            JSONObject object = new JSONObject(result.getContent());
                            final requestRecodeBean tag = (requestRecodeBean) result.getExtend();
                            final int res = object.optInt("res");
                            switch (res){
                                case 0://查看成功
                                    setRecodeReaded(tag);
                                    break;
                                case 2://积分不足
                                    scoreNotEnough(object.optString("url"));
                                    break;
                                case 3://需要支付
                                    // When res_user_pay_type is missing it defaults to 3, which
                                    // falls to the default dialog.
                                    int pay = object.optInt("res_user_pay_type",3);
                                    switch (pay){
                                        case 0://免费查看
                                            setRecodeReaded(tag);
                                            break;
                                        case 1://没有班级包月服务
                                            CommonDialog.Build(AttendanceStudentActivity.this)
                                                    .setMessage("没有班级包月服务").showclose();
                                            break;
                                        case 2://普遍用户按条付费
                                            // The price is captured here and passed to requestPay
                                            // only if the user confirms; otherwise nothing is
                                            // sent.
                                            final double score = object.optDouble("res_pay_score");
                                            CommonDialog.Build(AttendanceStudentActivity.this)
                                                    .setMessage("是否支付积分查看？")
                                                    .setConfirm(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            requestPay(tag,score);
                                                        }
                                                    }).showconfirm();
                                            break;
                                        default:
                                            CommonDialog.Build(AttendanceStudentActivity.this)
                                                    .setMessage("无法查看pay:"+res).showclose();
                                            break;
                                    }
                                    break;
                                case 4://参数不足
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage("参数不足").showclose();
                                    break;
                                case 5://消息已被删除
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage("消息已被删除").showclose();
                                    break;
                                default:
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage("无法查看res:"+res).showclose();
                                    break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {//获取失败
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Pays the given score to unlock the record in the tag: res 1 shows success and marks the row
     * read, 2 goes to scoreNotEnough, and 0 or any other value shows a failure dialog. The same
     * tag travels as the request's extend object, so the reply updates the right cached row.
     */
    private void requestPay(final requestRecodeBean bean, double score){
        try{
            JSONObject obj = new JSONObject();
            obj.put("uid",mIdentity.uid);
            obj.put("uid_child",bean.bean.uid);
            obj.put("class_id",bean.bean.class_id);
            obj.put("pay_score",score);
            obj.put("original_id",bean.bean.id);
            obj.put("user_type", mIdentity.user_type);
            obj.put("attendance_type",mData.getAttendanceType());
            showLoad();
            mHostInterface.startTcp(this, 21, 23, obj.toString(), bean, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try{
                            JSONObject object = new JSONObject(result.getContent());
                            requestRecodeBean tempBean = (requestRecodeBean) result.getExtend();
                            int cost = object.optInt("res");
                            switch (cost){
                                case 0://支付失败
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage("支付失败").showclose();
                                    break;
                                case 1://支付成功
                                    showMessage("支付成功");
                                    setRecodeReaded(tempBean);
                                    break;
                                case 2://用户积分不足
                                    scoreNotEnough(object.optString("url"));
                                    break;
                                default:
                                    CommonDialog.Build(AttendanceStudentActivity.this)
                                            .setMessage("支付失败"+cost).showclose();
                                    break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {//获取失败
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void scoreNotEnough(String url){
        showMessage("积分不足");
        // Android's org.json optString returns the text "null" for a JSON null, so that value and
        // an empty one both mean there is no purchase page, and only the message is shown.
        if(TextUtils.isEmpty(url) || url.equals("null")){
            return;
        }

        ActivityWebIntentData intentData = new ActivityWebIntentData();
        intentData.url = "file:///android_asset" + url;
        intentData.title = "购买积分";
        WebViewActivity.webActivity(this,intentData);
    }

    /**
     * The read flag is set on the cached list for the record's date. The row's state is redrawn
     * only if that date is still selected. Positions outside the cached list are
     * ignored.
     */
    private void setRecodeReaded(requestRecodeBean tag){
        // The key uses the record's own uid and the day saved in the tag, so it finds the right
        // list even if the user has switched day or student since the request.
        String key = getCacheKey(tag.date,tag.bean.uid);
        List<stuAttendanceBean> tempList = mCache.get(key);
        // Only the upper bound of the position is checked.
        if(tempList != null && tag.position < tempList.size()){
            tempList.get(tag.position).is_readed = 1;
            if(sp.format(mSelectedDate).equals(tag.date)) {
                mAdapter.notifyItemChanged(tag.position, AttendanceAdapter.UPDATE_STATE);
            }
        }
    }

    private AttendancePhotoDialog photoDialog;
    /**
     * Shows a record photo by path in a dialog built on first use and reused afterwards; an empty
     * path is ignored.
     */
    public void showPhote(String path) {
        if(TextUtils.isEmpty(path)){
            return ;
        }
        if(photoDialog == null) {
            photoDialog = new AttendancePhotoDialog(this);
        }
        photoDialog.showPhote(path);
    }
}
