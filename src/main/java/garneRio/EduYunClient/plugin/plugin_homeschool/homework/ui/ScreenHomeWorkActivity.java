/*
 * Homework filter screen: it collects a class selection and a plan date and returns both to the
 * caller. onCreate reads the earlier date, class names and class ids from the launching intent,
 * and initView shows them and parses the ids into the class sets. Tapping the class label starts
 * PublishSelectClassActivity for a result, which onActivityResult stores; tapping the time label
 * opens a date picker. onClickRight packs ids, names and date into ScreenHomeWorkResultIntentData
 * and finishes with RESULT_OK, using isUpdataClass to choose between the incoming ids and ones
 * rebuilt from newClassSet.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * description ： <作业筛选> .
 * <p/>
 */

public class ScreenHomeWorkActivity extends BaseTitleActivity {

    /**
     * Request code for the class picker; onActivityResult only acts on results carrying this code.
     */
    public static final int CHOSE_CLASS_FLAG = 0x111; // 选择班级
    private static final String DATE_FORMATE_STR = "yyyy-MM-dd";
    private TextView select_class; // 选择班级 点击
    private TextView select_time; // 选择时间 点击
    private HashSet<Integer> oldClassSet; // 上次保存下来的 选中的 班级
    /**
     * getClassIds assigns this to oldClassSet, so both fields can share one set, and the in-place
     * clear/addAll in onActivityResult then changes oldClassSet too.
     */
    private HashSet<Integer> newClassSet; // 新修改之后的班级
    private SelectDateTime selectTimePop;
    private Date datatime; // 选中的时间
    private String plan_time = ""; // 计划时间
    String class_ids = "";
    String class_names = "";
    String classids = "";
    String classnames = "";
    /**
     * Becomes true after any RESULT_OK from the class picker, even an empty selection, and makes
     * onClickRight rebuild ids from newClassSet instead of returning the launch values.
     */
    private boolean isUpdataClass;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选作业");
        setTitleRight("完成");
    }

    /**
     * Joins newClassSet into a comma string, e.g. {3, 7} gives "3,7" in HashSet iteration order;
     * names come from the label text, not the set. A null or empty set yields two empty strings.
     */
    private void putClassIds() {
        if (null == newClassSet || newClassSet.size() == 0) {
            class_ids = "";
            class_names = "";
        } else {
            StringBuilder idsBuilder = new StringBuilder();
            for (Integer id : newClassSet) {
                idsBuilder.append(id).append(',');
            }
            // The set is non-empty on this branch, so there is always one trailing comma to drop.
            idsBuilder.deleteCharAt(idsBuilder.length() - 1);
            class_ids = idsBuilder.toString();
            class_names = select_class.getText().toString().trim();
        }
    }

    /**
     * Parses "5,,x,9" into {5, 9}: empty pieces are skipped, and unparsable pieces leave intid at
     * 0 and are dropped, as is a real id of 0. On an empty string oldClassSet is not replaced, so
     * newClassSet takes whatever it already held, null on first use.
     */
    private void getClassIds(String class_ids) {
        if (!TextUtils.isEmpty(class_ids)) {
            String[] ids = class_ids.split(",");
            oldClassSet = new HashSet<Integer>();
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    int intid = 0;
                    try {
                        intid = Integer.parseInt(id);
                    } catch (Exception e) {
                    }
                    if (intid != 0)
                        oldClassSet.add(intid);
                }
            }
        }
        newClassSet = oldClassSet;
    }


    @Override
    public void onClickRight() {
        super.onClickRight();
        // Class unchanged: return the ids and names received at launch, re-parsed so the sets
        // match them.
        if (!isUpdataClass) { //没有修改班级信息
            class_ids = classids;
            class_names = classnames;
            getClassIds(class_ids);
        } else {
            // 获取 班级ID
            putClassIds();
        }
        // 三种筛选结果封装成类 返回给上一个页面
        ScreenHomeWorkResultIntentData data = new ScreenHomeWorkResultIntentData();
        data.class_ids = class_ids;
        data.class_names = class_names;
        // Null when the launching intent had no "date" extra and no date was picked.
        data.date = plan_time;
        Intent intent = new Intent();
        intent.putExtra("IntentData", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is null when the caller did not supply it; the TextUtils checks in initView
        // handle that.
        plan_time = getIntent().getStringExtra("date");
        classnames = getIntent().getStringExtra("class_names");
        classids = getIntent().getStringExtra("class_ids");
        setContentView(R.layout.activity_screen_homework);
        initView();
    }

    private void initView() {
        // Users with user_type 1 get no class row, so only the date can be filtered.
        if (BaseData.getInstance(this).getIdentity().user_type == 1) { // 该身份下不能选择班级
            findViewById(R.id.layout_select_class).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_select_class).setVisibility(View.VISIBLE);
        }
        select_class = (TextView) findViewById(R.id.homework_select_class);
        select_time = (TextView) findViewById(R.id.homework_select_time);
        select_class.setOnClickListener(mUnDoubleClickListener);
        select_time.setOnClickListener(mUnDoubleClickListener);
        if (!TextUtils.isEmpty(classnames)) {
            select_class.setText(classnames);
            getClassIds(classids);
        }
        if (!TextUtils.isEmpty(plan_time)) {
            try {
                // On a parse failure datatime stays null, so the picker opens without a preset
                // while the label still shows the raw string.
                datatime = new SimpleDateFormat(DATE_FORMATE_STR).parse(plan_time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            select_time.setText(plan_time);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.homework_select_class: // 选择班级
                        Intent intent = new Intent(ScreenHomeWorkActivity.this, PublishSelectClassActivity.class);
                        // The current selection is passed only when non-empty, so the picker can
                        // preselect those classes.
                        if (null != newClassSet && newClassSet.size() > 0)
                            intent.putExtra("IntentData", newClassSet);
                        startActivityForResult(intent, CHOSE_CLASS_FLAG);
                        break;
                    case R.id.homework_select_time: // 选择时间
                        // Created once and reused on later taps.
                        if (null == selectTimePop)
                            selectTimePop = mHostInterface.getSelectDateTime(ScreenHomeWorkActivity.this);
                        selectTimePop.SelectData(getTitleBar(), datatime,
                                new SelectDateTime.OnComfirm() {
                                    @Override
                                    public void comfirm(java.util.Date date) {
                                        // Uses the same yyyy-MM-dd pattern as initView, so a date
                                        // chosen here parses back on the next launch.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                                        simpleDateFormat.format(date);
                                        select_time.setText(simpleDateFormat.format(date));
                                        plan_time = simpleDateFormat.format(date);
                                        datatime = date;
                                    }
                                });
                        break;
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == CHOSE_CLASS_FLAG) {
            isUpdataClass = true;
            if (null != data) {
                HashSet<Integer> set = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                // A missing set counts as "no classes"; clearing keeps the same object rather than
                // nulling it.
                if (set == null) {
                    if (null != newClassSet)
                        newClassSet.clear();
                } else {
                    if (null == newClassSet)
                        newClassSet = set;
                    else {
                        newClassSet.clear();
                        newClassSet.addAll(set);
                    }
                }
                // The label shows the picker's "name" extra, which putClassIds later reads back as
                // class_names.
                String names = data.getStringExtra("name");
                select_class.setText(names);
            }
        }
    }
}
