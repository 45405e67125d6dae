/*
 * Shows the signed-in user's timetable as an eight-column grid that can be paged back and forward
 * or jumped to a chosen week or term. onCreate fills one RequestData from the account data, and
 * that object is kept and changed by every later action. Each change goes back through
 * initTimeTable, whose callback refills the three lists, stores the ids the result reports, and
 * resets the arrows, labels and empty state. The adapter shares the lesson list by reference, so
 * notifying it after a refill is enough to redraw the grid.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.TeacherTimeTableAdapter;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MyTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.RequestData;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * Also serves as the click listener for the arrows, the term and week labels and the show-time
 * icon. Arrow listeners are attached only after a result says paging in that direction is allowed.
 */
public class TeacherTimeTableActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Lesson cells for the grid; the adapter holds this same instance, so it is cleared and
     * refilled in place rather than replaced.
     */
    private final List<LessonChangeTimeTableBean.LessonChangeTimeTable> list = new ArrayList<>();
    /**
     * Filled from result.time_list and offered as the choices in the week popup.
     */
    private final List<SDEnum> list_week = new ArrayList<>();
    /**
     * Filled from result.term_list and offered as the choices in the term popup.
     */
    private final List<SDEnum> list_classtime = new ArrayList<>();
    /**
     * The included header row. It is hidden together with the grid when a result has no lessons.
     */
    private View view;
    private TextView table_nodata;
    private ImageView table_switch_left;
    private ImageView table_switch_right;
    private TextView table_classtime;
    private TextView table_week;
    private RecyclerView table_recy;
    private TeacherTimeTableAdapter teacherTimeTableAdapter;
    private Drawable line;
    private Drawable one_milk;//乳白色，表格第二、四、六、八列的底色
    private Drawable two_gray;//灰色，表格第一、三、五、七列的底色
    private ImageView table_show_time;
    /**
     * Starts true for the adapter's constructor, but every successful load calls
     * setShowTime(false), so times start hidden after data arrives.
     */
    private boolean isShowTime = true;
    /**
     * Reused for every request; the ids and paging direction written into it stay for the next
     * call.
     */
    private RequestData requestData;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("我的课表");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);
        requestData = new RequestData();
        requestData.uid = BaseData.getInstance(this).uid;
        requestData.school_id = BaseData.getInstance(this).getIdentity().school_id;
        requestData.user_type=BaseData.getInstance(this).getIdentity().user_type;
        requestData.class_id=BaseData.getInstance(this).getIdentity().class_id;

        // initView runs after the request is started, and the result callback reads the views and
        // adapter that initView assigns.
        initTimeTable(requestData);
        initView();
    }

    /**
     * With no network this only shows a message; the lists and views keep their previous contents.
     */
    private void initTimeTable(RequestData requestData) {
        showLoad();
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            dismissLoad();
            return;
        }
        // A null result means failure and only the message is shown; the adapter is still notified
        // either way.
        MyTimetableResult.getTimeTableData(this, requestData, new OnResultListener<MyTimetableResult>() {
            @Override
            public void onResult(MyTimetableResult result, String message) {
                dismissLoad();
                if (result != null) {
                    // Clearing before addAll keeps the lists from piling up old and new entries
                    // across repeated loads.
                    if (!ListUtil.isEmpty(list))
                        list.clear();
                    if (!ListUtil.isEmpty(list_classtime))
                        list_classtime.clear();
                    if (!ListUtil.isEmpty(list_week))
                        list_week.clear();
                    list.addAll(result.table);
                    list_classtime.addAll(result.term_list);
                    list_week.addAll(result.time_list);
                    // Stores the week and term the result actually shows, so the next arrow press
                    // pages from that point.
                    TeacherTimeTableActivity.this.requestData.time_id = result.time_id;
                    TeacherTimeTableActivity.this.requestData.term_id = result.term_id;
                    if (!TextUtils.isEmpty(result.time_name))
                        table_week.setText(result.time_name);
                    if (!TextUtils.isEmpty(result.term_name))
                        table_classtime.setText(result.term_name);
                    // A flag of 0 shows the plain arrow and drops its listener, so the arrow is
                    // shown as disabled and ignores taps. Any other value restores the listener.
                    table_switch_left.setImageResource(result.can_b == 0 ? R.drawable.arrow_switch_left : R.drawable.arrow_switch_left_down);
                    table_switch_left.setOnClickListener(result.can_b == 0 ? null : TeacherTimeTableActivity.this);//不能往前翻时不响应点击
                    table_switch_right.setImageResource(result.can_f == 0 ? R.drawable.arrow_switch_right : R.drawable.arrow_switch_right_down);
                    table_switch_right.setOnClickListener(result.can_f == 0 ? null : TeacherTimeTableActivity.this);
                    // An empty table hides the grid and the header and shows the no-data text. The
                    // show-time icon also stops responding then.
                    table_recy.setVisibility(ListUtil.isEmpty(result.table) ? View.GONE : View.VISIBLE);
                    table_nodata.setVisibility(ListUtil.isEmpty(result.table) ? View.VISIBLE : View.GONE);
                    view.setVisibility(ListUtil.isEmpty(result.table) ? View.GONE : View.VISIBLE);
                    table_show_time.setOnClickListener(ListUtil.isEmpty(result.table) ? null : TeacherTimeTableActivity.this);
                    setShowTime(false);
                } else {
                    showMessage(message);
                }
                teacherTimeTableAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        two_gray = new ColorDrawable(Color.parseColor("#F6F3EE"));
        one_milk = new ColorDrawable(Color.parseColor("#FDF9F6"));
        line = new ColorDrawable(getResources().getColor(R.color.stroke_light));
        table_switch_left = (ImageView) findViewById(R.id.table_switch_left);
        table_switch_right = (ImageView) findViewById(R.id.table_switch_right);
        table_classtime = (TextView) findViewById(R.id.table_classtime);
        table_recy = (RecyclerView) findViewById(R.id.table_recy);
        table_show_time = (ImageView) findViewById(R.id.table_show_time);
        table_week = (TextView) findViewById(R.id.table_week);
        table_nodata = (TextView) findViewById(R.id.table_nodata);
        view = findViewById(R.id.include);
        TextView textView = (TextView) view.findViewById(R.id.time_date_label);
        textView.setText("节数/时间");
        textView.setTextColor(getResources().getColor(R.color.blacktext));
        table_classtime.setOnClickListener(this);
        table_show_time.setOnClickListener(this);
        table_week.setOnClickListener(this);
        // Eight columns, one for lesson numbers and times and seven for days. The decoration below
        // assumes that same count of 8.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 8);
        table_recy.setLayoutManager(gridLayoutManager);
        teacherTimeTableAdapter = new TeacherTimeTableAdapter(this, list, isShowTime);
        table_recy.setAdapter(teacherTimeTableAdapter);
        //颜色填充画布
        table_recy.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                //隔列填充底色
                float ww_part = parent.getWidth() / 16;
                // ww_part is half a column width, computed with integer division before it is
                // stored as a float.
                int parentWidth = parent.getWidth();
                int start = 0;
                int end = parentWidth / 8;
                // Column i runs from start to end. With a width of 810, ww_part is 50 and the
                // first column is 0 to 101. Each next column adds 100, giving 101-201 up to
                // 601-701, and the last runs from 701 to 810, taking the rounding remainder. Even
                // indexes get the gray drawable and odd ones the milk drawable.
                for (int i = 0; i < 8; i++) {
                    Drawable background = (i % 2) == 0 ? two_gray : one_milk;
                    background.setBounds(start, 0, end, parent.getHeight());
                    background.draw(c);
                    int m;
                    // Only the last column snaps to the full width; earlier ones advance by two
                    // half-widths rounded to the nearest pixel.
                    if (i < 7)
                        m = (int) (end + (ww_part * 2 + 0.5f));
                    else
                        m = parentWidth;
                    start = end;
                    end = m;
                }

                //画线条
                int dp_30 = (int) getResources().getDimension(R.dimen.common_dp_30);
                // A one-pixel line across the whole width at the bottom of the 30dp header band.
                line.setBounds(0, dp_30 - 1, parent.getWidth(), dp_30);
                line.draw(c);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {//遍历子项
                    View view = parent.getChildAt(i);
                    RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                    // Layout position, not child index, decides the row start, because visible
                    // children are offset once the grid has scrolled.
                    int position = viewHolder.getLayoutPosition();
                    if ((position % 8) == 0) {//每行第一项底部画分隔线
                        int mTop = view.getBottom();
                        // Row lines at or above the header band are skipped so they are not drawn
                        // over the header line.
                        if (mTop > dp_30) {
                            int mBottom = view.getBottom();
                            int mLeft = 0;
                            int mRight = parent.getWidth();
                            line.setBounds(mLeft, mTop - 1, mRight, mBottom);
                            line.draw(c);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.table_show_time://显示节次时间
                // Toggles the flag and the icon through setShowTime, then redraws every cell so
                // the time text appears or disappears.
                if (isShowTime)
                    setShowTime(false);
                else
                    setShowTime(true);
                teacherTimeTableAdapter.notifyDataSetChanged();
                break;
            case R.id.table_switch_left://上周
                // f_or_b is 0 for the previous page, 2 for the next, and 1 when a week or term is
                // picked directly.
                requestData.f_or_b = 0;
                initTimeTable(requestData);
                // This notifies the adapter right after starting the load, so it redraws the
                // current list; the new data is shown when the callback notifies it again.
                teacherTimeTableAdapter.notifyItemRangeChanged(0, teacherTimeTableAdapter.getItemCount());//刷新列表
                break;
            case R.id.table_switch_right://下周
                requestData.f_or_b = 2;
                initTimeTable(requestData);
                teacherTimeTableAdapter.notifyItemRangeChanged(0, teacherTimeTableAdapter.getItemCount());//刷新列表
                break;
            case R.id.table_classtime://学期
                showPopWindow(false);
                break;
            case R.id.table_week://周别
                showPopWindow(true);
                break;
        }
    }

    /**
     * 显示周别、学期的popwindow
     *
     * @param isShowWeek true 选择周别，false 选择学期
     */
    private void showPopWindow(boolean isShowWeek) {
        // Popups take plain names, so each SDEnum list is reduced to its names in order. An empty
        // source gives an empty choice list.
        List<String> weeks = new ArrayList<>();
        List<String> classtimes = new ArrayList<>();
        if (!ListUtil.isEmpty(list_week)) {
            for (SDEnum data : list_week)
                weeks.add(data.name);
        }
        if (!ListUtil.isEmpty(list_classtime)) {
            for (SDEnum data : list_classtime)
                classtimes.add(data.name);
        }
        FloatPopWindow floatPopWindow;
        if (isShowWeek) {
            // The current label text is passed in as the initial selection.
            floatPopWindow = new FloatPopWindow(this, weeks, (String) table_week.getText(), "选择周");
            floatPopWindow.setWindowHorizontal(true);
            final FloatPopWindow finalFloatPopWindow = floatPopWindow;
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String string) {
                    // Matching is by name, so every entry with the picked name updates the request
                    // and starts a load. A name with no match only closes the popup.
                    for (SDEnum data : list_week) {
                        if (data.name.equals(string)) {
                            // The id is narrowed to int for the request.
                            requestData.time_id = (int) data.id;
                            requestData.f_or_b = 1;
                            table_week.setText(string);
                            table_week.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            table_week.setTextColor(getResources().getColor(R.color.orange));
                            initTimeTable(requestData);
                        }
                    }
                    finalFloatPopWindow.dismiss();
                }
            });
        } else {
            floatPopWindow = new FloatPopWindow(this, classtimes, (String) table_classtime.getText(), "选择学期");
            final FloatPopWindow finalFloatPopWindow = floatPopWindow;
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String string) {
                    for (SDEnum data : list_classtime) {
                        if (data.name.equals(string)) {
                            requestData.term_id = (int) data.id;
                            // Picking a term clears the week id to 0, so the week is not carried
                            // over from the old term.
                            requestData.time_id = 0;
                            requestData.f_or_b = 1;
                            table_classtime.setText(string);
                            table_classtime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            table_classtime.setTextColor(getResources().getColor(R.color.orange));
                            initTimeTable(requestData);
                        }
                    }
                    finalFloatPopWindow.dismiss();
                }
            });
        }
        // Both popups are anchored below the title bar.
        floatPopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * 显示或隐藏节次时间
     */
    private void setShowTime(boolean isShow) {
        // Keeps the icon, the activity flag and the adapter's own flag in step; callers still have
        // to notify the adapter to redraw.
        if (isShow) {
            table_show_time.setImageResource(R.drawable.time_chose);
            isShowTime = true;
            teacherTimeTableAdapter.setShowTime(true);
        } else {
            table_show_time.setImageResource(R.drawable.time_unchose);
            isShowTime = false;
            teacherTimeTableAdapter.setShowTime(false);
        }
    }

}
