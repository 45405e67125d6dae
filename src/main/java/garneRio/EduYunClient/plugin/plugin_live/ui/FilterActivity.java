/*
 * Runs a course search screen that lists either online courses or one-to-one courses, chosen by
 * the integer "type" extra read in onCreate (1 or 2). Pressing the keyboard's search action saves
 * the keyword to a history list kept in SharedPreferences, then sends a TCP request built from the
 * keyword, grade, subject, sort and paging fields. The matching onResult callback merges the
 * returned page into courseEntities, one list that backs both the online-course and the one-to-one
 * adapter. Grade, subject and sort pop-ups change one filter field, go back to page 1 and send the
 * request again. Pull-to-refresh and load-more on the two XRefreshView containers call the same
 * request methods. onCreate calls initView before initData because initData uses views that
 * initView looks up.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.ClassCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.adapter.HistoryAdapter;
import garneRio.EduYunClient.plugin.plugin_live.adapter.OneToOneAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;
import garneRio.EduYunClient.view.NonautoCompleteScrollView;

/**
 * 筛选课列表
 */
public class FilterActivity extends BaseActivity {
    /**
     * Keyword input; its text is read only when the keyboard's search action fires, not while the
     * user types.
     */
    private EditText mSearch_et;
    private RadioButton mSubject_rb;//科目
    private RadioButton mGrade_tv;
    private RadioButton mSort_tv;
    /**
     * Radio group holding the three filter buttons; each filter pop-up is shown below it, and it
     * is hidden whenever the screen is reset or an unfiltered search finds nothing.
     */
    private RadioGroup mPop_ll;
    private NoScrollListView mHistory_lv;
    private TextView mTv_cancel;//取消
    private TextView mTv_clear_history;
    private ListView mSearch_lv;//课程列表
    private RelativeLayout mRl_no;
    private TextView mTv_no;
    /**
     * Pull-to-refresh container for the online-course list; after a successful non-empty response
     * only one of the two containers is left visible.
     */
    private XRefreshView mXf_filter;
    /**
     * Message shown when the current filter choices match no course, so the filter bar stays
     * usable.
     */
    private TextView tv_no_course;
    private ListView mSearch_lv_oto;
    private RelativeLayout mRl_no_oto;
    private TextView mTv_no_oto;
    private XRefreshView mXf_filter_oto;

    private NonautoCompleteScrollView sc_history;
    private HistoryAdapter mAdapter;

    private ClassCourseAdapter mSAdapter;//在线课程适配器
    private OneToOneAdapter mOTOAdapter;//一对一适配器
    /**
     * 1 selects the online-course request and list, 2 selects the one-to-one ones; with the
     * default -1 from onCreate, searches and filter choices send no request.
     */
    private int type;//从哪里进入筛选界面

    /**
     * Next page to ask for: set back to 1 by refresh, by any filter choice and by initFilterState,
     * and advanced by one after each non-empty page.
     */
    private int page_index = 1;//请求的第几页
    /**
     * Also the limit used to detect the last page: a page shorter than this turns off load-more.
     */
    private int page_size = 10;//请求的每页的大小

    /**
     * Shared by both adapters, so any change to it must be followed by notifyDataSetChanged on the
     * adapter whose list is showing.
     */
    private List<CourseEntity> courseEntities;//请求得到的课程列表
    /**
     * Reused across initData calls and refilled in place, so the history adapter keeps pointing at
     * the same list object.
     */
    private List<String> historys;//搜索历史记录，保存在SharedPreferences里
    private List<String> sList;//从SharedPreferences读取的搜索历史
    /**
     * Preference file name and key used both when reading history in initData and when saving it
     * after a search.
     */
    private static final String SPNAME = "history";
    private static final String PARAMNAME = "history_name";

    /**
     * For grade_id, subject_id and sort_type, 0 is the value sent for the "all" choice, and it is
     * the value initFilterState restores.
     */
    private int grade_id;//学段id
    private int subject_id;//科目ID
    private int sort_type;//排序条件
    private String seek_key = "";//搜索关键词
    /**
     * Last label chosen in each pop-up; it is passed to SelectPopWindow with the option list the
     * next time that pop-up opens.
     */
    private   String defaultSubject = "全部科目";
    private   String defaultGrade = "全部学段";
    private   String defaultSort = "综合排序";

