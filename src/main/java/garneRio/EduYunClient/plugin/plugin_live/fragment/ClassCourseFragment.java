/*
 * Shows a paged, filterable course list under an auto-scrolling advert banner, and opens a course
 * screen when a row is tapped. Three radio buttons each open a SelectPopWindow; picking a value
 * updates grade_id, subject_id or sort_type, resets page_index to 1 and calls getCourseList.
 * getCourseList sends a TCP request through the host interface and merges the parsed page into
 * courseEntities, the list the adapter shows. Pull-to-refresh restarts at page 1, and load-more
 * requests the current page_index, which the result callback advances only when a page returned
 * items. setActivity must be called before onCreateView, because the activity field is used there
 * and in every result callback.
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
import garneRio.EduYunClient.plugin.plugin_live.adapter.ClassCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseListActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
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

/**
 * 名称：ClassCourseFragment
 * 描述：课程列表fragment
 */
public class ClassCourseFragment extends Fragment implements View.OnClickListener {
    /**
     * Anchor under which every popup is shown.
     */
    private RadioGroup mPop_ll;
    private RadioButton mSort_tv, mGrade_tv, mSubject_rb;
    private TextView mTv_no_course;
    private View footer_view;
    private NoScrollListView mLv_course;
    private ClassCourseAdapter mSAdapter;
    private LayoutInflater mInflater;
    private LinearLayout points;
    private RelativeLayout mRl;
    private CourseListActivity activity;
    /**
     * Each popup is rebuilt on every open, so these stay null until their button is first tapped
     * and then hold the most recent instance.
     */
    private SelectPopWindow subjectPopWindow, gradePopWindow, sortPopWindow;
    private List<CourseEntity> courseEntities;
    /**
     * Shared by all three popups: each show method clears and refills it, so it holds only the
     * options of the popup opened last.
     */
    List<String> strings = new ArrayList<>();//弹窗选项数据
    /**
     * The three labels hold the current choice; each is passed to its popup as the preselected
     * entry and overwritten when the user picks a value.
     */
    private String defaultSubject = "全部科目";
    private String defaultGrade = "全部学段";
    private String defaultSort = "综合排序";
    /**
     * Filter values sent with every request, with 0 used for "all". They start at the int default
     * of 0, so the first load is unfiltered.
     */
    private int grade_id, subject_id, sort_type;
    private int page_size = 10;
    /**
     * 1-based number of the next page to request; only the result callback advances it, and only
     * when the returned page is non-empty.
     */
    private int page_index = 1;
    /**
     * Guards addFooterView so the end-of-list footer is attached at most once.
     */
    private boolean footer_exist = false;
    private XRefreshView xRefreshView;
    private AutoScrollViewPager mBannerPager;
    /**
     * Created lazily in initPoint and then reused on later banner reloads.
     */
    NavigationPageChangeListener pageChangeListener;
    HomeBannerAdapter bannerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_course, container, false);
        mInflater = inflater;
        // 初始化
        initView(view);
        initHomeBanner(view);
        // Requests banner data, passing eduHandler, whose MSG_FOR_GET_LIVE_ADVERT_PAGE case
        // refreshes the pager and its dots. The activity field is dereferenced here, so
        // setActivity must already have run.
        AdvertPageManager.updateData(eduHandler, activity, 1, (int) BaseData.getInstance(activity).uid);
        // Queries subjects and grades up front; the popups later build their options from
        // LocalDBUtils.getSubjectEntities and getGradeEntities.
        LocalDBUtils.querySubjects(activity);
        LocalDBUtils.queryGrades(activity);
        // The first load uses page 1 with all filters at 0; the loading indicator is dismissed in
        // the result callback.
        activity.showLoad();
        getCourseList(grade_id, subject_id, sort_type);
        return view;
    }

    private void initView(View view) {
        mPop_ll = view.findViewById(R.id.pop_ll);
        mSort_tv = view.findViewById(R.id.sort_rb);
        mGrade_tv = view.findViewById(R.id.grade_rb);
        mSubject_rb = view.findViewById(R.id.subject_rb);
        mTv_no_course = view.findViewById(R.id.tv_no_course);
        // Inflated once with no parent; it is attached to the list only after a later page comes
        // back empty.
        footer_view = mInflater.inflate(R.layout.activity_customfooterview, null);
        mSubject_rb.setOnClickListener(this);
        mGrade_tv.setOnClickListener(this);
        mSort_tv.setOnClickListener(this);
        mLv_course = (NoScrollListView) view.findViewById(R.id.lv_course);
        courseEntities = new ArrayList<>();
        // The adapter is given the same list instance that getCourseList changes in place before
        // calling notifyDataSetChanged.
        mSAdapter = new ClassCourseAdapter(getActivity(), courseEntities);
        mLv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击的是底部footer
                if (position >= courseEntities.size()) {
                    return;
                }
                CourseEntity entity = courseEntities.get(position);
                // coursemode 2 opens the special-course screen with id and name, and 1 opens the
                // detail screen with the id only; any other mode does nothing.
                if (entity.coursemode == 2) {
                    //跳转专题课
                    Intent intent = new Intent(getActivity(), SpecialCoursesActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    intent.putExtra("course_name", entity.name);
                    startActivity(intent);
                } else if (entity.coursemode == 1) {
                    //跳转课程详情
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    startActivity(intent);
                }
            }
        });
        mLv_course.setAdapter(mSAdapter);
        xRefreshView = view.findViewById(R.id.live_home_rfview);
        xRefreshView.setNestedScrollView(R.id.live_home_scrollview);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // Pinned time is set to 2000 ms.
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(getActivity()).getRefreshViewHeader());
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(getActivity()).getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so the callback replaces the list instead of
                // appending.
                page_index = 1;
                getCourseList(grade_id, subject_id, sort_type);
            }

            @Override
            public void onLoadMore() {
                // page_index already points past the last loaded page, so no increment is needed
                // here.
                getCourseList(grade_id, subject_id, sort_type);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case closes the other two popups, then toggles its own: a second tap on the same
        // button dismisses it, otherwise a fresh popup is built.
        switch (v.getId()) {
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding a fragment with a transaction does not pause it, so the hidden state is forwarded
        // to onPause and onResume to stop or restart the banner and close popups.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    private void showSortPop() {
        // Four sort options; their labels are matched back to sort_type codes in the callback
        // below.
        strings.clear();
        strings.add(getResources().getString(R.string.all_sort));
        strings.add(getResources().getString(R.string.favorable_rate));
        strings.add(getResources().getString(R.string.low_high));
        strings.add(getResources().getString(R.string.high_low));
        // Marks this button active with an up arrow and highlight colour, and resets the other two
        // buttons' text colour.
        mSort_tv.setChecked(true);
        mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mSort_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        // New popup each time, preselecting the last chosen label.
        sortPopWindow = new SelectPopWindow(getActivity(), strings, defaultSort);
        sortPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String string) {
                mSort_tv.setText(string);
                mSort_tv.setChecked(false);
                defaultSort = string;
                // Label to code: favorable_rate gives 3, low_high 1, high_low 2, anything else 0.
                // For example, picking the high_low label sends sort_type 2.
                if (string.equals(getResources().getString(R.string.favorable_rate))) {
                    sort_type = 3;
                } else if (string.equals(getResources().getString(R.string.low_high))) {
                    sort_type = 1;
                } else if (string.equals(getResources().getString(R.string.high_low))) {
                    sort_type = 2;
                } else {
                    sort_type = 0;
                }
                // A new filter always restarts at page 1 so the callback replaces the current
                // list.
                page_index = 1;
                activity.showLoad();
                getCourseList(grade_id, subject_id, sort_type);
                // Dismissing fires the listener below, which restores the grey text and down
                // arrow.
                sortPopWindow.dismiss();
            }
        });
        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
                mSort_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        sortPopWindow.showDownPopupWindow(mPop_ll);
    }

    private void showGradePop() {
        strings.clear();
        // The "all" entry comes first, followed by grade names in the order LocalDBUtils returns
        // them.
        strings.add("全部学段");
        for (GradeEntity entity : LocalDBUtils.getGradeEntities()) {
            strings.add(entity.name);
        }
        mGrade_tv.setChecked(true);
        mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mGrade_tv.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSubject_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        gradePopWindow = new SelectPopWindow(getActivity(), strings, defaultGrade);
        gradePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String string) {
                mGrade_tv.setText(string);
                mGrade_tv.setChecked(false);
                defaultGrade = string;
                // Matches by name; if two grades share a name the last one wins, and if none
                // matches grade_id keeps its previous value.
                for (GradeEntity entity : LocalDBUtils.getGradeEntities()) {
                    if (string.equals(entity.name)) {
                        grade_id = entity.grade_id;
                    }
                }
                // The label equal to R.string.all_grade resets the filter to 0.
                if (string.equals(getResources().getString(R.string.all_grade))) {
                    grade_id = 0;
                }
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
                mGrade_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        gradePopWindow.showDownPopupWindow(mPop_ll);
    }

    private void showSubjectPop() {
        strings.clear();
        // The "all" entry comes first, followed by subject names in the order LocalDBUtils returns
        // them.
        strings.add("全部科目");
        for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
            strings.add(entity.name);
        }
        mSubject_rb.setChecked(true);
        mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_up), null);
        mSubject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        mSort_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        mGrade_tv.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        subjectPopWindow = new SelectPopWindow(getActivity(), strings, defaultSubject);
        subjectPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String string) {
                mSubject_rb.setText(string);
                mSubject_rb.setChecked(false);
                defaultSubject = string;
                // Matches by name; the last matching subject wins, and with no match subject_id
                // keeps its previous value.
                for (SubjectEntity entity : LocalDBUtils.getSubjectEntities()) {
                    if (string.equals(entity.name)) {
                        subject_id = entity.subject_id;
                    }
                }
                // The label equal to R.string.all_subject resets the filter to 0.
                if (string.equals(getResources().getString(R.string.all_subject))) {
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
                mSubject_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
            }
        });
        subjectPopWindow.showDownPopupWindow(mPop_ll);
    }

    @Override
    public void onPause() {
        // Stops the banner and closes any open popup, so nothing stays on screen while the
        // fragment is paused or hidden.
        super.onPause();
        if (mBannerPager != null) {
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
     * 绑定父容器
     *
     * @param activity
     */
    public void setActivity(CourseListActivity activity) {
        // Must be called before the fragment's view is created; onCreateView, initPoint and the
        // request callback all use this reference.
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume forwarded from onHiddenChanged before the view exists.
        if (mBannerPager != null) {
            mBannerPager.startAutoScroll();
        }
    }

    private void initHomeBanner(View view) {
        mBannerPager = view.findViewById(R.id.banner_viewpager);
        // Touching the banner lets XRefreshView allow horizontal moves so the pager can be swiped;
        // returning false leaves the event to the pager.
        mBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                xRefreshView.setMoveForHorizontal(true);
                return false;
            }
        });
        // The adapter gets eduHandler as well.
        bannerAdapter = new HomeBannerAdapter(getActivity(), eduHandler);
        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);
        points = (LinearLayout) view.findViewById(R.id.banner_points);

    }

    /**
     * Message code that eduHandler reacts to; other codes are ignored.
     */
    public static final int MSG_FOR_GET_LIVE_ADVERT_PAGE = 0x11f0007;

    //Live的eduHandler
    public Handler eduHandler = new Handler() {
        // Overrides dispatchMessage rather than handleMessage, so only the what code is checked
        // and a message's Runnable callback is not run.
        @Override
        public void dispatchMessage(Message msg) {
            // Once advert data arrives: redraw pages, rebuild the dots, then start auto-scrolling.
            if (msg.what == MSG_FOR_GET_LIVE_ADVERT_PAGE) {
                bannerAdapter.notifyDataSetChanged();
                initPoint();
                mBannerPager.startAutoScroll();
            }
        }
    };

    private void initPoint() {
        points.removeAllViews();
        // Defaults to one dot when advertPages is null; an empty list gives zero dots, and the
        // loop below does not run.
        int advertCount = 1;
        if (bannerAdapter.advertPages != null) {
            advertCount = bannerAdapter.advertPages.size();
        }
        ImageView[] pointViews = new ImageView[advertCount];// 小圆点图片的集合
        for (int i = 0; i < pointViews.length; i++) {
            ImageView imageView = new ImageView(activity);
            // Dots are 15 by 15 px with 10 px side margins, in raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(params);
            pointViews[i] = imageView;
            if (pageChangeListener != null) {
                // The pager position modulo the dot count picks the highlighted dot; position 7
                // with 3 adverts highlights dot 1.
                if (i == pageChangeListener.getPosition() % pointViews.length) {
                    pointViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            } else {
                if (i == 0) {
                    pointViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            }
            points.addView(pointViews[i]);// 将圆点图片添加到ll上
        }
        // Created once with the normal and current dot drawables, then given the new count and
        // views on each reload.
        if (pageChangeListener == null) {
            pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point, R.drawable.shape_banner_point_curr);
        }
        pageChangeListener.setData(advertCount, pointViews);// 设置圆点图片
        // Clearing first keeps a single listener attached even though this runs on every banner
        // reload.
        mBannerPager.clearOnPageChangeListeners();
        mBannerPager.addOnPageChangeListener(pageChangeListener);// 设置页面滚动监听器
    }

    /**
     * 获取课程列表
     */
    private void getCourseList(int grade_id, int subject_id, int sort_type) {
        try {
            // Request body: user id, the three filters, page size and page index.
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(getActivity()).uid);
            object.put("grade_id", grade_id);
            object.put("subject_id", subject_id);
            object.put("sort_type", sort_type);
            object.put("page_size", page_size);
            object.put("page_index", page_index);
            object.put("seek_key", "");
            // The reply arrives through onTcpListener.onResult, which updates the list and the
            // refresh state.
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25, 28, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Both refresh indicators and the loading dialog are stopped before the result
                    // is checked, so they close on failure too.
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    activity.dismissLoad();
                    if (result.isSuccessed()) {
                        if (courseEntities == null) {
                            courseEntities = new ArrayList<>();
                        }
                        List<CourseEntity> list = CourseEntity.parseJson(result.getContent());
                        // Page 1 with items already shown (refresh or a new filter) replaces the
                        // list. The very first load finds the list empty and goes to the append
                        // branch.
                        if (page_index == 1 && !ListUtil.isEmpty(courseEntities)) {
                            // Re-enables load-more, which a short last page may have turned off.
                            xRefreshView.setPullLoadEnable(true);
                            courseEntities.clear();
                            if (!ListUtil.isEmpty(list)) {
                                courseEntities.addAll(list);
                                // After a non-empty page 1, the next load-more asks for page 2.
                                page_index++;
                            } else {
                                // An empty page 1 leaves the list empty and shows the no-course
                                // text.
                                mTv_no_course.setVisibility(View.VISIBLE);
                            }
                            mSAdapter.notifyDataSetChanged();
                        } else {
                            // Reached on the first load and on every load-more.
                            if (ListUtil.isEmpty(courseEntities)) {
                                mTv_no_course.setVisibility(View.VISIBLE);
                            }
                            if (!ListUtil.isEmpty(list)) {
                                page_index++;
                                // A page shorter than page_size is the last one: with page_size
                                // 10, a reply of 7 items turns off load-more.
                                if (list.size() < page_size) xRefreshView.setPullLoadEnable(false);
                                mTv_no_course.setVisibility(View.GONE);
                                for (int i = 0; i < list.size(); i++) {
                                    CourseEntity entity = list.get(i);
                                    // contains relies on CourseEntity equality, so entries already
                                    // present are skipped rather than duplicated.
                                    if (!courseEntities.contains(entity))
                                        courseEntities.add(entity);
                                }
                                mSAdapter.notifyDataSetChanged();
                            } else {
                                // An empty later page with courses on screen attaches the
                                // end-of-list footer; footer_exist keeps it from being added
                                // twice.
                                if (!footer_exist && mTv_no_course.getVisibility() == View.GONE) {
                                    mLv_course.addFooterView(footer_view);
                                    footer_exist = true;
                                }
                            }
                        }
                    } else {
                        // On failure the reply content is shown as a message and the list is left
                        // unchanged.
                        EduYunClientApp.getInstance(activity).showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the exception is only printed and no request is sent.
            e.printStackTrace();
        }
    }
}
