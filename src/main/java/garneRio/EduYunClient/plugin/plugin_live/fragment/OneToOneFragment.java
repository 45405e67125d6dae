/*
 * Shows a filterable, paged list of one-to-one courses under an auto-scrolling advert banner, all
 * inside a pull-to-refresh container. Three radio buttons open single-choice popups for subject,
 * grade and sort order. A pick stores the matching id or sort code, resets paging to the first
 * page and calls getCourseList. That method sends the filters over the host's TCP channel and
 * merges the parsed reply into courseEntities, the list the adapter reads from. Banner data
 * arrives as a message to eduHandler, which redraws the page dots. The owning CourseListActivity
 * must be set with setActivity before the view is created, because loading shows and dismisses its
 * progress indicator.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.OneToOneAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage.AdvertPageManager;
import garneRio.EduYunClient.plugin.plugin_live.view.AdvertPage.HomeBannerAdapter;
import garneRio.EduYunClient.plugin.plugin_live.view.SelectPopWindow;
import garneRio.EduYunClient.support.db.dbdata.live.grade.GradeEntity;
import garneRio.EduYunClient.support.db.dbdata.live.subject.SubjectEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.ui.home.AdvertPage.NavigationPageChangeListener;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;

public class OneToOneFragment extends Fragment implements View.OnClickListener {
    private RadioGroup mPop_ll;
    private RadioButton mSort_tv;
    private RadioButton mGrade_tv;
    private RadioButton mSubject_rb;
    private SelectPopWindow subjectPopWindow;
    private SelectPopWindow gradePopWindow;
    private SelectPopWindow sortPopWindow;
    /**
     * grade_id and subject_id stay 0 until a filter is picked, and the "all" entry resets them to
     * 0. Both are sent unchanged in every request, so 0 means no grade or subject filter.
     */
    private int grade_id;
    private int subject_id;
    private int sort_type; //0:综合排序，1：价格由低到高,2：价格由高到低,3:好评
    /**
     * Holds the option labels for all three popups. Each show method clears this list and refills
     * it before it builds its popup.
     */
    List<String> strings = new ArrayList<>();
    /**
     * The default* fields hold the label now selected in each popup. Each is passed to
     * SelectPopWindow as the current choice and is overwritten when the user picks a label.
     */
    private String defaultSubject = "全部科目";
    private String defaultGrade = "全部学段";
    private String defaultSort = "综合排序";
    private RelativeLayout mRl;
    private List<CourseEntity> courseEntities;
    private NoScrollListView mLv_course;
    private OneToOneAdapter mSAdapter;
    private TextView mTv_no_course;
    /**
     * page_index is the next page to request and starts at 1. It goes up by one only when a reply
     * brings at least one course, and every filter change or pull-to-refresh sets it back to 1.
     */
    private int page_size = 10;
    private int page_index = 1;

    private AutoScrollViewPager mBannerPager;
    HomeBannerAdapter bannerAdapter;
    private LinearLayout points;
    private LayoutInflater mInflater;
    NavigationPageChangeListener pageChangeListener;
    private XRefreshView xRefreshView;
    public static final int MSG_FOR_GET_LIVE_ADVERT_PAGE = 18808839;
    private CourseListActivity activity;
    /**
     * Makes sure footer_view is added to the list view at most once.
     */
    private boolean footer_exist = false;
    private View footer_view;

    public OneToOneFragment() {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_to_one, container, false);
        // mInflater is stored before initView runs, because initView inflates the footer with it.
        mInflater = inflater;
        initView(view);
        // Runs after initView because the banner's touch listener uses xRefreshView, which
        // initView looks up.
        initHomeBanner(view);
        // Starts the advert fetch. The result comes back later as a message to eduHandler.
        AdvertPageManager.updateData(eduHandler,activity,2, (int) BaseData.getInstance(activity).uid);
        // Loads the subject and grade tables ahead of time. The popups read them later through
        // LocalDBUtils getters.
        LocalDBUtils.querySubjects(activity);
        LocalDBUtils.queryGrades(activity);
        // The first page is loaded with both filters at 0 and sort code 0. The loading indicator
        // stays up until the TCP listener dismisses it.
        activity.showLoad();
        getCourseList(grade_id,subject_id,sort_type);
        return view;
    }

    private void initView(View view) {
        mPop_ll = (RadioGroup) view.findViewById(R.id.pop_ll);
        mSort_tv = (RadioButton) view.findViewById(R.id.sort_rb);
        mGrade_tv = (RadioButton) view.findViewById(R.id.grade_rb);
        mSubject_rb = (RadioButton) view.findViewById(R.id.subject_rb);
        mTv_no_course = (TextView) view.findViewById(R.id.tv_no_course);
        mSubject_rb.setOnClickListener(this);
        mGrade_tv.setOnClickListener(this);
        mSort_tv.setOnClickListener(this);
        // Inflated without a parent. It is only attached after a load-more returns no further
        // courses.
        footer_view = mInflater.inflate(R.layout.activity_customfooterview, null);
        mLv_course = (NoScrollListView) view.findViewById(R.id.lv_course);
        courseEntities = new ArrayList<>();
        // The adapter shares courseEntities by reference. getCourseList therefore changes this
        // same list and then calls notifyDataSetChanged, instead of setting a new adapter.
        mSAdapter = new OneToOneAdapter(getActivity(), courseEntities);
        mLv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view has no course behind it
                if (position >= courseEntities.size()) {
                    return;
                }
                // Opens the teacher detail screen with type 2 and the clicked course's teacher and
                // course identifiers.
                Intent it = new Intent(getActivity(), TeacherDetailAcitivty.class);
                it.putExtra("type",2);
                CourseEntity courseEntity = courseEntities.get(position);
                it.putExtra("teacher_id", courseEntity.teacher_id);
                it.putExtra("teacher_uid", courseEntity.teacher_uid);
                it.putExtra("course_name", courseEntity.name);
                it.putExtra("oto_course_id", courseEntity.course_id);
                startActivity(it);
            }
        });
        mLv_course.setAdapter(mSAdapter);

        xRefreshView = (XRefreshView) view.findViewById(R.id.live_home_rfview);
        // The pull gestures drive the nested scroll view, so the banner, the filter bar and the
        // non-scrolling list move together.
        xRefreshView.setNestedScrollView(R.id.live_home_scrollview);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2 * 1000);
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(getActivity()).getRefreshViewHeader());
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(getActivity()).getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so that getCourseList takes its replace branch
                // instead of appending.
                page_index = 1;
                getCourseList(grade_id,subject_id,sort_type);
            }

            @Override
            public void onLoadMore() {
                // Load-more uses the current page_index, which the last reply that carried courses
                // already advanced.
                getCourseList(grade_id,subject_id,sort_type);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing this fragment through a transaction does not trigger the lifecycle
        // pause and resume. They are called here so the banner stops or restarts and any open
        // popup closes.
        super.onHiddenChanged(hidden);
        if (hidden)
            onPause();
        else
            onResume();
    }

    @Override
    public void onClick(View view) {
        // Each filter button first closes the other two popups and then toggles its own. An open
        // popup is dismissed; otherwise a new one is built and shown. Opening one filter therefore
        // never leaves another filter's popup on screen.
        switch (view.getId()) {
            case R.id.subject_rb:
                if (gradePopWindow != null && gradePopWindow.isShowing()) {
                    gradePopWindow.dismiss();
                }
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    sortPopWindow.dismiss();
                }
                if (subjectPopWindow != null) {
                    if (subjectPopWindow.isShowing()) {
                        subjectPopWindow.dismiss();
                    } else {
                        showSubjectPop();
                    }
                } else {
                    showSubjectPop();
                }
                break;
            case R.id.grade_rb:
                if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
                    subjectPopWindow.dismiss();
                }
                if (sortPopWindow != null && sortPopWindow.isShowing()) {
                    sortPopWindow.dismiss();
                }
                if (gradePopWindow != null) {
                    if (gradePopWindow.isShowing()) {
                        gradePopWindow.dismiss();
                    } else {
                        showGradePop();
                    }
                } else {
                    showGradePop();
                }
                break;
            case R.id.sort_rb:
                if (gradePopWindow != null && gradePopWindow.isShowing()) {
                    gradePopWindow.dismiss();
                }
                if (subjectPopWindow != null && subjectPopWindow.isShowing()) {
                    subjectPopWindow.dismiss();
                }
                if (sortPopWindow != null) {
                    if (sortPopWindow.isShowing()) {
                        sortPopWindow.dismiss();
                    } else {
                        showSortPop();
                    }
                } else {
                    showSortPop();
                }
                break;
        }
    }

    private void showSortPop() {
        // Fills the sort labels, marks the sort button with the up arrow and accent color, and
        // resets the text color of the other two buttons. It then shows a newly built popup below
        // the filter bar.
        strings.clear();
        strings.add(getResources().getString(R.string.all_sort));
        strings.add(getResources().getString(R.string.favorable_rate));
        strings.add(getResources().getString(R.string.low_high));
        strings.add(getResources().getString(R.string.high_low));
        mSort_tv.setChecked(true);
        mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.arrow_up), null);
        mSort_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        sortPopWindow = new SelectPopWindow(getActivity(), strings, defaultSort);
        sortPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mSort_tv.setText(str);
                mSort_tv.setChecked(false);
                defaultSort = str;
                // Maps the picked label to a sort code. Any label not matched, including the
                // default first entry, falls back to 0. For example, picking the low_high label
                // sets sort_type to 1.
                if (str.equals(getResources().getString(R.string.favorable_rate))) {
                    sort_type = 3;
                } else if (str.equals(getResources().getString(R.string.low_high))) {
                    sort_type = 1;
                } else if (str.equals(getResources().getString(R.string.high_low))) {
                    sort_type = 2;
                }else {
                    sort_type = 0;
                }
                // Resets paging so that the new first page replaces the list instead of being
                // appended to it.
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                sortPopWindow.dismiss();
            }
        });
        // Runs on every dismissal, whether after a pick or an outside tap, and puts the button
        // back to its normal color and down arrow.
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        sortPopWindow.showDownPopupWindow(mPop_ll);
    }

    private void showGradePop() {
        strings.clear();
        // The literal first entry is the "all" option. The remaining labels follow in the order of
        // the grade table.
        strings.add("全部学段");
        List<GradeEntity> gradeEntities = LocalDBUtils.getGradeEntities();

        for (GradeEntity gradeEntity : gradeEntities) {
            strings.add(gradeEntity.name);
        }
        mGrade_tv.setChecked(true);
        mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.arrow_up), null);
        mGrade_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        gradePopWindow = new SelectPopWindow(getActivity(), strings, defaultGrade);
        gradePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mGrade_tv.setText(str);
                mGrade_tv.setChecked(false);
                defaultGrade = str;
                // Matches the picked label by name against the grade table. If names repeat, the
                // last match wins. A label that matches nothing leaves grade_id at its earlier
                // value.
                List<GradeEntity> gradeEntities = LocalDBUtils.getGradeEntities();
                for (GradeEntity gradeEntity: gradeEntities){
                    if (str.equals(gradeEntity.name)){
                        grade_id = gradeEntity.grade_id;
                    }
                }
                // The "all" label forces the filter back to 0, even if some grade entry carried
                // the same name.
                if (str.equals(getResources().getString(R.string.all_grade))) {
                    grade_id = 0;
                }
                // Resets paging so that the new grade's first page replaces the list.
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                gradePopWindow.dismiss();
            }
        });
        gradePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        gradePopWindow.showDownPopupWindow(mPop_ll);
    }

    private void showSubjectPop() {
        strings.clear();
        // Same layout as the grade popup: a literal "all" entry followed by the subject names in
        // table order.
        strings.add("全部科目");
        List<SubjectEntity> subjectEntities = LocalDBUtils.getSubjectEntities();
        for (SubjectEntity subjectEntity : subjectEntities) {
            strings.add(subjectEntity.name);
        }
        mSubject_rb.setChecked(true);
        mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.arrow_up), null);
        mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        subjectPopWindow = new SelectPopWindow(getActivity(), strings, defaultSubject);
        subjectPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String str) {
                mSubject_rb.setText(str);
                mSubject_rb.setChecked(false);
                defaultSubject = str;
                // Matches the picked label by name against the subject table, with the same rules
                // as the grade popup. The last match wins, and an unmatched label keeps the
                // earlier subject_id.
                List<SubjectEntity> subjectEntities = LocalDBUtils.getSubjectEntities();
                for (SubjectEntity subjectEntity: subjectEntities){
                    if (str.equals(subjectEntity.name)){
                        subject_id = subjectEntity.subject_id;
                    }
                }
                // The "all" label forces subject_id back to 0 after the name scan.
                if (str.equals(getResources().getString(R.string.all_subject))) {
                    subject_id = 0;
                }
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                subjectPopWindow.dismiss();

            }
        });
        subjectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        subjectPopWindow.showDownPopupWindow(mPop_ll);
    }

    @Override
    public void onPause() {
        // Stops the banner timer and dismisses every popup that was ever created, so none stays on
        // screen after the fragment leaves view.
        super.onPause();
        if (mBannerPager!=null) {
            mBannerPager.stopAutoScroll();
        }
        if (subjectPopWindow != null) {
            subjectPopWindow.dismiss();
        }
        if (gradePopWindow != null) {
            gradePopWindow.dismiss();
        }
        if (sortPopWindow != null) {
            sortPopWindow.dismiss();
        }
    }

    /**
     * Must be called before onCreateView. onCreateView, the popup callbacks and the TCP listener
     * all call the loading indicator through this reference.
     */
    public void setActivity(CourseListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        // Auto-scroll resumes whenever the fragment becomes visible, either through the lifecycle
        // or through onHiddenChanged.
        super.onResume();
        if (mBannerPager!=null) {
            mBannerPager.startAutoScroll();
        }
    }

    private void initHomeBanner(View view){
        mBannerPager = (AutoScrollViewPager) view.findViewById(R.id.banner_viewpager);
        // Any touch on the banner tells the refresh view to allow horizontal movement. Returning
        // false leaves the event to the pager, so page swipes still work.
        mBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                xRefreshView.setMoveForHorizontal(true);
                return false;
            }
        });
        // The banner adapter gets eduHandler as well.
        bannerAdapter = new HomeBannerAdapter(getActivity(),eduHandler);
        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);
        points = (LinearLayout) view.findViewById(R.id.banner_points);
    }

    private void initPoint(){
        // Rebuilds the dot row from scratch. There is one dot per advert page, or one dot if the
        // page list is still null.
        points.removeAllViews();
        int count = bannerAdapter.advertPages != null?bannerAdapter.advertPages.size():1;
        //指示器图片
        ImageView[] images = new ImageView[count];
        //自定义点的大小
        for (int i = 0;i<count;i++) {
            ImageView imageView = new ImageView(getContext());
            // Each dot is 15 by 15 pixels, with 10 pixels of margin on its left and right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15,15);
            layoutParams.setMargins(10,0,10,0);
            imageView.setLayoutParams(layoutParams);
            images[i] = imageView;
            if (pageChangeListener!=null) {
                // The highlighted dot is the listener's position modulo the page count. For
                // example, position 7 with 3 pages highlights dot 1. Before the first listener
                // exists, dot 0 is highlighted.
                if (i == pageChangeListener.getPosition() % count) {
                    images[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    images[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            }else {
                if (i==0){
                    images[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                }else {
                    images[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            }
            points.addView(images[i]);
        }
        // The listener is created once and then kept, so its position carries over when the dots
        // are rebuilt.
        if (pageChangeListener==null) {
            pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point,R.drawable.shape_banner_point_curr);
        }
        pageChangeListener.setData(count,images);
        // Old listeners are cleared before this one is added, so repeated advert updates do not
        // stack several listeners on the pager.
        mBannerPager.clearOnPageChangeListeners();
        mBannerPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Created by the field initializer, so it already exists when onCreateView passes it on. It
     * overrides dispatchMessage, so messages are handled at dispatch. The advert message refreshes
     * the pager, rebuilds the dots and restarts auto-scroll. Other message codes are ignored.
     */
    public Handler eduHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case MSG_FOR_GET_LIVE_ADVERT_PAGE:
                    bannerAdapter.notifyDataSetChanged();
                    initPoint();
                    mBannerPager.startAutoScroll();
                    break;
            }
        }
    };

    /**
     * The parameters share their names with the filter fields. Paging is read from the page_size
     * and page_index fields, and seek_key is always sent empty.
     */
    private void getCourseList(int grade_id,int subject_id,int sort) {
        //uid，grade_id，subject_id，page_size，page_index，sort_type（0：综合排序，1：价格由低到高,2：价格由高到低,3:好评），seek_key
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(getActivity()).uid);
            jsonObject.put("grade_id",grade_id);
            jsonObject.put("subject_id",subject_id);
            jsonObject.put("sort_type",sort);
            jsonObject.put("page_size",page_size);
            jsonObject.put("page_index",page_index);
            jsonObject.put("seek_key","");
            // Sends the JSON request with command pair 25 and 34. The reply arrives later in the
            // listener below.
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25,
                34 ,jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult tcpResult) {
                        // Every reply stops both refresh spinners and the loading indicator before
                        // its command is checked. A failed or mismatched reply still ends the
                        // loading state.
                        xRefreshView.stopLoadMore();
                        xRefreshView.stopRefresh();
                        activity.dismissLoad();
                        // Only a reply carrying the same 25 and 34 pair as the request is
                        // processed.
                        if (tcpResult.getMaincommond() == 25 && tcpResult.getSubcommond() == 34) {
                            if (tcpResult.isSuccessed()) {
                                if (courseEntities == null) {
                                    courseEntities = new ArrayList<>();
                                }
                                List<CourseEntity> entities = CourseEntity.parseJson(tcpResult.getContent());
                                // Replace branch. It runs on page 1 while rows already exist,
                                // which happens on refresh or a filter change. The list is
                                // cleared, load-more is turned back on, and the reply's rows fill
                                // the list; an empty reply shows the empty-state text instead. The
                                // early return skips the append logic below.
                                if (page_index == 1 && !ListUtil.isEmpty(courseEntities)) {
                                    xRefreshView.setPullLoadEnable(true);
                                    courseEntities.clear();
                                    if (!ListUtil.isEmpty(entities)){
                                        courseEntities.addAll(entities);
                                        page_index++;
                                    }else {
                                        mTv_no_course.setVisibility(View.VISIBLE);
                                    }
                                    mSAdapter.notifyDataSetChanged();
                                    return;
                                }
                                // The very first load reaches this point with an empty list, so
                                // the empty-state text is shown first. It is hidden again below if
                                // the reply carried rows.
                                if (ListUtil.isEmpty(courseEntities)){
                                    mTv_no_course.setVisibility(View.VISIBLE);
                                }
                                // Example with page_size 10: a reply of 10 rows moves page_index
                                // to 2 and keeps load-more on. A following reply of 4 rows moves
                                // it to 3, and because 4 is below 10 it turns load-more off.
                                if (!ListUtil.isEmpty(entities)){
                                    page_index++;
                                    if (entities.size()<page_size){
                                        xRefreshView.setPullLoadEnable(false);
                                    }
                                    mTv_no_course.setVisibility(View.GONE);
                                    for (int i = 0; i < entities.size(); i++) {
                                        CourseEntity tempCourse = entities.get(i);
                                        // Skips rows already in the list, using CourseEntity's own
                                        // equality, so pages that overlap do not repeat rows.
                                        if (!courseEntities.contains(tempCourse)) {
                                            courseEntities.add(tempCourse);
                                        }
                                    }
                                    mSAdapter.notifyDataSetChanged();
                                }else {
                                    // An empty reply on the append path adds the end-of-list
                                    // footer once. This happens only while the empty-state text is
                                    // hidden, that is, when the list already shows rows.
                                    if (!footer_exist&& mTv_no_course.getVisibility() == View.GONE){
                                        mLv_course.addFooterView(footer_view);
                                        footer_exist = true;
                                    }
                                }
                            } else {
                                // On failure, the reply content is shown to the user as the
                                // message.
                                EduYunClientApp.getInstance(context).showMessage(tcpResult.getContent());
                            }
                        }
                    }
                });
        } catch (JSONException e) {
            // A JSONException while the request is built is only printed, and no request is sent.
            e.printStackTrace();
        }
    }
}