    /**
     * One option buffer reused by all three pop-ups; each case clears it before filling it.
     */
    private List<String> strings = new ArrayList<>();

    private ImageView mEdu_noticeSearchAct_cleanBtn;
    /**
     * Set once a footer has been added and never reset, so footer_view is added at most once and
     * only to the list that first runs out of pages.
     */
    private boolean footer_exist=false;//有没有添加尾部视图
    private View footer_view;//列表尾部视图
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // On API 23 and above the status bar colour is set directly; on API 19 to 22 the search
        // bar view is fitted under the status bar instead; below API 19 neither runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                setStatusBarColor();//设置状态栏颜色
            } else {
                View statusBarView = findViewById(R.id.ll_search);
                setViewFitStatusBar(getWindow(),statusBarView);
            }
        }
        // Inflated before any request can be sent, so the result handlers always have a footer to
        // add.
        initfooter();
        // Read before initView so the listeners created there see the final type value.
        type=getIntent().getIntExtra("type",-1);
        initView();
        initData();
    }

    private void initfooter() {
        // Inflated with no parent; the view only joins the layout when a result handler passes it
        // to addFooterView.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        footer_view = inflater.inflate(
                R.layout.activity_customfooterview, null);
    }

    /**
     *初始化搜索历史列表
      */
    private void initData() {
        // The stored object is cast without a check; a null or empty result leaves the history
        // empty.
        sList= (List<String>) FrameSharePreferenceUtil.getObjectSpParams(this, SPNAME, PARAMNAME);
        // initData also runs on every focus change of the search box, so the list is created once
        // and then cleared and refilled rather than replaced.
        if (historys==null){
            historys=new ArrayList<>();
        }
        historys.clear();
        if (!ListUtil.isEmpty(sList)) {
            historys.addAll(sList);
        }
        if (ListUtil.isEmpty(historys)) {
            sc_history.setVisibility(View.GONE);
        } else {
            sc_history.setVisibility(View.GONE);
        }
        // The adapter is built once with historys; later calls only tell it that the same list
        // changed.
        if (mAdapter==null){
            mAdapter=new HistoryAdapter(this,historys);
            mHistory_lv.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        mSearch_et= (EditText) findViewById(R.id.search_et);
        mTv_cancel = (TextView) findViewById(R.id.tv_cancel);
        sc_history = (NonautoCompleteScrollView) findViewById(R.id.sc_history);
        mHistory_lv = (NoScrollListView) findViewById(R.id.history_lv);
        mTv_clear_history= (TextView) findViewById(R.id.tv_clear_history);
        mSearch_lv= (ListView) findViewById(R.id.search_lv);
        mPop_ll= (RadioGroup) findViewById(R.id.pop_ll);
        mSort_tv= (RadioButton) findViewById(R.id.sort_rb);
        mGrade_tv= (RadioButton) findViewById(R.id.grade_rb);
        mSubject_rb= (RadioButton) findViewById(R.id.subject_rb);
        tv_no_course= (TextView) findViewById(R.id.tv_no_course);
        mEdu_noticeSearchAct_cleanBtn= (ImageView) findViewById(R.id.Edu_NoticeSearchAct_cleanBtn);
        mSearch_lv_oto= (ListView) findViewById(R.id.search_lv_oto);
        mRl_no_oto= (RelativeLayout) findViewById(R.id.rl_no_oto);
        mTv_no_oto= (TextView) findViewById(R.id.tv_no_oto);
        mXf_filter_oto= (XRefreshView) findViewById(R.id.xf_filter_oto);
        mSubject_rb.setOnClickListener(mUnDoubleClickListener);
        mGrade_tv.setOnClickListener(mUnDoubleClickListener);
        mSort_tv.setOnClickListener(mUnDoubleClickListener);
        mTv_cancel.setOnClickListener(mUnDoubleClickListener);
        // Both adapters are built on this same list object, so filling it and notifying the
        // adapter is enough to update whichever list is on screen.
        courseEntities = new ArrayList<>();
        mSAdapter = new ClassCourseAdapter(FilterActivity.this, courseEntities);
        mSearch_lv.setAdapter(mSAdapter);

        mOTOAdapter = new OneToOneAdapter(this, courseEntities);
        mSearch_lv_oto.setAdapter(mOTOAdapter);

        mRl_no= (RelativeLayout) findViewById(R.id.rl_no);
        mTv_no= (TextView) findViewById(R.id.tv_no);
        mXf_filter= (XRefreshView) findViewById(R.id.xf_filter);
        mEdu_noticeSearchAct_cleanBtn.setOnClickListener(mUnDoubleClickListener);
        //进入课程详情页面
        mSearch_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size belong to the footer view added by the
                // result handlers, so tapping the footer does nothing.
                if (position >= courseEntities.size()) {
                    return;
                }
                CourseEntity entity=courseEntities.get(position);
                // coursemode 2 opens the special-course page with the course name, 1 opens the
                // course detail page, and any other value opens nothing.
                if (entity.coursemode==2){
                    Intent intent=new Intent(FilterActivity.this,SpecialCoursesActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    intent.putExtra("course_name",entity.name);
                    startActivity(intent);
                }else if (entity.coursemode==1){
                    Intent intent=new Intent(FilterActivity.this,CourseDetailActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    startActivity(intent);
                }
            }
        });

        mSearch_lv_oto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same footer guard as the online list, since the footer can sit on this list
                // instead.
                if (position >= courseEntities.size()) {
                    return;
                }
                // Opens teacher detail with type 2 and the teacher and course identifiers from the
                // tapped item.
                Intent intent=new Intent(FilterActivity.this,TeacherDetailAcitivty.class);
                intent.putExtra("type",2);
                CourseEntity course = courseEntities.get(position);
                intent.putExtra("teacher_id",course.teacher_id);
                intent.putExtra("teacher_uid", course.teacher_uid);
                intent.putExtra("course_name",course.name);
                intent.putExtra("oto_course_id",course.course_id);
                startActivity(intent);
            }
        });
        mSearch_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger down the filters and result views are reset for a new search;
                // returning false lets the EditText still handle the touch, so focus and cursor
                // placement still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSearch_et.setCursorVisible(true);
                    initFilterState();
                }
                return false;
            }
        });

        mSearch_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyboard();//软键盘
                    // The trimmed text becomes seek_key for every later request, including
                    // refreshes and filter changes, until the next search.
                    seek_key=v.getText().toString().trim();
                    // The keyword is appended even if it is empty or already in the list, so the
                    // stored history can hold repeats.
                    historys.add(seek_key);
                    mSearch_et.setCursorVisible(false);
                    // The whole list is written back each time, replacing the stored value under
                    // SPNAME and PARAMNAME.
                    FrameSharePreferenceUtil.
                            saveObjectToSp(FilterActivity.this, SPNAME, PARAMNAME, historys);
                    // The loading indicator is shown only when a request is actually sent; the
                    // response handlers dismiss it.
                    if (type == 1){//在线课程
                        showLoad();
                        getCourseList();
                    }else if (type==2){//一对一
                        showLoad();
                        getCourseListOTO();
                    }
                    // Returning true marks the search action as handled here.
                    return true;
                }
                return false;
            }
        });
        mSearch_et.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text; it hides again when the
                // clear button empties it.
                if (s.length() > 0) {
                    mEdu_noticeSearchAct_cleanBtn.setVisibility(View.VISIBLE);
                } else {
                    mEdu_noticeSearchAct_cleanBtn.setVisibility(View.GONE);
                }
            }
        });
        mSearch_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                    // Runs on both gaining and losing focus, reloading history from preferences
                    // each time.
                    initData();
            }
        });
        // Online container: refresh goes back to page 1, while load-more asks for page_index as
        // already advanced by the last non-empty response.
        mXf_filter.setNestedScrollView(R.id.search_lv);
        mXf_filter.setPullRefreshEnable(true);
        mXf_filter.setPullLoadEnable(true);
        mXf_filter.setPinnedTime(2000);
        mXf_filter.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mXf_filter.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mXf_filter.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                page_index = 1;
                getCourseList();
            }

            @Override
            public void onLoadMore() {
                getCourseList();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

        // The one-to-one container is set up in the same way but calls getCourseListOTO.
        mXf_filter_oto.setNestedScrollView(R.id.search_lv_oto);
        mXf_filter_oto.setPullRefreshEnable(true);
        mXf_filter_oto.setPullLoadEnable(true);
        mXf_filter_oto.setPinnedTime(2000);
        mXf_filter_oto.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mXf_filter_oto.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mXf_filter_oto.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                page_index = 1;
                getCourseListOTO();
            }

            @Override
            public void onLoadMore() {
                getCourseListOTO();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    private void initFilterState() {
        // Resets the three filters to 0 and paging to 1, restores the default button labels and
        // hides the filter bar, both containers and both empty views; courseEntities is left as is
        // and is cleared by the next page-1 response that finds it non-empty.
        grade_id = 0;
        subject_id = 0;
        sort_type = 0;
        page_index = 1;
        mGrade_tv.setText("全部学段");
        mSubject_rb.setText("全部科目");
        mSort_tv.setText("综合排序");
        mPop_ll.setVisibility(View.GONE);
        tv_no_course.setVisibility(View.GONE);
        mXf_filter.setVisibility(View.GONE);
        mXf_filter_oto.setVisibility(View.GONE);
        mRl_no.setVisibility(View.GONE);
        mRl_no_oto.setVisibility(View.GONE);
    }

    /**
     * 软键盘
     */
    private void keyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state; the HIDE_NOT_ALWAYS flag is passed as the
        // hide flag.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches by view id; each filter case fills strings, marks its button checked with an
        // up arrow and orange text, greys the other two, and shows a pop-up below mPop_ll whose
        // choice callback updates the filter and sends a page-1 request.
        UnDoubleClickListenerEx unDoubleClickListenerEx = new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.grade_rb://选择学段
                        // The first option is the literal "all grades" label, followed by grade
                        // names from the local database in the order returned.
                        strings.clear();
                        strings.add("全部学段");
                        List<GradeEntity> gradeEntities = LocalDBUtils.getGradeEntities();
                        for (GradeEntity gradeEntity : gradeEntities) {
                            strings.add(gradeEntity.name);
                        }
                        mGrade_tv.setChecked(true);
                        Drawable up_grade = getResources().getDrawable(R.drawable.arrow_up);
                        mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, up_grade, null);
                        mGrade_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        // The pop-up keeps a reference to the shared strings buffer, which the
                        // next pop-up case clears and refills.
                        final SelectPopWindow gradePopWindow = new SelectPopWindow(FilterActivity.this, strings,defaultGrade);
                        gradePopWindow.setCallBackStr(new CallBackStr() {
                            @Override
                            public void callBack(String content) {
                                mGrade_tv.setText(content);
                                mGrade_tv.setChecked(false);
                                defaultGrade = content;
                                // The id is found by matching names: if two grades share the
                                // chosen name the last match wins, and if none matches and the
                                // label is not all_grade, grade_id keeps its previous value.
                                List<GradeEntity> gradeEntities = LocalDBUtils.getGradeEntities();
                                for (GradeEntity grade : gradeEntities) {
                                    if (content.equals(grade.name)) {
                                        grade_id = grade.grade_id;
                                    }
                                }
                                // Choosing the all_grade resource label sends 0, so the grade
                                // filter is cleared.
                                if (content.equals(getResources().getString(R.string.all_grade))){
                                    grade_id=0;
                                }

                                showLoad();
                                // Going back to page 1 makes the handler clear the current list
                                // before adding the new results.
                                page_index=1;
                                if (type==1){
                                    getCourseList();
                                }else if (type==2){
                                    getCourseListOTO();
                                }
                                gradePopWindow.dismiss();
                            }
                        });
                        // Runs whenever the pop-up closes, including after a choice, putting back
                        // the grey text and down arrow.
                        gradePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                                Drawable down_grade = getResources().getDrawable(R.drawable.arrow_down);
                                mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, down_grade, null);//图标
                            }
                        });
                        gradePopWindow.showDownPopupWindow(mPop_ll);
                        break;
                    case R.id.subject_rb://选择科目
                        // Same flow as the grade case, using subject names and subject_id, with
                        // "全部科目" as the first option.
                        strings.clear();
                        strings.add("全部科目");
                        List<SubjectEntity> subjectEntities = LocalDBUtils.getSubjectEntities();
                        for (SubjectEntity s : subjectEntities) {
                            strings.add(s.name);
                        }
                        mSubject_rb.setChecked(true);
                        Drawable up_s = getResources().getDrawable(R.drawable.arrow_up);
                        mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,up_s, null);
                        mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        final SelectPopWindow subjectPopWindow = new SelectPopWindow(FilterActivity.this, strings,defaultSubject);
                        subjectPopWindow.setCallBackStr(new CallBackStr() {
                            @Override
                            public void callBack(String content) {
                                mSubject_rb.setText(content);
                                mSubject_rb.setChecked(false);
                                defaultSubject = content;
                                // Name matching follows the grade rule: the last match wins, and
                                // with no match subject_id keeps its previous value unless the
                                // all_subject label was chosen.
                                List<SubjectEntity> subjectEntities = LocalDBUtils.getSubjectEntities();
                                for (SubjectEntity subject : subjectEntities) {
                                    if (content.equals(subject.name)) {
                                        subject_id = subject.subject_id;
                                    }
                                }
                                if (content.equals(getResources().getString(R.string.all_subject))) {
                                    subject_id=0;
                                }
                                showLoad();
                                page_index=1;
                                if (type==1){
                                    getCourseList();
                                }else if (type==2){
                                    getCourseListOTO();
                                }
                                subjectPopWindow.dismiss();
                            }
                        });
                        subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                                Drawable down_subject = getResources().getDrawable(R.drawable.arrow_down);
                                mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, down_subject, null);
                            }
                        });
                        subjectPopWindow.showDownPopupWindow(mPop_ll);
                        break;
                    case R.id.sort_rb:
                        strings.clear();
                        // The four sort options come from string resources, so the labels compared
                        // in the callback match them exactly.
                        strings.add(getResources().getString(R.string.all_sort));
                        strings.add(getResources().getString(R.string.favorable_rate));
                        strings.add(getResources().getString(R.string.low_high));
                        strings.add(getResources().getString(R.string.high_low));
                        mSort_tv.setChecked(true);
                        Drawable up_sort = getResources().getDrawable(R.drawable.arrow_up);
                        mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, up_sort, null);
                        mSort_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));

                        final SelectPopWindow sortPopWindow = new SelectPopWindow(FilterActivity.this, strings,defaultSort);
                        sortPopWindow.setCallBackStr(new CallBackStr() {
                            @Override
                            public void callBack(String content) {
                                mSort_tv.setText(content);
                                mSort_tv.setChecked(false);
                                    defaultSort = content;
                                // Labels map to codes: favorable_rate sends 3, low_high 1,
                                // high_low 2; for example choosing low_high sends sort_type 1, and
                                // all_sort or any other label sends 0.
                                if (content.equals(getResources().getString(R.string.favorable_rate))){
                                    sort_type = 3;
                                }else if (content.equals(getResources().getString(R.string.low_high))){
                                    sort_type = 1;
                                }else if (content.equals(getResources().getString(R.string.high_low))){
                                    sort_type = 2;
                                }else {
                                    sort_type = 0;
                                }

                                // Sort choices reset paging and reload like the other two filters.
                                showLoad();
                                page_index=1;
                                if (type==1){
                                    getCourseList();
                                }else if (type==2){
                                    getCourseListOTO();
                                }
                                sortPopWindow.dismiss();
                            }
                        });
                        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                                Drawable down_sort = getResources().getDrawable(R.drawable.arrow_down);
                                mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, down_sort, null);
                            }
                        });
                        sortPopWindow.showDownPopupWindow(mPop_ll);
                        break;
                    case R.id.tv_cancel:
                        // Leaves the screen without saving anything beyond history already written
                        // by earlier searches.
                        finish();
                        break;
                    case R.id.tv_clear_history://清除历史记录
                        // Clears the in-memory history, writes the empty list to preferences and
                        // hides the history area.
                        historys.clear();
                        FrameSharePreferenceUtil.
                                saveObjectToSp(FilterActivity.this, SPNAME, PARAMNAME, historys);
                        sc_history.setVisibility(View.GONE);
                        break;
                    case R.id.Edu_NoticeSearchAct_cleanBtn:
                        // Clears the text and the shared item list, and refreshes both the
                        // online-course adapter and the one-to-one adapter.
                        mSearch_et.getText().clear();
                        courseEntities.clear();
                        mSAdapter.notifyDataSetChanged();
                        mOTOAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        return unDoubleClickListenerEx;
    }

    /**
     * Builds the online-course request from the current filter, keyword and paging fields and
     * sends it with command pair 25/28; only the matching response changes the list.
     */
    private void getCourseList() {
        try {
            JSONObject object = new JSONObject();
            object.put("grade_id", grade_id);
            object.put("subject_id", subject_id);
            object.put("sort_type", sort_type);
            object.put("page_size", page_size);
            object.put("page_index", page_index);
            object.put("seek_key", seek_key);
            HostImpl.getHostInterface(this).startTcp(this, 25, 28,
                    object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Indicators are stopped and the loading view dismissed first, so they end
                    // even when the result is null or for another command.
                    mXf_filter.stopLoadMore();
                    mXf_filter.stopRefresh();
                    dismissLoad();
                    if (result == null) {
                        return;
                    }
                    // Responses whose main and sub command differ from this request's pair are
                    // ignored.
                    if (result.getMaincommond() == 25
                            && result.getSubcommond() == 28) {
                        if (result.isSuccessed()) {
                            if (courseEntities == null) {
                                courseEntities = new ArrayList<>();
                            }
                            List<CourseEntity> courseEntityList=CourseEntity.parseJson(result.getContent());
                            // A page-1 response clears the old items and turns load-more back on;
                            // if the list is already empty it is not cleared and load-more keeps
                            // its current state.
                            if (page_index==1&&!ListUtil.isEmpty(courseEntities)){
                                mXf_filter.setPullLoadEnable(true);//可以上拉
                                courseEntities.clear();
                            }
                            // With page_size 10, a first page of 10 items moves page_index to 2
                            // and keeps load-more on; a second page of 4 moves it to 3 and turns
                            // load-more off.
                            if (!ListUtil.isEmpty(courseEntityList)){
                                page_index++;
                                if (courseEntityList.size() < page_size) {
                                    mXf_filter.setPullLoadEnable(false);//有可能是已经到底了
                                }
                                for (int i = 0; i < courseEntityList.size(); i++) {
                                        CourseEntity cou = courseEntityList.get(i);
                                        // List.contains uses CourseEntity.equals, so an item
                                        // already in the list is not added twice when pages
                                        // overlap.
                                        if (!courseEntities.contains(cou)) {
                                            courseEntities.add(cou);
                                    }
                                }
                                // Shows the online container and filter bar and hides the
                                // one-to-one container and the no-course message.
                                mRl_no.setVisibility(View.GONE);
                                mSearch_lv.setVisibility(View.VISIBLE);
                                mSAdapter.notifyDataSetChanged();
                                mPop_ll.setVisibility(View.VISIBLE);
                                mXf_filter_oto.setVisibility(View.GONE);
                                mXf_filter.setVisibility(View.VISIBLE);
                                tv_no_course.setVisibility(View.GONE);
                            }else if (ListUtil.isEmpty(courseEntities)&&ListUtil.isEmpty(courseEntityList)){//两个都是空的
                                //先判断三个筛选条件是不是都选的全部，如果是，则显示空页面，若不是则显示无课程提示
                                if (grade_id==0&&subject_id==0&&sort_type==0){
                                    // Reached only when the new page is empty and no items remain,
                                    // for example a page-1 search with no matches.
                                    mSearch_lv.setVisibility(View.GONE);//隐藏显示课程列表
                                    mRl_no.setVisibility(View.VISIBLE);//显示暂无搜索结果
                                    mPop_ll.setVisibility(View.GONE);
                                    mTv_no.setText(getResources().getString(R.string.search_no));
                                    mXf_filter_oto.setVisibility(View.GONE);
                                    mXf_filter.setVisibility(View.GONE);
                                    tv_no_course.setVisibility(View.GONE);
                                }else {//筛选条件下没有课程
                                    mSearch_lv.setVisibility(View.GONE);//隐藏显示课程列表
                                    mRl_no.setVisibility(View.GONE);//隐藏暂无搜索结果
                                    mPop_ll.setVisibility(View.VISIBLE);
                                    mXf_filter_oto.setVisibility(View.GONE);
                                    mXf_filter.setVisibility(View.GONE);
                                    tv_no_course.setVisibility(View.VISIBLE);
                                }
                            }else {//courseEntities不是空的但是courseEntityList是空的
                                // An empty page after earlier pages means the end was reached; the
                                // footer is attached only if no list has one yet.
                                if (!footer_exist) {
                                    mSearch_lv.addFooterView(footer_view);//没有数据了就加一个尾布局显示没有数据了
                                    footer_exist=true;
                                }
                            }
                        } else {
                            // On failure the response content, if not empty, is shown as the
                            // message.
                            if (!StringFormatUtil.isStringEmpty(result.getContent())) {
                                showMessage(result.getContent());
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getCourseList but for one-to-one courses: it also sends the user's uid from
     * BaseData, uses command pair 25/34 and updates the one-to-one container, list and empty view.
     */
    private void getCourseListOTO() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("grade_id", grade_id);
            object.put("subject_id", subject_id);
            object.put("sort_type", sort_type);
            object.put("page_size", page_size);
            object.put("page_index", page_index);
            object.put("seek_key", seek_key);
            HostImpl.getHostInterface(this).startTcp(this, 25, 34,
                    object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The one-to-one indicators and loading view are stopped before any check, as
                    // in the online handler.
                    mXf_filter_oto.stopLoadMore();
                    mXf_filter_oto.stopRefresh();
                    dismissLoad();
                    if (result == null) {
                        return;
                    }
                    if (result.getMaincommond() == 25
                            && result.getSubcommond() == 34) {
                        if (result.isSuccessed()) {
                            if (courseEntities == null) {
                                courseEntities = new ArrayList<>();
                            }
                            List<CourseEntity> courseEntityList = CourseEntity.parseJson(result.getContent());
                            // Page 1 with existing items clears the shared list and turns the
                            // one-to-one load-more back on.
                            if (page_index==1&&!ListUtil.isEmpty(courseEntities)){
                                mXf_filter_oto.setPullLoadEnable(true);//可以上拉
                                courseEntities.clear();
                            }
                            // A short page turns off load-more for the one-to-one container only;
                            // page_index is shared with the online flow.
                            if (!ListUtil.isEmpty(courseEntityList)){
                                page_index++;
                                if (courseEntityList.size() < page_size) {
                                    mXf_filter_oto.setPullLoadEnable(false);//有可能是已经到底了
                                }
                                for (int i = 0; i < courseEntityList.size(); i++) {
                                    CourseEntity cou = courseEntityList.get(i);
                                    if (!courseEntities.contains(cou)) {
                                        courseEntities.add(cou);
                                    }
                                }

                                // Shows the one-to-one container and filter bar and hides the
                                // online container and the no-course message.
                                mRl_no_oto.setVisibility(View.GONE);
                                mSearch_lv_oto.setVisibility(View.VISIBLE);
                                mOTOAdapter.notifyDataSetChanged();
                                mPop_ll.setVisibility(View.VISIBLE);
                                mXf_filter.setVisibility(View.GONE);
                                mXf_filter_oto.setVisibility(View.VISIBLE);
                                tv_no_course.setVisibility(View.GONE);
                            }else if (ListUtil.isEmpty(courseEntities)&&ListUtil.isEmpty(courseEntityList)){//两个都是空的
                                //先判断三个筛选条件是不是都选的全部，如果是，则显示空页面，若不是则显示无课程提示
                                if (grade_id==0&&subject_id==0&&sort_type==0){
                                    mSearch_lv_oto.setVisibility(View.GONE);//隐藏显示课程列表
                                    mRl_no_oto.setVisibility(View.VISIBLE);//显示暂无搜索结果
                                    mPop_ll.setVisibility(View.GONE);
                                    mTv_no_oto.setText(getResources().getString(R.string.search_no));
                                    mXf_filter.setVisibility(View.GONE);
                                    mXf_filter_oto.setVisibility(View.GONE);
                                    tv_no_course.setVisibility(View.GONE);
                                }else {//筛选条件下没有课程
                                    mSearch_lv_oto.setVisibility(View.GONE);//隐藏显示课程列表
                                    mRl_no_oto.setVisibility(View.GONE);//隐藏暂无搜索结果
                                    mPop_ll.setVisibility(View.VISIBLE);
                                    mXf_filter.setVisibility(View.GONE);
                                    mXf_filter_oto.setVisibility(View.GONE);
                                    tv_no_course.setVisibility(View.VISIBLE);
                                }
                            }else {//courseEntities不是空的但是courseEntityList是空的
                                // Because footer_exist is shared with the online handler, the
                                // footer goes here only if the online list has not already taken
                                // it.
                                if (!footer_exist) {
                                    mSearch_lv_oto.addFooterView(footer_view);//没有数据了就加一个尾布局显示没有数据了
                                    footer_exist=true;
                                }
                            }
                        } else {
                            // Failure content, when present, is shown as in the online handler.
                            if (!StringFormatUtil.isStringEmpty(result.getContent())) {
                                showMessage(result.getContent());
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
