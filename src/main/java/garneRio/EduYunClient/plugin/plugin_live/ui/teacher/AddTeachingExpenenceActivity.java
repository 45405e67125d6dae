/*
 * Lets a teacher add or edit one teaching-experience entry (begin month, end month and
 * description) and hands the result back to the calling screen through setResult. initData reads
 * an optional EducationSpResult from the intent. When it is present, the screen works in edit
 * mode: initView fills the fields and shows the delete button, so initData has to run first.
 * Touching either date field opens one shared year-month picker, whose confirm callbacks check the
 * chosen month against the current month and against the other bound, kept in start_time and
 * end_time. Saving checks the three fields, stores the 至今 label as 9999-01 and returns the entity;
 * deleting returns only a type flag.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.live.certification.EducationSpResult;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 添加授课经历
 */

public class AddTeachingExpenenceActivity extends BaseTitleActivity implements View.OnTouchListener {

    EditText mAddexpan_describe;//描述
    TextView mAddexpan_limit;//还可输入数字
    private EditText mEt_begin, mEt_end;//开始时间 结束时间
    private TextView tv_fail_reason;//授课经历审核失败原因
    /**
     * Null in add mode. In edit mode this same object is filled in by onClickRight and returned,
     * and changeState may set its audit_status.
     */
    private EducationSpResult entity;//修改时的授课经历实体
    private LinearLayout ll_fail;//审核失败提示布局
    private Button mBtn_delete;//删除经历

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teaching_expenence);
        // Order matters here: initView branches on entity, which initData must set first.
        initData();
        initView();
    }

    private void initData() {
        // If the extra is missing, entity stays null, and initView and onClickRight then treat the
        // screen as adding a new entry.
        entity = (EducationSpResult) getIntent().getSerializableExtra("EducationSpResult");
    }

    private void initView() {
        mAddexpan_describe = (EditText) findViewById(R.id.et_addexpan_describe);
        mAddexpan_limit = (TextView) findViewById(R.id.tv_addexpan_limit);
        mEt_begin = (EditText) findViewById(R.id.et_begin);
        mEt_end = (EditText) findViewById(R.id.et_end);
        tv_fail_reason = (TextView) findViewById(R.id.tv_fail_reason);
        ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
        mBtn_delete = (Button) findViewById(R.id.btn_delete);
        //开始时间点击监听
        mEt_begin.setOnTouchListener(this);
        //结束时间点击监听
        mEt_end.setOnTouchListener(this);
        mBtn_delete.setOnClickListener(mUnDoubleClickListener);
        //限制输入并提示剩余输入个数
        Utility.textHintFormat(mAddexpan_describe, mAddexpan_limit, 150);

        // Add mode has nothing to delete, so the button is hidden and the fields start empty.
        if (entity == null) {
            mBtn_delete.setVisibility(View.GONE);
        } else {
            mBtn_delete.setVisibility(View.VISIBLE);
            // A begin value that contains "T" is parsed by StringFormatUtil.getDate and shown as
            // year-month text; any other stored value is shown unchanged.
            if (entity.begin.contains("T")) {
                Date startTime = StringFormatUtil.getDate(entity.begin);
                // The end value is parsed in this branch too, so the branch is chosen by begin
                // alone.
                Date endTime = StringFormatUtil.getDate(entity.end);
                mEt_begin.setText(StringFormatUtil.getDateyyyy_MMString(startTime));
                // An end value that contains 9999 is the open-ended marker that onClickRight
                // writes for the 至今 label, so it shows as the label and not as a date; for example
                // 9999-01 is shown as 至今.
                if (entity.end.contains("9999")) {
                    mEt_end.setText("至今");
                } else {
                    mEt_end.setText(StringFormatUtil.getDateyyyy_MMString(endTime));
                }
            } else {
                mEt_begin.setText(entity.begin);
                if (entity.end.contains("9999")) {
                    mEt_end.setText("至今");
                } else {
                    mEt_end.setText(entity.end);
                }
            }
            // Trimmed the same way onClickRight trims the text before saving, so reopening an
            // entry shows what was stored.
            mAddexpan_describe.setText(entity.desc.trim());

            // Only status 2 shows the failure box. The reason text is set only when it is
            // non-empty; otherwise tv_fail_reason keeps its previous text.
            if (entity.audit_status == 2) {//审核失败
                ll_fail.setVisibility(View.VISIBLE);
                if (!StringFormatUtil.isStringEmpty(entity.failure_reason)) {
                    tv_fail_reason.setText(entity.failure_reason);
                }
            }

        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("教学经历");
        setTitleRight("保存");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // The checks run in the order begin, end, description. The first failure shows one message
        // and returns, so no result is set until all three are filled. A description made only of
        // whitespace counts as empty.
        if (TextUtils.isEmpty(mEt_begin.getText().toString())) {
            showMessage("请输入开始时间!");
            return;
        }
        String end = mEt_end.getText().toString();
        if (TextUtils.isEmpty(end)) {
            showMessage("请输入结束时间!");
            return;
        }
        if (TextUtils.isEmpty(mAddexpan_describe.getText().toString().trim())) {
            showMessage("请输入一段话进行描述!");
            return;
        }
        // Both branches fill the entity the same way. Only edit mode adds type=1, which lets the
        // caller tell an update from a new entry; delete sends type=0.
        if (entity == null) {//新增
            entity = new EducationSpResult();
            entity.desc = mAddexpan_describe.getText().toString().trim();
            entity.begin = mEt_begin.getText().toString();
            // The 至今 label is stored as 9999-01, and initView's 9999 check turns it back into the
            // label.
            if (end.equals("至今")) {
                end = "9999-01";
            }
            entity.end = end;
            Intent intent = new Intent();
            intent.putExtra("EducationSpResult", entity);
            setResult(RESULT_OK, intent);
        } else {//编辑
            entity.desc = mAddexpan_describe.getText().toString().trim();
            entity.begin = mEt_begin.getText().toString();
            if (end.equals("至今")) {
                end = "9999-01";
            }
            entity.end = end;
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("EducationSpResult", entity);
            setResult(RESULT_OK, intent);
        }
        // finish comes after setResult, so the caller receives RESULT_OK together with the extras.
        finish();
    }

    /**
     * Created on the first touch and then reused by both date fields.
     */
    SelectDateTime selectTimePop;
    Date startTime, endTime;
    /**
     * Months picked in this session, as values from StringFormatUtil.getDateTime. A value of 0
     * means no month has been picked yet, which turns off the start-versus-end check.
     */
    private long start_time, end_time;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens the picker, so one touch gesture opens it once. Returning false
        // below leaves the touch unconsumed, so the EditText still handles it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            if (id == R.id.et_begin) {
                if (selectTimePop == null) {
                    selectTimePop = HostImpl.getHostInterface(this).getSelectDateTime(this);
                }
                String startTimeStr = mEt_begin.getText().toString();
                Date date;
                // The picker opens on the month already in the field. An empty field, or text that
                // yyyy_mm cannot parse, falls back to today.
                if (StringFormatUtil.isStringEmpty(startTimeStr)) {
                    date = new Date();
                } else {
                    try {
                        date = StringFormatUtil.yyyy_mm.parse(startTimeStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date = new Date();
                    }
                }
                selectTimePop.SelectYearMonth(getTitleBar(),
                        date,
                        new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date dateTime) {
                                // The chosen date is cut down to yyyy-MM text and then turned into
                                // a number, so comparisons work by month. Today's month goes
                                // through the same steps, so picking the current month gives a
                                // value equal to curr_longtime and passes.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                                String datetime = sdf.format(dateTime);
                                long time = StringFormatUtil.getDateTime(datetime);
                                start_time = time;
                                String curr_time = sdf.format(new Date());
                                long curr_longtime = StringFormatUtil.getDateTime(curr_time);
                                // A start month after the current month is replaced by the current
                                // month's yyyy-MM text; start_time keeps the value that was
                                // picked.
                                if (start_time > curr_longtime) {//开始时间大于当前时间
                                    mEt_begin.setText(curr_time);
                                    changeState();
                                    return;
                                } else if (end_time != 0 && start_time > end_time) {
                                    showMessage(getString(R.string.edit_course_num_error));
                                    start_time = 0;
                                    return;
                                } else {
                                    AddTeachingExpenenceActivity.this.startTime = dateTime;
                                    mEt_begin.setText(datetime);
                                    // Every accepted date change hides the failure box and marks
                                    // an entry being edited as not submitted.
                                    changeState();
                                }
                            }
                        });
            } else if (id == R.id.et_end) {
                if (selectTimePop == null) {
                    selectTimePop = HostImpl.getHostInterface(this).getSelectDateTime(this);
                }
                String endtTimeStr = mEt_end.getText().toString();
                Date date1;
                // Same fallback to today as for the start field.
                if (StringFormatUtil.isStringEmpty(endtTimeStr)) {
                    date1 = new Date();
                } else {
                    try {
                        date1 = StringFormatUtil.yyyy_mm.parse(endtTimeStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date1 = new Date();
                    }
                }
                selectTimePop.SelectYearMonth(getTitleBar(),
                        date1,
                        new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date dateTime) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                                String datetime = sdf.format(dateTime);
                                long time = StringFormatUtil.getDateTime(datetime);
                                end_time = time;

                                String curr_time = sdf.format(new Date());
                                long curr_longtime = StringFormatUtil.getDateTime(curr_time);
                                // Any end month after the current month becomes the 至今 label,
                                // which onClickRight then saves as 9999-01. end_time keeps the
                                // value that was picked.
                                if (end_time > curr_longtime) {//结束时间大于当前时间
                                    mEt_end.setText("至今");
                                    changeState();
                                    return;
                                } else if (start_time > end_time) {
                                    end_time = 0;
                                    showMessage(getString(R.string.edit_course_num_error));
                                    return;
                                } else {
                                    AddTeachingExpenenceActivity.this.endTime = dateTime;
                                    mEt_end.setText(datetime);
                                    changeState();
                                }
                            }
                        });
            }
        }
        return false;
    }

    /**
     * 如果为审核失败的授课经历
     * 当前项状态更新为未提交，列表页ui同步
     */

    private void changeState() {
        // Called only after an accepted date pick; editing the description does not call it.
        ll_fail.setVisibility(View.GONE);
        if (entity != null) {
            entity.audit_status = 1;//1未提交
        }
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Delete asks for confirmation and then returns type=0 without the entity, so the
                // caller must know which entry it opened this screen for.
                if (v.getId() == R.id.btn_delete) {//删除
                    CommonDialog.Build(AddTeachingExpenenceActivity.this)
                            .setMessage("确认删除该经历?")
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("type", 0);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            })
                            .showconfirm();
                }
            }
        };
    }

}
