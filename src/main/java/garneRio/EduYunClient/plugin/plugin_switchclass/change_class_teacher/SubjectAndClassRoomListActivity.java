/*
 * Shows an eight-column weekly timetable grid (one label column plus seven days, Monday to Sunday)
 * fetched from the server and lets a teacher pick lessons for a class change or substitution. The
 * request arrives as a SelectRequestData extra. initDate fetches the timetable into list_week,
 * fills the day headers and builds the title bar. Taps reported by DataAdapter go, sometimes via a
 * classroom dialog, into notifyItemStyle, which edits choseTimeTables, a list shared with the
 * adapter. An item decoration paints column stripes, row dividers and orange outlines around
 * chosen cells. onClickMiddle re-fetches for another period, and onClickRight returns the picks as
 * SelectResultData.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SubjectAssessmentData;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectClassRoomDialog;
import garneRio.EduYunClient.plugin.plugin_switchclass.adapter.DataAdapter;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class SubjectAndClassRoomListActivity extends BaseTitleActivity {

    private BaseData bean;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private IdentityBean baseBean;
    /**
     * Timetable rows, each with a class_hour and a list of day cells; getWeek and onDrawOver
     * assume each row fills eight grid positions.
     */
    private List<LessonChangeTimeTableBean.LessonChangeTimeTable> list_week = new ArrayList<>();
    private TextView tv_title;
    /**
     * Dates from row 1 of the timetable; index 0 belongs to the label column and indexes 1 to 7
     * feed the seven day headers.
     */
    private List<String> list_date = new ArrayList<>();
    private List<SDEnum> list_middle = new ArrayList<>();
    private List<String> middle_data = new ArrayList<>();
    private List<String> list_classdata = new ArrayList<>();
    private Drawable drawable_gray, drawable_milk;
    private boolean isSelect;//判断是否选择课程
    private LessonChangeTimeTableBean.LessonChangeTimeTable changeTimeTable_class_hour;
    private SelectRequestData ruleSelect;
    private SelectRequestData selectRequestData;
    /**
     * Replaced by the intent's list in initIntentData before initView hands it to DataAdapter, so
     * the activity and the adapter share one list object; assigning a new list later would split
     * them.
     */
    private ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
    private int show_type;
    private DataAdapter dataAdapter;
    private Drawable driver;
    private Paint paint;
    /**
     * Current period; its name is the title text and its id goes into selectRequestData.sep_week
     * when the user picks another period.
     */
    private SDEnum changeSdEnum_sep_week;
    private LessonChangeTimeTableBean.LessonChangeTable ChangeTable_subject;
    private int titleHeight;
    /**
     * Starts as the same object as selectRequestData.changeSdEnum_classdata and stays so until a
     * classroom is picked in the dialog.
     */
    private SDEnum changeSdEnum_classdata;

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initDate, which reads selectRequestData and changeSdEnum_sep_week.
        initIntentData();
        setContentView(R.layout.activity_chose_class);
        bean = BaseData.getInstance(this);
        baseBean = BaseData.getInstance(this).getIdentity();

        // initDate is started before initView, and its result callback calls dataAdapter, which
        // initView creates.
        initDate();
        // initDate resets isSelect to false, so picks carried in by the intent are marked as
        // selected again here; otherwise the overlay pass would empty choseTimeTables.
        if (!ListUtil.isEmpty(choseTimeTables))
            isSelect = true;
        initView();
    }

    private void initIntentData() {
        Intent intent = getIntent();
        selectRequestData = (SelectRequestData) intent.getSerializableExtra("IntentData");
        // Only type 2 reads ruleSelect, so the conflict check in notifyItemStyle applies only to
        // that flow.
        switch (selectRequestData.CHANGE_CLASS_TYPE) {
            case 1://选择调课
                show_type = 0;
                break;
            case 2://选择代课
                ruleSelect = (SelectRequestData) intent.getSerializableExtra("rule_data");//已经选好的课程
                break;

        }
        choseTimeTables = selectRequestData.choseTimeTables;
        changeSdEnum_classdata = selectRequestData.changeSdEnum_classdata;
        changeSdEnum_sep_week = selectRequestData.changeSdEnum_sepWeek;
    }

    private void initDate() {
        // Every fetch, including re-fetches from the period popup, clears isSelect; until a cell
        // is tapped, each overlay pass then empties choseTimeTables.
        isSelect = false;
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        LessonChangeTimeTableBean.getLessonChangeTimeTableBeanDate(this, bean.uid, baseBean.school_id, baseBean.user_type, baseBean.class_id, selectRequestData, new OnResultListener<LessonChangeTimeTableBean>() {
            @Override
            public void onResult(LessonChangeTimeTableBean list, String failmsg) {
                // A new title view is built on every result, so the period name and click handling
                // always follow the latest response.
                tv_title = new TextView(SubjectAndClassRoomListActivity.this);

                if (!ListUtil.isEmpty(list_week)) {
                    list_week.clear();
                }
                if (!ListUtil.isEmpty(list_middle)) {
                    list_middle.clear();
                }
                if (list != null) {
                    // A period already known (from the intent or an earlier pick) keeps priority
                    // over the server's current period; otherwise the SDEnum whose name equals
                    // sep_weeks_now is stored, the last match winning since the loop does not
                    // break.
                    if (changeSdEnum_sep_week != null) {
                        tv_title.setText(changeSdEnum_sep_week.name);
                    } else {
                        if (!ListUtil.isEmpty(list.sep_weeks)) {
                            tv_title.setText(list.sep_weeks_now);
                            for (SDEnum sep_week : list.sep_weeks) {
                                if (sep_week.name.equals(list.sep_weeks_now)) {
                                    changeSdEnum_sep_week = sep_week;
                                }
                            }

                        }
                    }
                    tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_textsize));
                    tv_title.setTextColor(getResources().getColor(R.color.blacktext));
                    tv_title.setGravity(Gravity.CENTER);

                    list_week.addAll(list.table);
                    // sep_weeks is added only when present. It feeds the period popup in
                    // onClickMiddle.
                    if (list.sep_weeks != null)
                        list_middle.addAll(list.sep_weeks);

                    if (list_week != null) {
                        getListDate();
                    }
                    // The right-hand button set here is what triggers onClickRight.
                    if (list.has_finish_button == 1) {
                        setTitleRight("完成");
                    } else {
                        removeRight();
                    }
                    // has_sep_week picks the title: 0 shows plain text chosen by op_status, 1
                    // shows the period name with a dropdown icon and enables the middle click that
                    // opens the period popup, 2 shows the period name without the click.
                    switch (list.has_sep_week) {
                        case 0:
                            switch (list.op_status) {
                                case 0:
                                    setTitleMiddle("选择课程");
                                    break;
                                case 1:
                                    setTitleMiddle("");
                                    break;
                                case 2:
                                    if (selectRequestData.table_num == 0)
                                        setTitleMiddle("");
                                    else
                                        setTitleMiddle(list.sep_weeks_now);
                                    break;
                            }

                            break;
                        case 1:
                            tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
                            setTitleMiddle(tv_title);
                            ViewGroup.LayoutParams layoutParams = tv_title.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            tv_title.setLayoutParams(layoutParams);
                            setMidEnabled(true);
                            break;

                        case 2:
                            setTitleMiddle(tv_title);
                            break;

                    }


                } else {
                    showMessage(failmsg);
                }
                // Runs for both success and failure so the grid redraws with whatever list_week
                // now holds.
                dataAdapter.notifyItemRangeChanged(0, dataAdapter.getItemCount());

            }
        });
    }

    /**
     * Needs at least two timetable rows, and row 1 must hold at least eight cells, since indexes 1
     * to 7 of list_date are read.
     */
    private void getListDate() {
        if (list_date.size() > 0) {
            list_date.clear();
        }
        if (list_week.size() > 1) {
            for (LessonChangeTimeTableBean.LessonChangeTable table : list_week.get(1).list) {
                list_date.add(table.date);
            }
            View v = findViewById(R.id.subject_layout_date);
            TextView tv_time = (TextView) v.findViewById(R.id.time_date1);
            TextView tv_time1 = (TextView) v.findViewById(R.id.time_date2);
            TextView tv_time2 = (TextView) v.findViewById(R.id.time_date3);
            TextView tv_time3 = (TextView) v.findViewById(R.id.time_date4);
            TextView tv_time4 = (TextView) v.findViewById(R.id.time_date5);
            TextView tv_time5 = (TextView) v.findViewById(R.id.time_date6);
            TextView tv_time6 = (TextView) v.findViewById(R.id.time_date7);
            // Index 0 is skipped because it belongs to the label column; index 1 is the first day
            // column.
            tv_time.setText(list_date.get(1));
            tv_time1.setText(list_date.get(2));
            tv_time2.setText(list_date.get(3));
            tv_time3.setText(list_date.get(4));
            tv_time4.setText(list_date.get(5));
            tv_time5.setText(list_date.get(6));
            tv_time6.setText(list_date.get(7));
        }
    }

    private void initView() {
        drawable_gray = new ColorDrawable(Color.parseColor("#F6F3EE"));
        drawable_milk = new ColorDrawable(Color.parseColor("#FDF9F6"));

        Resources res = getResources();
        driver = new ColorDrawable(res.getColor(R.color.stroke_light));
        paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setColor(res.getColor(R.color.app_common_color));//设置画笔颜色
        paint.setStyle(Paint.Style.STROKE);//设置画笔填充
        // Decoration geometry is measured in this unit: the header divider sits at two title
        // heights and chosen-cell outlines start at one and a half.
        titleHeight = getResources().getDimensionPixelOffset(R.dimen.common_dp_30);
        recyclerView = (RecyclerView) findViewById(R.id.class_recyclerview);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // Eight spans per row match the position arithmetic in onDrawOver and the layoutPosition %
        // 8 test in onDraw.
        gridLayoutManager = new GridLayoutManager(this, 8);
        recyclerView.setLayoutManager(gridLayoutManager);

        dataAdapter = new DataAdapter(this, list_week, show_type, choseTimeTables);
        recyclerView.setAdapter(dataAdapter);
        dataAdapter.setOnClickSubjectOrClassRoomListener(new DataAdapter.OnClickSubjectOrClassRoomListener() {
            @Override
            public void setDataResult(LessonChangeTimeTableBean.LessonChangeTimeTable table_head, LessonChangeTimeTableBean.LessonChangeTable table_content, int table_num) {
                isSelect = true;

                // Cells offering classrooms open a dialog first and record the pick only after a
                // room is chosen; other cells are recorded directly.
                if (table_content.classrooms.size() != 0) {//弹出教室
                    if (!ListUtil.isEmpty(list_classdata)) {
                        list_classdata.clear();
                    }
                    // The incoming classroom may carry only an id; its name is filled in from the
                    // matching room so the dialog below can preselect it through
                    // selectRequestData, which still holds the same object.
                    for (SDEnum classroom : table_content.classrooms) {
                        list_classdata.add(classroom.name);
                        if (changeSdEnum_classdata != null) {
                            if (TextUtils.isEmpty(changeSdEnum_classdata.name)) {
                                if (classroom.id == changeSdEnum_classdata.id) {
                                    changeSdEnum_classdata.name = classroom.name;
                                }
                            }
                        }
                    }
                    SelectClassRoomDialog selectClassRoomDialog;
                    if (selectRequestData.changeSdEnum_classdata != null) {
                        selectClassRoomDialog = new SelectClassRoomDialog(SubjectAndClassRoomListActivity.this, list_classdata, selectRequestData.changeSdEnum_classdata.name);
                    } else {
                        selectClassRoomDialog = new SelectClassRoomDialog(SubjectAndClassRoomListActivity.this, list_classdata, "");
                    }
                    selectClassRoomDialog.show();
                    selectClassRoomDialog.setOnClassRoomClickListener(new SelectClassRoomDialog.onClassRoomClickListener() {
                        @Override
                        public void setClassRoomData(String classdata) {
                            // The first room whose name equals the chosen text wins; clickCount 1
                            // keeps a single pick.
                            for (SDEnum classroom : table_content.classrooms) {
                                if (classroom.name.equals(classdata)) {
                                    changeSdEnum_classdata = classroom;
                                    notifyItemStyle(table_content, table_head, changeSdEnum_classdata, 1);
                                    break;
                                }
                            }
                        }
                    });
                    selectClassRoomDialog.refreshList();
                    selectClassRoomDialog.setTitle("选择教室");

                } else {//直接布局
                    // getClickNumber decides how many picks may be kept at once for this flow.
                    notifyItemStyle(table_content, table_head, null, getClickNumber());
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Integer division happens before conversion, so for a 1080 px wide list temp is
                // 67.0 and each later column is about 134 px wide.
                float temp = parent.getWidth() / (8 * 2);
                //通过该值给每个点的坐标赋值
                int end = parent.getWidth();
                int top;
                int bottom;
                int left = 0;
                int right;
                right = end / 8;
                // Stripes alternate gray for even columns and milk for odd ones; the first column
                // ends at end / 8, e.g. 135 for width 1080, and each later one adds 2 * temp
                // rounded, giving 269, then 403 and so on.
                for (int i = 0; i < 8; i++) {
                    Drawable d;
                    if (i % 2 == 0)
                        d = drawable_gray;
                    else
                        d = drawable_milk;
                    d.setBounds(left, 0, right, parent.getHeight());
                    d.draw(c);

                    if (i < 8 - 1) {
                        left = right;
                        right = (int) (right + (2 * temp + 0.5f));
                    } else
                        right = end;
                }

                // A one-pixel divider is drawn under the two header rows, at y = 2 * titleHeight.
                top = titleHeight * 2;
                driver.setBounds(0, top - 1, end, top);
                driver.draw(c);

                View view;
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    view = parent.getChildAt(i);
                    RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                    int layoutPosition = holder.getLayoutPosition();
                    // Only label-column cells draw a row divider, one per visible row, and only
                    // below the header divider.
                    if (layoutPosition % 8 == 0) {
                        bottom = view.getBottom();
                        if (bottom > top) {
                            driver.setBounds(0, bottom - 1, end, bottom);
                            driver.draw(c);
                        }
                    }
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // A false isSelect empties choseTimeTables on every redraw, which is how a fresh
                // fetch drops earlier picks.
                if (isSelect ) {//已经选取
                    for (int i = 0; i < list_week.size(); i++) {
                        for (LessonChangeTimeTableBean.LessonChangeTable table : list_week.get(i).list) {
                            if (!ListUtil.isEmpty(choseTimeTables)) {
                                for (ChoseTimeTable timeTable : choseTimeTables) {
                                    if (timeTable.date.equals(table.date) && timeTable.class_hour == list_week.get(i).class_hour) {
                                        // Reduces to i * 8 + weekday: row 2, Wednesday gives 16 +
                                        // 3 = 19, the Wednesday cell of the third row, since
                                        // column 0 is the label.
                                        int position = (i + 1) * 8 - (8 - getWeek(timeTable.date));
                                        int right, left, top, bottom;
                                        View view = gridLayoutManager.findViewByPosition(position);
                                        if (view != null) {
                                            top = view.getTop();
                                            right = view.getRight();
                                            left = view.getLeft();
                                            bottom = view.getBottom();
                                            // Cells whose top lies above one and a half title
                                            // heights are not outlined, so the outline is not
                                            // drawn over the header area.
                                            if (top >= 1.5 * titleHeight) {
                                                // Overrides the colour set in initView; stroke width
                                                // 4 and STROKE style from initView still apply, so
                                                // only the border is drawn.
                                                paint.setColor(0xFFFF8000);//设置画笔颜色
                                                c.drawRect(left, top, right, bottom, paint);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else {
                    choseTimeTables.clear();
                }
            }

        });
    }

    /**
     * Maps a yyyy-MM-dd date to the grid column: Monday 1 through Sunday 7, e.g. a Sunday date
     * returns 7 instead of Calendar.SUNDAY's 1.
     */
    private int getWeek(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            // 0 for an unparsable date points at the label column, so no day cell gets outlined
            // for it.
            return 0;
        }
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        switch (week) {
            case Calendar.SUNDAY:
                return 7;
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
        }
        return 0;
    }

    @Override
    public void onClickMiddle() {
        super.onClickMiddle();
        // The popup lists period names in list_middle order and preselects the one currently shown
        // in the title.
        if (!ListUtil.isEmpty(middle_data)) {
            middle_data.clear();
        }
        for (SDEnum sdEnum : list_middle) {
            middle_data.add(sdEnum.name);
        }
        BaseSubjectPopupWindow popupWindow = new BaseSubjectPopupWindow(SubjectAndClassRoomListActivity.this, middle_data, String.valueOf(tv_title.getText()));
        popupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
            @Override
            public void ChildData(SubjectAssessmentData.Student student) {
            }

            @Override
            public void GetOtherData(String data) {
                for (SDEnum sdEnum : list_middle) {
                    if (sdEnum.name.equals(data)) {
                        changeSdEnum_sep_week = sdEnum;
                        // The period id is narrowed to int for the request, and initDate then
                        // re-fetches the timetable for that period and rebuilds the title.
                        selectRequestData.sep_week = (int) sdEnum.id;
                        tv_title.setText(sdEnum.name);
                        initDate();
                    }
                }
            }
        });
        popupWindow.setTitle("选择调课时间段");
        popupWindow.showAsDropDown(getTitleBar());
    }

    /**
     * A result is set only after at least one accepted tap has filled ChangeTable_subject;
     * otherwise the activity finishes without one, leaving the default RESULT_CANCELED.
     */
    @Override
    public void onClickRight() {
        super.onClickRight();
        if (ChangeTable_subject != null) {
            SelectResultData resultData = new SelectResultData();
            resultData.ChangeTable_subject = ChangeTable_subject;//课程表头部和课程信息
            resultData.changeSdEnum_sepWeek = changeSdEnum_sep_week;//调课时间段
            resultData.changeTimeTable_class_hour = changeTimeTable_class_hour;//课程信息
            resultData.changeSdEnum_classdata = changeSdEnum_classdata;
            resultData.choseTimeTables = choseTimeTables;
            Intent intent = new Intent();
            intent.putExtra("IntentData", resultData);
            setResult(RESULT_OK, intent);

        }
        finish();
    }

    private void notifyItemStyle(LessonChangeTimeTableBean.LessonChangeTable table_content, LessonChangeTimeTableBean.LessonChangeTimeTable table_head, SDEnum sdEnum, int clickCount) {
        // In the substitute flow, the first previously chosen lesson (same date and class hour)
        // cannot be picked again; the method returns before the selection fields are set or the
        // list is changed. This assumes ruleSelect.choseTimeTables has at least one entry.
        if (ruleSelect != null && ruleSelect.choseTimeTables.get(0).date.equals(table_content.date)
                && ruleSelect.choseTimeTables.get(0).class_hour == table_head.class_hour) {
            showMessage("所选课程与原课程冲突");
            return;
        }
        // The last accepted cell and its row become the returned subject and class hour, even if
        // the tap removed the pick from choseTimeTables.
        ChangeTable_subject = table_content;
        changeTimeTable_class_hour = table_head;
        ChoseTimeTable mChoseTimeTable = new ChoseTimeTable(changeTimeTable_class_hour, ChangeTable_subject, sdEnum);
        // Membership relies on ChoseTimeTable's equals, so tapping an already chosen cell takes
        // the else branch.
        if (!choseTimeTables.contains(mChoseTimeTable)) {
            // Keeps at most clickCount picks by dropping the oldest: in the substitute flow with
            // pick A stored, tapping B gives size 1 >= 1, so A is removed and B added.
            if (choseTimeTables.size() >= clickCount) {
                choseTimeTables.remove(0);
                dataAdapter.notifyDataSetChanged();
            }
            choseTimeTables.add(mChoseTimeTable);
        } else {//包含
            // With a one-pick limit, tapping the chosen cell again keeps it; with a larger limit,
            // the tap deselects it.
            if (clickCount > 1)
                choseTimeTables.remove(mChoseTimeTable);
        }
        dataAdapter.notifyDataSetChanged();
    }

    /**
     * Limit on simultaneous picks: type 1 allows as many as there are cells (the sum of all row
     * sizes), types 2 and 3 allow one, any other type yields 0.
     */
    private int getClickNumber() {
        int count = 0;
        if (selectRequestData.CHANGE_CLASS_TYPE == 1) {//调课程
            if (list_week.size() != 0) {
                for (int i = 0; i < list_week.size(); i++) {
                    count = count + list_week.get(i).list.size();
                }
            }
        } else if (selectRequestData.CHANGE_CLASS_TYPE == 2 || selectRequestData.CHANGE_CLASS_TYPE == 3) {//选择代课
            count = 1;
        }
        return count;
    }
}
