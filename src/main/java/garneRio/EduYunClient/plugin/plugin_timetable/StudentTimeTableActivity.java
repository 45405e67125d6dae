/*
 * Loads one user's timetable and shows it in an eight-column grid, with a week header, alternating
 * column stripes and row lines drawn behind it. onCreate runs initView (which creates
 * requestData), then initData (which fills requestData from the "IntentData" extra or from the
 * logged-in identity), then initTimeTable. initTimeTable sends requestData through
 * MyTimetableResult.getTimeTableData, and each successful reply replaces the shared lists,
 * rebuilds the children selector and resets the week and term labels, arrows and visibility. Arrow
 * clicks, week or term picks from a popup, and child taps each change requestData and call
 * initTimeTable again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.StudentTimeTableAdapter;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MyTimetableResult;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.RequestData;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.intentData.StudentTimeTableIntentData;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class StudentTimeTableActivity extends BaseTitleActivity{
    private RecyclerView rlv_content;
    private CheckBox table_show_teacher;//是否显示老师
    private CheckBox table_show_time;//是否显示时间
    private ImageView table_switch_left;
    private ImageView table_switch_right;

    //初始化筛选Popupwindow
    private TextView week_rb;
    private TextView term_rb;
    private TextView tv_gradeclass;//班级名称呢
    private TextView table_nodata;//空数据显示
    private View view;
    private StudentTimeTableAdapter studentTimeTableAdapter;

    /**
     * Built once in initView and reused by the item decoration on every draw pass: the two stripe
     * colours alternate across columns, and line marks the header and row separators.
     */
    private Drawable two_gray;
    private Drawable one_milk;
    private Drawable line;
    //数据源
    private final List<LessonChangeTimeTableBean.LessonChangeTimeTable> list = new ArrayList<>();//课表
    private final List<SDEnum> list_week = new ArrayList<>();//学周列表
    private final List<SDEnum> list_classtime = new ArrayList<>();//学期
    /**
     * Backs MoveChildAdapter; refilled from children_list on each successful load.
     */
    private final List<MoveChild> list_movechild = new ArrayList<>();//家长 孩子列表
    /**
     * Holds the latest successful response; only its student_uid is read here.
     */
    private MyTimetableResult resultEntity = new MyTimetableResult();

    /**
     * Passed to the adapter at construction, but every successful load calls setShowTime(false)
     * and setShowTeacher(false), so both start unchecked after data arrives.
     */
    private boolean isShowTime = true;
    private boolean isShowTeacher = true;

    //接收数据
    private StudentTimeTableIntentData intentData;
    private RequestData requestData;//请求参数
    /**
     * The child whose timetable is shown; setContent compares against it to highlight a name, and
     * each load overwrites it with the response's student_uid.
     */
    private long student_id = 0;
    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_timetable);
        // Order matters: initView creates requestData, and initData writes its fields, so swapping
        // these two calls would dereference a null requestData; initTimeTable needs both done.
        initView();
        initData();
        initTimeTable();
    }

    private void initData(){
        // A null extra means the current user is viewing their own timetable.
        intentData = (StudentTimeTableIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData == null){
            //自己
            setTitleMiddle("我的课表");
            BaseData baseData = BaseData.getInstance(this);
            // Unlike the other branch, time_id and term_id are not set here; they are copied into
            // requestData from the first response.
            requestData.uid = baseData.uid;
            requestData.school_id = baseData.getIdentity().school_id;
            requestData.user_type = baseData.getIdentity().user_type;
            requestData.class_id = baseData.getIdentity().class_id;
            return;
        }
        //别人的
        setTitleMiddle("课表查询-" + intentData.name);
        // Viewing someone else's timetable: every request field, including week and term, comes
        // from the intent data.
        requestData.uid = intentData.uid;
        requestData.school_id = intentData.school_id;
        requestData.user_type = intentData.user_type;
        requestData.class_id = intentData.class_id;
        requestData.time_id= intentData.time_id;
        requestData.term_id = intentData.term_id;
    }



    private void initView(){
        // Created here rather than in initData so it exists before initData fills it.
        requestData = new RequestData();
        two_gray = new ColorDrawable(Color.parseColor("#F6F3EE"));
        one_milk = new ColorDrawable(Color.parseColor("#FDF9F6"));

        line = new ColorDrawable(getResources().getColor(R.color.stroke_light));

        table_show_teacher = (CheckBox) findViewById(R.id.table_show_teacher);
        table_show_time = (CheckBox) findViewById(R.id.table_show_time);
        table_switch_left = (ImageView) findViewById(R.id.table_switch_left);
        table_switch_right = (ImageView) findViewById(R.id.table_switch_right);
        week_rb = (TextView) findViewById(R.id.week_rb);
        term_rb = (TextView) findViewById(R.id.term_rb);
        tv_gradeclass = (TextView) findViewById(R.id.tv_gradeclass);
        table_nodata = (TextView)findViewById(R.id.table_nodata);
        week_rb.setOnClickListener(mUnDoubleClickListener);
        term_rb.setOnClickListener(mUnDoubleClickListener);
        table_show_time.setOnClickListener(mUnDoubleClickListener);
        table_show_teacher.setOnClickListener(mUnDoubleClickListener);

        view = findViewById(R.id.include);
        // Label inside the included week header; setShowTime switches its text.
        time_date_label = (TextView) view.findViewById(R.id.time_date_label);


        this.rlv_move_child = (RecyclerView)findViewById(R.id.rlv_move_child);
        rlv_content = (RecyclerView) findViewById(R.id.rlv_content);
        // Eight spans per row, matching the eight stripes the decoration paints and its position %
        // 8 row check.
        GridLayoutManager layoutManager = new GridLayoutManager(this,8);
        rlv_content.setLayoutManager(layoutManager);
        studentTimeTableAdapter = new StudentTimeTableAdapter(this,list,isShowTime,isShowTeacher);
        rlv_content.setAdapter(studentTimeTableAdapter);
        rlv_content.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                //画背景：第一列宽为总宽的1/8，其余列依次向右排列，最后一列延伸到右边缘
                float dividerWidth = (parent.getWidth() / 16);
                int width = parent.getWidth();
                int right = width / 8;
                int left = 0;
                for (int i = 0; i < 8; i++) {
                    // Even-indexed columns get two_gray and odd ones one_milk.
                    Drawable divider = (i % 2 == 0) ? two_gray : one_milk;
                    divider.setBounds(left, 0, right, parent.getHeight());
                    divider.draw(c);
                    // For the last column (i == 7), the right edge is the full width, so rounding
                    // gaps never leave an unpainted strip.
                    int next = i < 7 ? (int) (right + (dividerWidth * 2f + 0.5f)) : width;
                    left = right;
                    right = next;
                }
                //画线
                int h = (int) getResources().getDimension(R.dimen.common_dp_30);
                line.setBounds(0, h - 1, parent.getWidth(), h);
                line.draw(c);

                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
                    // Position % 8 == 0 picks the first cell of each grid row, so one line is
                    // drawn under each visible row; bottoms at or above h are skipped so no line
                    // lands on the header.
                    if (viewHolder.getLayoutPosition() % 8 == 0) {
                        final int bottom = child.getBottom();
                        if (bottom > h) {
                            line.setBounds(0, bottom - 1, parent.getWidth(), bottom);
                            line.draw(c);
                        }
                    }
                }
            }
        });
    }
