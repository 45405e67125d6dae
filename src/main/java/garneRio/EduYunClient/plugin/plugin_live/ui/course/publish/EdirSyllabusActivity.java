/*
 * Lets a teacher add course-hour rows, each with a title and start/end time, then submit them with
 * the course data received in the intent as one TCP request. The add button inflates rows into
 * mLl_course, and each row's time fields open the picker shared in selectTimePop. The title-bar
 * "done" button reads every row into publishEntity.courseHours and asks for confirmation. Only
 * after confirmation does creatLive send the request. A rejection naming a row marks that row's
 * time fields with the fork icons, and picking a valid time for a field hides its icon again.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Description: 修改课时
 */
public class EdirSyllabusActivity extends BaseTitleActivity implements View.OnTouchListener {
    /**
     * Pattern for the text written into every time field; the StringFormatUtil helpers later read
     * that text back, both to compare start and end and to seed the picker when it reopens.
     */
    private final static String DATE_FORMATE_STR = "yyyy年MM月dd日 HH:mm";
    private EditText mEt_name, mEt_start_time, mEt_end_time;
    private TextView mTv_name_limit;

    private LayoutInflater mInflater;//获取局部VIew布局转换

    private LinearLayout mAdd_expenence, mLl_course;
    /**
     * Read from shared preferences in onCreate and sent unchanged as teacher_id in the create
     * request.
     */
    private int teacher_id;
    /**
     * Taken from the intent in initView; onClickRight and creatLive use it without a null check,
     * so this screen needs the "IntentData" extra.
     */
    private PublishCouseEntity publishEntity;
    //开始结束时间选择
    private SelectDateTime selectTimePop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_syllabus);
        // Looks up "teacher_id" in the "teacher" preference store; whatever value comes back is
        // what creatLive sends.
        teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
        //获取扩展layout布局
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        initView();
    }

    /**
     * Fork icons beside the top start and end fields; onTouch hides them once a valid time has
     * been confirmed.
     */
    private ImageView iv_fork_end, iv_fork_start;

    private void initView() {
        mEt_name = findViewById(R.id.et_name);
        mTv_name_limit = findViewById(R.id.et_name_limit);
        mEt_start_time = findViewById(R.id.et_start_time);
        mEt_end_time = findViewById(R.id.et_end_time);
        mAdd_expenence = findViewById(R.id.add_expenence);
        mLl_course = findViewById(R.id.ll_course);

        iv_fork_end = findViewById(R.id.fork_end);
        iv_fork_start = findViewById(R.id.fork_start);

        mAdd_expenence.setOnClickListener(mUnDoubleClickListener);
        // Caps the name at 50 characters, with mTv_name_limit showing the count; inflated rows get
        // the same limit.
        Utility.textHintFormat(mEt_name, mTv_name_limit, 50);
        //开始结束时间选择
        mEt_start_time.setOnTouchListener(this);
        mEt_end_time.setOnTouchListener(this);

        // A null event means the action came from the soft keyboard's action button rather than a
        // key, so it is treated as an unknown key and passes through; only a real Enter key is
        // consumed, which keeps the title on one line.
        mEt_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                int keyCode = event == null ? KeyEvent.KEYCODE_UNKNOWN : event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        MTextUtil.wipe_Emoji(mEt_name);

        Intent intent = getIntent();
        publishEntity = (PublishCouseEntity) intent.getSerializableExtra("IntentData");
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.course_4));
        setDefaultBack();
        setTitleRight(getResources().getString(R.string.done));
    }

    @Override
    public void onClickRight() {
        // Only the inflated rows inside mLl_course are collected; the top fields set up in
        // initView are read by nothing in this method.
        int number = mLl_course.getChildCount();

        // The list is emptied before validation, so every press rebuilds courseHours from the rows
        // as they now stand, and rows removed since the last press drop out.
        if (publishEntity.courseHours == null) {
            publishEntity.courseHours = new ArrayList<>();
        } else {
            publishEntity.courseHours.clear();
        }

        for (int i = 0; i < number; i++) {
            View temp = mLl_course.getChildAt(i);
            EditText name = temp.findViewById(R.id.et_name);
            EditText startTime = temp.findViewById(R.id.et_start_time);
            EditText endTime = temp.findViewById(R.id.et_end_time);
            // Rows are checked in screen order and the first empty field stops the whole submit;
            // the message names the row with numToUpper(i + 1), so the third row is reported as
            // numToUpper(3).
            if (TextUtils.isEmpty(name.getText().toString().trim())) {
                showMessage(getResources().getString(R.string.edit_course_name, MyTextUtil.numToUpper(i + 1)));
                return;
            }

            if (TextUtils.isEmpty(startTime.getText().toString())) {
                showMessage(getResources().getString(R.string.edit_course_start_time, MyTextUtil.numToUpper(i + 1)));
                return;
            }
            if (TextUtils.isEmpty(endTime.getText().toString())) {
                showMessage(getResources().getString(R.string.edit_course_end_time, MyTextUtil.numToUpper(i + 1)));
                return;
            }

            // A throwaway outer entity exists only because CourseSummary is an inner class and
            // needs an enclosing instance.
            PublishCouseEntity entity = new PublishCouseEntity();
            PublishCouseEntity.CourseSummary courseSummary = entity.new CourseSummary();
            courseSummary.lesson_type = 0;
            courseSummary.lesson_title = name.getText().toString().trim();
            courseSummary.begintime = startTime.getText().toString();
            courseSummary.endtime = endTime.getText().toString();
            // The order sent is taken from the row's current position, not from its tv_num label,
            // so after a deletion the remaining rows are numbered without gaps.
            courseSummary.order = MyTextUtil.numToUpper(i + 1);
            publishEntity.courseHours.add(courseSummary);
        }

        // Nothing goes to the server until the user confirms this dialog; cancelling leaves
        // courseHours filled but unsent.
        CommonDialog.Build(this).setTitle("确定发布？").setMessage("一旦发布课程将不可修改")
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        creatLive();
                    }
                }).showconfirm();
    }


    private void creatLive() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("teacher_id", teacher_id);
            jsonObject.put("subject_id", publishEntity.subject_id);
            jsonObject.put("grade_id", publishEntity.grade_id);
            jsonObject.put("name", publishEntity.course_name);
            // limitamount is always sent as 0.
            jsonObject.put("limitamount", 0);
            jsonObject.put("price", publishEntity.price);
            // Sends the full price as disprice when disstatus is 0 and the stored disprice when it
            // is 1; for example disstatus 0 with price 100 sends disprice 100. Any other status
            // leaves disprice out of the request.
            if (publishEntity.disstatus == 0) {
                jsonObject.put("disprice", publishEntity.price);
            } else if (publishEntity.disstatus == 1) {
                jsonObject.put("disprice", publishEntity.disprice);
            }
            jsonObject.put("disreason", "");
            jsonObject.put("introduction", publishEntity.course_des);
            jsonObject.put("goal", publishEntity.goal);

            // Each CourseSummary becomes one lesson object, in list order, with the five fields
            // filled in onClickRight.
            JSONArray lessons = new JSONArray();
            for (int i = 0; i < publishEntity.courseHours.size(); i++) {
                PublishCouseEntity.CourseSummary temp = publishEntity.courseHours.get(i);
                JSONObject lesson = new JSONObject();
                lesson.put("lesson_type", temp.lesson_type);
                lesson.put("lesson_title", temp.lesson_title);
                lesson.put("begintime", temp.begintime);
                lesson.put("endtime", temp.endtime);
                lesson.put("order", temp.order);
                lessons.put(lesson);
            }
            jsonObject.put("lessons", lessons);

            // 主命令 25，子命令 19：教师创建直播课程
            mHostInterface.startTcp(this, 25, 19, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A null result or a reply for another command pair is ignored, and a reply
                    // that is not successful shows nothing.
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() == 25 && result.getSubcommond() == 19) {
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getContent());
                                // optInt returns 0 when "res" is missing, which falls through to
                                // the last branch and shows "reason" (empty if absent).
                                int res = jsonObject.optInt("res");
                                if (res > 0) {
                                    showMessage("提交成功");
                                    Intent intent = new Intent(EdirSyllabusActivity.this, IssuePassActivity.class);
                                    EdirSyllabusActivity.this.startActivity(intent);
                                } else if (res == -1) {
                                    // The returned order is used directly as a child index in
                                    // mLl_course. An order equal to the row count passes the
                                    // check, but getChildAt returns null there, so the null check
                                    // skips marking any row.
                                    int order = jsonObject.optInt("order");
                                    String reason = jsonObject.optString("reason");
                                    if (order <= mLl_course.getChildCount()) {
                                        View view = mLl_course.getChildAt(order);
                                        if (view != null) {
                                            ImageView fork_end = view.findViewById(R.id.fork_end);
                                            ImageView fork_start = view.findViewById(R.id.fork_start);
                                            // Showing both icons flags the row's times; the icons
                                            // stay until the user picks a new valid time in that
                                            // row, which hides them again.
                                            fork_start.setVisibility(View.VISIBLE);
                                            fork_end.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    showMessage(reason);

                                } else {
                                    String reason = jsonObject.optString("reason");
                                    showMessage(reason);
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

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Supplies the click listener that initView attaches to the add button; the base class
        // name suggests it filters repeated taps.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.add_expenence) {
                    // Captured as final so the label below uses the row count from the moment of
                    // the tap; with two rows present the new row is labelled with numToUpper(3).
                    final int number = mLl_course.getChildCount();
                    // Stops adding at 99 rows, so this button never builds more than 99.
                    if (number == 99) {
                        showMessage("已达到课时最大数!");
                        return;
                    }
                    // Inflating with a null parent means the row's root layout attributes are not
                    // turned into LayoutParams; addView below gives the row the container's
                    // default params.
                    final View course_view = mInflater.inflate(R.layout.layout_item_course_hour, null);

                    TextView tv_num = course_view.findViewById(R.id.tv_num);
                    TextView et_limit = course_view.findViewById(R.id.et_name_limit);
                    TextView tv_delete = course_view.findViewById(R.id.tv_delete);
                    EditText et_name = course_view.findViewById(R.id.et_name);

                    // Declared final so the picker callbacks below can reach this row's own icons
                    // and fields instead of the top ones.
                    final ImageView fork_start = course_view.findViewById(R.id.fork_start);
                    final ImageView fork_end = course_view.findViewById(R.id.fork_end);

                    final EditText et_start_time = course_view.findViewById(R.id.et_start_time);
                    final EditText et_end_time = course_view.findViewById(R.id.et_end_time);

                    // Each row's title gets the same 50-character limit as the top name field.
                    Utility.textHintFormat(et_name, et_limit, 50);//字数限制

                    tv_num.setText(getResources().getString(R.string.course_hour_name, MyTextUtil.numToUpper(number + 1)));

                    et_start_time.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The picker opens only on ACTION_DOWN, so the later events of the
                            // same tap do not open it again.
                            if (v.getId() == R.id.et_start_time && event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (selectTimePop == null) {
                                    selectTimePop = mHostInterface.getSelectDateTime(EdirSyllabusActivity.this);
                                }
                                String startTime = et_start_time.getText().toString();
                                Date dateTime;
                                // The picker starts at the time already in the field, or at the
                                // current time when the field is empty or its text does not parse.
                                if (StringFormatUtil.isStringEmpty(startTime)) {
                                    dateTime = new Date();
                                } else {
                                    try {
                                        dateTime = StringFormatUtil.yyyy_MM_dd_HH_mm.parse(startTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        dateTime = new Date();
                                    }
                                }

                                selectTimePop.SelectDataTime(getTitleBar(), dateTime, new SelectDateTime.OnComfirm() {
                                    @Override
                                    public void comfirm(Date dateTime) {
                                        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                                        String time = format.format(dateTime);//选定日期字符串
                                        // The timestamp is taken from the formatted text rather
                                        // than from dateTime, so it is compared at the same
                                        // precision as the text that gets stored.
                                        long selectTime = StringFormatUtil.getyyyyMMddHHmmDateTime(time);//选定时间戳
                                        // A time already in the past is rejected and the field
                                        // keeps its old value.
                                        if (selectTime < System.currentTimeMillis()) {//开始时间小于当前时间
                                            showMessage(getString(R.string.edit_course_pass));
                                            return;
                                        }
                                        String endStr = et_end_time.getText().toString();
                                        if (!StringFormatUtil.isStringEmpty(endStr)) {
                                            long endTime = StringFormatUtil.getyyyyMMddHHmmDateTime(endStr);//结束时间
                                            // Equal times are rejected too. For example, choosing
                                            // 10:00 as the start when the end is 10:00 or 09:30
                                            // shows the order error and leaves the start
                                            // unchanged.
                                            if (selectTime >= endTime) {
                                                showMessage(getString(R.string.edit_course_num_error));
                                                return;
                                            }
                                        }
                                        // The text is written and the row's fork icon is hidden
                                        // only after both checks pass.
                                        et_start_time.setText(time);
                                        fork_start.setVisibility(View.GONE);
                                    }
                                });
                            }

                            // Returning false lets the EditText keep its normal touch handling.
                            // The picker opens only on ACTION_DOWN, so a single tap opens it
                            // once.
                            return false;
                        }
                    });

                    et_end_time.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Mirrors the start-time handler: it seeds the picker from the end
                            // field and applies the same past-time check, then requires the row's
                            // start to be strictly earlier.
                            if (v.getId() == R.id.et_end_time && event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (selectTimePop == null) {
                                    selectTimePop = mHostInterface.getSelectDateTime(EdirSyllabusActivity.this);
                                }
                                Date dateTime;
                                String endTime = et_end_time.getText().toString();
                                if (StringFormatUtil.isStringEmpty(endTime)) {
                                    dateTime = new Date();
                                } else {
                                    try {
                                        dateTime = StringFormatUtil.yyyy_MM_dd_HH_mm.parse(endTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        dateTime = new Date();
                                    }
                                }

                                selectTimePop.SelectDataTime(getTitleBar(), dateTime, new SelectDateTime.OnComfirm() {
                                    @Override
                                    public void comfirm(Date dateTime) {
                                        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                                        String time = format.format(dateTime);
                                        long selectTime = StringFormatUtil.getyyyyMMddHHmmDateTime(time);//选定时间戳
                                        if (selectTime < System.currentTimeMillis()) {//结束时间小于当前时间
                                            showMessage(getString(R.string.edit_course_pass));
                                            return;
                                        }
                                        String startStr = et_start_time.getText().toString();
                                        if (!StringFormatUtil.isStringEmpty(startStr)) {
                                            // The start is checked against the new end only when a
                                            // start exists; an end chosen first is accepted and is
                                            // checked later, when a start is picked.
                                            if (StringFormatUtil.getyyyyMMddHHmmDateTime(startStr) >= selectTime) {
                                                showMessage(getString(R.string.edit_course_num_error));
                                                return;
                                            }
                                        }
                                        et_end_time.setText(time);
                                        fork_end.setVisibility(View.GONE);
                                    }
                                });
                            }
                            return false;
                        }
                    });

                    tv_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is removed only after the user confirms; later rows move up
                            // one index, and that shifts the positions used for order at submit
                            // time.
                            CommonDialog.Build(EdirSyllabusActivity.this).setMessage("确认删除该课时?").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mLl_course.removeView(course_view);
                                }
                            }).showconfirm();
                        }
                    });

                    // The row is appended at the bottom, so its position equals the number
                    // captured above.
                    mLl_course.addView(course_view);
                }

            }
        };
    }

    /**
     * Handles only the top start and end fields wired in initView. It applies the same picker flow
     * and checks as the per-row handlers, but reads and writes mEt_start_time, mEt_end_time and
     * the iv_fork_* icons.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Date dateTime;
            if (v.getId() == R.id.et_start_time) {
                if (selectTimePop == null) {
                    selectTimePop = mHostInterface.getSelectDateTime(this);
                }
                String startTime = mEt_start_time.getText().toString();
                if (StringFormatUtil.isStringEmpty(startTime)) {
                    dateTime = new Date();
                } else {
                    try {
                        dateTime = StringFormatUtil.yyyy_MM_dd_HH_mm.parse(startTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        dateTime = new Date();
                    }
                }
                selectTimePop.SelectDataTime(getTitleBar(), dateTime, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date dateTime) {
                        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                        String time = format.format(dateTime);
                        long selectTime = StringFormatUtil.getyyyyMMddHHmmDateTime(time);//选定时间戳
                        if (selectTime < System.currentTimeMillis()) {//开始时间小于当前时间
                            showMessage(getString(R.string.edit_course_pass));
                            return;
                        }
                        String endStr = mEt_end_time.getText().toString();
                        if (!StringFormatUtil.isStringEmpty(endStr)) {
                            long endTime = StringFormatUtil.getyyyyMMddHHmmDateTime(endStr);//结束时间
                            if (selectTime >= endTime) {
                                showMessage(getString(R.string.edit_course_num_error));
                                return;
                            }
                        }
                        mEt_start_time.setText(time);
                        iv_fork_start.setVisibility(View.GONE);
                    }
                });
            } else if (v.getId() == R.id.et_end_time) {
                if (selectTimePop == null) {
                    selectTimePop = mHostInterface.getSelectDateTime(this);
                }

                String endTime = mEt_end_time.getText().toString();
                if (StringFormatUtil.isStringEmpty(endTime)) {
                    dateTime = new Date();
                } else {
                    try {
                        dateTime = StringFormatUtil.yyyy_MM_dd_HH_mm.parse(endTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        dateTime = new Date();
                    }
                }
                selectTimePop.SelectDataTime(getTitleBar(), dateTime, new SelectDateTime.OnComfirm() {
                    @Override
                    public void comfirm(Date dateTime) {
                        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                        String time = format.format(dateTime);
                        long selectTime = StringFormatUtil.getyyyyMMddHHmmDateTime(time);//选定时间戳
                        if (selectTime < System.currentTimeMillis()) {//结束时间小于当前时间
                            showMessage(getString(R.string.edit_course_pass));
                            return;
                        }
                        String startStr = mEt_start_time.getText().toString();
                        if (!StringFormatUtil.isStringEmpty(startStr)) {
                            if (StringFormatUtil.getyyyyMMddHHmmDateTime(startStr) >= selectTime) {
                                showMessage(getString(R.string.edit_course_num_error));
                                return;
                            }
                        }
                        mEt_end_time.setText(time);
                        iv_fork_end.setVisibility(View.GONE);
                    }
                });
            }
        }

        // Returning false lets the EditText keep its normal touch handling after the picker has
        // been requested.
        return false;
    }
}