/***********************************************************************************低端导航栏的部分*******************************************************************/
    private RecyclerView rlv_move_child;//滑动数据
    private MoveChildAdapter moveChildAdapter;

    /**
     * Binds list_movechild into the bottom bar of children; a new instance is attached after every
     * successful load.
     */
    class MoveChildAdapter extends RecyclerView.Adapter<MoveChildHolder> {
        @Override
        public int getItemCount() {
            return list_movechild.size();
        }

        @Override
        public void onBindViewHolder(MoveChildHolder holder, int position,List<Object> pays) {
            // Payloads are ignored, and every partial update does a full bind.
            onBindViewHolder(holder,position);
        }

        @Override
        public void onBindViewHolder(MoveChildHolder holder, int position) {
            holder.setContent(list_movechild.get(position));
        }

        @Override
        public MoveChildHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(StudentTimeTableActivity.this).inflate(R.layout.activity_movechild_list_item, parent, false);
            return new MoveChildHolder(view);
        }
    }
    class MoveChildHolder extends RecyclerView.ViewHolder {
        TextView tv_student_name;//学生姓名
        MoveChild moveChildEntity;
        /**
         * The click listener reads moveChildEntity, which setContent sets on every bind before the
         * row is shown.
         */
        MoveChildHolder(View view ) {
            super(view);
            this.tv_student_name = (TextView) view.findViewById(R.id.tv_student_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting a child sets the requested student and reloads; f_or_b, time_id
                    // and term_id keep their last values, so the same week and term are requested
                    // for the new child.
                    student_id = moveChildEntity.student_uid;
                    requestData.student_uid = moveChildEntity.student_uid;
                    initTimeTable();
                }
            });
        }

        private void setContent(MoveChild moveChildEntity) {
            this.moveChildEntity = moveChildEntity;
            tv_student_name.setText(moveChildEntity.name);
            // Only the child matching student_id gets the selected background and white text.
            if (StudentTimeTableActivity.this.student_id == moveChildEntity.student_uid){
                this.tv_student_name.setBackgroundResource(R.drawable.shape_selected_orange);
                tv_student_name.setTextColor(getResources().getColor(R.color.white));
            }else {
                this.tv_student_name.setBackgroundResource(R.drawable.shape_not_selected_orange);
                tv_student_name.setTextColor(getResources().getColor(R.color.login_type));
            }
        }
    }
    /***********************************************************************************低端导航栏的部分*******************************************************************/
    private TextView time_date_label;
    private void initTimeTable(){
        // When offline, only a message is shown: no loader, no request, and current data stays on
        // screen.
        if (!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        showLoad();
        // On a null result, the message is shown and the lists stay untouched; the adapter is
        // notified on both paths.
        MyTimetableResult.getTimeTableData(this,requestData,new OnResultListener<MyTimetableResult>() {
            @Override
            public void onResult(MyTimetableResult result, String msg) {
                dismissLoad();
                if (result != null){
                    // Every backing list is emptied before being refilled, so a reply fully
                    // replaces the previous one.
                    if (!ListUtil.isEmpty(list))
                        list.clear();
                    if (!ListUtil.isEmpty(list_classtime))
                        list_classtime.clear();
                    if (!ListUtil.isEmpty(list_week))
                        list_week.clear();
                    if (!ListUtil.isEmpty(list_movechild))
                        list_movechild.clear();
                    resultEntity = result;
                    student_id = resultEntity.student_uid;//重置
                    list.addAll(result.table);
                    list_classtime.addAll(result.term_list);
                    list_week.addAll(result.time_list);
                    list_movechild.addAll(result.children_list);
                    /****************************设置滑动数据**************************/
                    moveChildAdapter = new MoveChildAdapter();
                    GridLayoutManager layoutManager = new GridLayoutManager(StudentTimeTableActivity.this,6);
                    rlv_move_child.setLayoutManager(layoutManager);
                    rlv_move_child.setAdapter(moveChildAdapter);
                    /****************************设置滑动数据**************************/
                    tv_gradeclass.setText(result.class_name);
                    // Storing the server's week and term back into requestData makes the next
                    // arrow, child or toggle request relative to what is now shown.
                    requestData.time_id = result.time_id;
                    requestData.term_id = result.term_id;
                    if (!TextUtils.isEmpty(result.time_name))
                        week_rb.setText(result.time_name);
                    if(!TextUtils.isEmpty(result.term_name))
                        term_rb.setText(result.term_name);

                    //切换
                    table_switch_left.setImageResource(result.can_b == 0 ? R.drawable.arrow_switch_left : R.drawable.arrow_switch_left_down);
                    table_switch_left.setOnClickListener(result.can_b == 0 ? null : mUnDoubleClickListener);
                    table_switch_right.setImageResource(result.can_f == 0 ? R.drawable.arrow_switch_right : R.drawable.arrow_switch_right_down);
                    table_switch_right.setOnClickListener(result.can_f == 0 ? null : mUnDoubleClickListener);
                    //数据判断
                    if (ListUtil.isEmpty(result.table)|| ListUtil.isEmpty(result.children_list)){
                        findViewById(R.id.layout_chlid).setVisibility(View.GONE);
                    }else {
                        findViewById(R.id.layout_chlid).setVisibility(View.VISIBLE);
                    }
                    rlv_content.setVisibility(ListUtil.isEmpty(result.table) ? View.GONE :View.VISIBLE);
                    table_nodata.setVisibility(ListUtil.isEmpty(result.table) ? View.VISIBLE :View.GONE);//数据为空
                    view.setVisibility(ListUtil.isEmpty(result.table) ? View.GONE :View.VISIBLE);//星期
                    //点击事件的设置
                    table_show_time.setOnClickListener(ListUtil.isEmpty(result.table) ? null:mUnDoubleClickListener);
                    table_show_teacher.setOnClickListener(ListUtil.isEmpty(result.table) ? null:mUnDoubleClickListener);

                    // Each successful load resets both display options to off, whatever the user
                    // chose before.
                    setShowTime(false);
                    setShowTeacher(false);
                }else {
                    showMessage(msg);
                }
                studentTimeTableAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches on the clicked view's id; every case other than the two toggles ends
                // in a popup or a reload.
                switch (v.getId()){
                    case R.id.week_rb://学周
                        showPopWindow(true);
                        break;
                    case R.id.term_rb:
                        showPopWindow(false);
                        break;
                    case R.id.table_switch_left://切换上一周
                        // f_or_b is 0 for the previous-week arrow, 2 for the next-week arrow, and
                        // 1 when a week or term is chosen from the popup; it is never reset, so
                        // later reloads reuse it.
                        requestData.f_or_b = 0;
                        initTimeTable();
                        // This runs right after the request is started, so it redraws the current
                        // list; the load callback notifies the adapter again when data arrives.
                        studentTimeTableAdapter.notifyItemRangeChanged(0,studentTimeTableAdapter.getItemCount());
                        break;
                    case R.id.table_switch_right://切换下一周
                        requestData.f_or_b = 2;
                        initTimeTable();
                        studentTimeTableAdapter.notifyItemRangeChanged(0,studentTimeTableAdapter.getItemCount());
                        break;
                    case R.id.table_show_time:
                        // Flips the option, then forces a full rebind so every cell picks up the
                        // new flag.
                        if (isShowTime)
                            setShowTime(false);
                        else
                            setShowTime(true);
                        studentTimeTableAdapter.notifyDataSetChanged();
                        break;
                    case R.id.table_show_teacher:
                        if (isShowTeacher)
                            setShowTeacher(false);
                        else
                            setShowTeacher(true);
                        studentTimeTableAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    /**
     * Keeps four things in step: header label, checkbox state, the isShowTime field and the
     * adapter flag.
     */
    private void setShowTime(boolean isShow){
        if (isShow){
            time_date_label.setText("节数/时间");
            table_show_time.setChecked(true);
            isShowTime = true;
            studentTimeTableAdapter.setShowTime(true);
        }else {
            time_date_label.setText("节数");
            table_show_time.setChecked(false);
            isShowTime = false;
            studentTimeTableAdapter.setShowTime(false);
        }
    }

    /**
     * Same pattern as setShowTime, without a label change.
     */
    private void setShowTeacher(boolean isShow){
        if (isShow){
            table_show_teacher.setChecked(true);
            isShowTeacher = true;
            studentTimeTableAdapter.setShowTeacher(true);
        }else {
            table_show_teacher.setChecked(false);
            isShowTeacher = false;
            studentTimeTableAdapter.setShowTeacher(false);
        }
    }


    //加载筛选框
    private void showPopWindow(boolean isWeek){
        // Both name lists are built on every call, though only one is used, depending on isWeek.
        final List<String> strings = new ArrayList<>();
        final List<String> strings1 = new ArrayList<>();
        if (!ListUtil.isEmpty(list_week)){
            for (SDEnum sdEnum : list_week){
                strings.add(sdEnum.name);
            }
        }
        if (!ListUtil.isEmpty(list_classtime)){
            for (SDEnum sdEnum : list_classtime){
                strings1.add(sdEnum.name);
            }
        }
        final FloatPopWindow floatPopWindow;
        if (isWeek){//学周
            // The current label text is passed as the preselected entry; the week popup is laid
            // out horizontally.
            floatPopWindow = new FloatPopWindow(this,strings,(String) week_rb.getText(),"选择周");
            floatPopWindow.setWindowHorizontal(true);
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String value) {
                    // Matches by display name; every entry whose name equals the chosen value sets
                    // time_id, marks f_or_b as 1 and starts a load.
                    for (SDEnum sdEnum : list_week){
                        if (sdEnum.name.equals(value)){
                            requestData.time_id= ((int) sdEnum.id);
                            requestData.f_or_b = 1;//定
                            week_rb.setText(value);
                            week_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down,0);
                            week_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            initTimeTable();
                        }
                    }
                    // Dismissed whether or not any entry matched.
                    floatPopWindow.dismiss();
                }
            });
        }else {//学期
            floatPopWindow = new FloatPopWindow(this,strings1,(String) term_rb.getText(),"选择学期");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String value) {
                    // Same flow as the week picker, but it sets term_id from the matching term
                    // entry.
                    for (SDEnum sdEnum : list_classtime){
                        if (sdEnum.name.equals(value)){
                            requestData.term_id = (int) sdEnum.id;
                            requestData.f_or_b = 1;//定
                            term_rb.setText(value);
                            term_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down,0);
                            term_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            initTimeTable();
                        }
                    }
                    floatPopWindow.dismiss();
                }
            });
        }
        // Both popups are anchored below the title bar.
        floatPopWindow.showDownPopupWindow( getTitleBar());
    }
}
