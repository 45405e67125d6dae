/*
 * Shows a teacher's class reports as a paged list, filtered by a grade, a class and a subject
 * picked from three drop-down menus. initData fetches the teacher's grades, classes and subjects
 * once and picks the first of each in a cascade: classes are matched to the grade by grade_id, and
 * subjects to the class by class_id. It then requests the first page of reports. Picking a menu
 * item redoes the cascade below the chosen level and refreshes the list. One shared menu
 * RecyclerView shows whichever list mCurrentIndex names, so the index must be set before that
 * adapter is notified. Report pages are keyed by the last loaded exam_subject_id and arrive
 * through MarkNetWorkUtils callbacks.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ClassReportListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.data.TeacherClassListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.ui.ClassReportActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_mark.view.MenuArrowView;
import garneRio.EduYunClient.plugin.plugin_mark.view.xRecyclerView.XRecyclerView;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Receives taps from all three MenuArrowView headers through OnMenuClick and tells them apart by
 * view id.
 */
public class ClassReportFragment extends XXBaseFragment implements MenuArrowView.OnMenuClickListener {

    private XRecyclerView mClassReportRecyclerView;
    private ReportListAdapter mAdapter;
    private MenuArrowView mSubjectView;
    private MenuArrowView mClassView;
    private MenuArrowView mGradeView;
    private RecyclerView mMenuRecyclerView;
    private MenuItemAdapter mMenuItemAdapter;
    private RelativeLayout mEmptyLayout;
    /**
     * Current selections at each level; each is null when its level has no item, and a report
     * request needs both class and subject non-null.
     */
    private TeacherClassListResponse.Class mCurrentClass;
    private TeacherClassListResponse.Subject mCurrentSubject;
    private TeacherClassListResponse.Grade mCurrentGrade;
    /**
     * Whole response with the gradelist, classlist and subjectlist arrays; it stays null until
     * initData's callback delivers a non-null object, and the grade menu reads it directly.
     */
    private TeacherClassListResponse.ClassListData mClassListData;
    // Which drop-down menu is open: 0 none, otherwise one of the INDEX_MENU_* values
    private int mCurrentIndex = 0;
    private static final int INDEX_MENU_GRADE = 1;
    private static final int INDEX_MENU_CLASS = 2;
    private static final int INDEX_MENU_SUBJECT = 3;
    /**
     * Rows of the report list: cleared on refresh and appended on load-more, and the last
     * element's exam_subject_id is the paging cursor.
     */
    private ArrayList<ClassReportListResponse.Report> mReportList = new ArrayList<>();
    /**
     * Classes of mCurrentGrade, filtered from classlist by grade_id; this backs the class menu and
     * supplies the default first class.
     */
    private ArrayList<TeacherClassListResponse.Class> mClassList = new ArrayList<>();
    /**
     * Subjects of mCurrentClass, filtered from subjectlist by class_id; this backs the subject
     * menu and supplies the default first subject.
     */
    private ArrayList<TeacherClassListResponse.Subject> mSubjectList = new ArrayList<>();
    /**
     * Overlay shown together with the open menu; tapping it closes the menu.
     */
    private View mMarkView;
    /**
     * Page size sent with each request; it is also the threshold for showing the footer and for
     * marking the list as having no more pages.
     */
    private final int PAGE_SIZE = 10;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_report, container, false);
        // Views are bound before data is requested because the network callback writes straight
        // into these fields.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mClassReportRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_class_report);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mClassReportRecyclerView.setLayoutManager(layoutManager);
        mClassReportRecyclerView.setRefreshProgressStyle(22);
        mClassReportRecyclerView.setLoadingMoreProgressStyle(7);
        mClassReportRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mClassReportRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // No-more is cleared before the guard, so a list that a short page marked finished
                // can page again once a new refresh runs.
                mClassReportRecyclerView.setNoMore(false);
                // With no class or subject there is nothing to request, so only the
                // pull-to-refresh spinner is stopped.
                if (mCurrentClass == null || mCurrentSubject == null) {
                    mClassReportRecyclerView.refreshComplete();
                    return;
                }
                refreshClassReportList(true);
            }

            @Override
            public void onLoadMore() {
                // Load-more always uses the current class and subject and continues after the last
                // loaded report.
                refreshClassReportList(false);
            }
        });
        mAdapter = new ReportListAdapter();
        mClassReportRecyclerView.setAdapter(mAdapter);
        mSubjectView = (MenuArrowView)view.findViewById(R.id.menu_subject);
        mSubjectView.setOnMenuClickListener(this);
        mClassView = (MenuArrowView)view.findViewById(R.id.menu_class);
        mClassView.setOnMenuClickListener(this);
        mGradeView = (MenuArrowView)view.findViewById(R.id.menu_grade);
        mGradeView.setOnMenuClickListener(this);
        mMenuRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_menu_select);
        mMenuRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMenuItemAdapter = new MenuItemAdapter();
        mMenuRecyclerView.setAdapter(mMenuItemAdapter);
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.layout_report_list_empty);
        mMarkView = view.findViewById(R.id.view_mark);
        // Tapping the overlay hides the menu and collapses whichever arrow is open; mCurrentIndex
        // keeps its value, but the next OnMenuClick sees the menu hidden and sets the index again.
        mMarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMenuRecyclerView.getVisibility() == View.VISIBLE) {
                    mMarkView.setVisibility(View.GONE);
                    mMenuRecyclerView.setVisibility(View.GONE);
                    if (mGradeView.getIsOpen()) {
                        mGradeView.collapse();
                    }
                    if (mClassView.getIsOpen()) {
                        mClassView.collapse();
                    }
                    if (mSubjectView.getIsOpen()) {
                        mSubjectView.collapse();
                    }
                }
            }
        });
    }

    private void initData() {
        // Both casts require the host activity to be a MarkWorkHomeActivity that is also a
        // BaseActivity.
        MarkNetWorkUtils.getClassList((BaseActivity) getActivity(), new MarkNetWorkUtils.GetTeacherClassListListener() {
            @Override
            public void onGetClassListResult(TeacherClassListResponse.ClassListData object, int responseCode) {
                // 10001: go back to the home screen and clear the stored mark login key
                if (responseCode == 10001) {
                    ((MarkWorkHomeActivity) ClassReportFragment.this.getActivity()).BackHomeActivity();
                    BaseData.getInstance(getActivity()).login_key_mark = "";
                    return;
                }
                if (object != null) {
                    mClassListData = object;
                    // An empty gradelist hides all three menus and clears every selection, so no
                    // report request can follow.
                    if (mClassListData.gradelist.length == 0) {
                        mCurrentGrade = null;
                    } else {
                        mCurrentGrade = mClassListData.gradelist[0];
                    }
                    if (mCurrentGrade == null) {
                        mGradeView.setVisibility(View.GONE);
                        mCurrentClass = null;
                        mClassView.setVisibility(View.GONE);
                        mCurrentSubject = null;
                        mSubjectView.setVisibility(View.GONE);
                    } else {
                        mGradeView.setVisibility(View.VISIBLE);
                        mGradeView.setName(mCurrentGrade.grade_name);
                        mClassList.clear();
                        // Example: with grade_id 7 selected and classes A (grade 7) and B (grade
                        // 8), mClassList becomes [A] and A becomes the current class.
                        for (int i = 0; i < mClassListData.classlist.length; i++) {
                            if (mClassListData.classlist[i].grade_id == mCurrentGrade.grade_id) {
                                mClassList.add(mClassListData.classlist[i]);
                            }
                        }
                        if (mClassList.size() > 0) {
                            mCurrentClass = mClassList.get(0);
                            if (mCurrentClass != null) {
                                mClassView.setVisibility(View.VISIBLE);
                                mClassView.setName(mCurrentClass.class_name);
                            }
                        } else {
                            mCurrentClass = null;
                            mClassView.setVisibility(View.GONE);
                        }
                        mSubjectList.clear();
                        // Subjects are only gathered when a class exists; otherwise mSubjectList
                        // stays empty and the subject menu is hidden below.
                        if (mCurrentClass != null) {
                            for (int i = 0; i < mClassListData.subjectlist.length; i++) {
                                if (mClassListData.subjectlist[i].class_id == mCurrentClass.class_id) {
                                    mSubjectList.add(mClassListData.subjectlist[i]);
                                }
                            }
                        }
                        if (mSubjectList.size() > 0) {
                            mCurrentSubject = mSubjectList.get(0);
                            if (mCurrentSubject != null) {
                                mSubjectView.setVisibility(View.VISIBLE);
                                mSubjectView.setName(mCurrentSubject.subject_name);
                            }
                        } else {
                            mCurrentSubject = null;
                            mSubjectView.setVisibility(View.GONE);
                        }

                        // The empty layout is shown if any level lacks a selection, and the old
                        // rows are dropped so stale reports don't stay on screen.
                        if (mCurrentGrade == null || mCurrentClass == null || mCurrentSubject == null) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mClassReportRecyclerView.setVisibility(View.GONE);
                            mReportList.clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // The first page is requested from offset 0 for the default class and
                            // subject, and the list is shown in place of the empty layout.
                            refreshClassReportList(true);
                            mClassReportRecyclerView.refresh();
                            mEmptyLayout.setVisibility(View.GONE);
                            mClassReportRecyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void OnMenuClick(View view) {
        // Each case follows one pattern. A hidden menu opens at that index. An open menu at the
        // same index closes and resets the index to 0. An open menu at another index collapses the
        // other arrow, switches the index and stays open.
        switch(view.getId()) {
            case R.id.menu_grade:
                if (mMenuRecyclerView.getVisibility() == View.VISIBLE) {
                    if (mCurrentIndex == INDEX_MENU_GRADE) {
                        mMenuRecyclerView.setVisibility(View.GONE);
                        mMarkView.setVisibility(View.GONE);
                        mCurrentIndex = 0;
                    } else {
                        if (mCurrentIndex == INDEX_MENU_CLASS) {
                            mClassView.collapse();
                        }
                        if (mCurrentIndex == INDEX_MENU_SUBJECT) {
                            mSubjectView.collapse();
                        }
                        mCurrentIndex = INDEX_MENU_GRADE;
                    }
                } else {
                    mMarkView.setVisibility(View.VISIBLE);
                    mMenuRecyclerView.setVisibility(View.VISIBLE);
                    mCurrentIndex = INDEX_MENU_GRADE;
                }
                break;
            case R.id.menu_class:
                if (mMenuRecyclerView.getVisibility() == View.VISIBLE) {
                    if (mCurrentIndex == INDEX_MENU_CLASS) {
                        mMenuRecyclerView.setVisibility(View.GONE);
                        mMarkView.setVisibility(View.GONE);
                        mCurrentIndex = 0;
                    } else {
                        if (mCurrentIndex == INDEX_MENU_GRADE) {
                            mGradeView.collapse();
                        }
                        if (mCurrentIndex == INDEX_MENU_SUBJECT) {
                            mSubjectView.collapse();
                        }
                        mCurrentIndex = INDEX_MENU_CLASS;
                    }
                } else {
                    mMenuRecyclerView.setVisibility(View.VISIBLE);
                    mMarkView.setVisibility(View.VISIBLE);
                    mCurrentIndex = INDEX_MENU_CLASS;
                }
                break;
            case R.id.menu_subject:
                if (mMenuRecyclerView.getVisibility() == View.VISIBLE) {
                    if (mCurrentIndex == INDEX_MENU_SUBJECT) {
                        mMenuRecyclerView.setVisibility(View.GONE);
                        mMarkView.setVisibility(View.GONE);
                        mCurrentIndex = 0;
                    } else {
                        if (mCurrentIndex == INDEX_MENU_GRADE) {
                            mGradeView.collapse();
                        }
                        if (mCurrentIndex == INDEX_MENU_CLASS) {
                            mClassView.collapse();
                        }
                        mCurrentIndex = INDEX_MENU_SUBJECT;
                    }
                } else {
                    mMarkView.setVisibility(View.VISIBLE);
                    mMenuRecyclerView.setVisibility(View.VISIBLE);
                    mCurrentIndex = INDEX_MENU_SUBJECT;
                }
                break;
            default:
                break;
        }
        // Rebinding makes getItemCount and onBindViewHolder read the new mCurrentIndex; an index
        // of 0 yields no rows.
        mMenuItemAdapter.notifyDataSetChanged();
    }

    private class MenuItemAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {
        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_fragment_drawer_menu, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            // mCurrentIndex picks the source list, and setContent reads the same index to cast the
            // item back.
            switch (mCurrentIndex) {
                case INDEX_MENU_GRADE:
                    holder.setContent(mClassListData.gradelist[position]);
                    break;
                case INDEX_MENU_CLASS:
                    holder.setContent(mClassList.get(position));
                    break;
                case INDEX_MENU_SUBJECT:
                    holder.setContent(mSubjectList.get(position));
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            int size = 0;
            switch (mCurrentIndex) {
                case INDEX_MENU_GRADE:
                    // The grade menu reads mClassListData directly, so it has rows only after
                    // initData's callback has stored the response.
                    size = mClassListData.gradelist.length;
                    break;
                case INDEX_MENU_CLASS:
                    size = mClassList.size();
                    break;
                case INDEX_MENU_SUBJECT:
                    size = mSubjectList.size();
                    break;
            }
            return size;
        }
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mMenuItemText;
        private Object mData;
        public MenuItemViewHolder(View itemView) {
            super(itemView);
            mMenuItemText = (TextView)itemView.findViewById(R.id.text_menu_item);
            mMenuItemText.setOnClickListener(this);
        }

        /**
         * The cast follows mCurrentIndex, and any index other than grade or class is treated as
         * subject; onBindViewHolder calls this only for indexes 1 to 3.
         */
        public void setContent(Object data) {
            if (mCurrentIndex == INDEX_MENU_GRADE) {
                TeacherClassListResponse.Grade grade = (TeacherClassListResponse.Grade)data;
                mMenuItemText.setText(grade.grade_name);
            } else if (mCurrentIndex == INDEX_MENU_CLASS){
                TeacherClassListResponse.Class classItem = (TeacherClassListResponse.Class)data;
                mMenuItemText.setText(classItem.class_name);
            } else {
                TeacherClassListResponse.Subject subject = (TeacherClassListResponse.Subject)data;
                mMenuItemText.setText(subject.subject_name);
            }
            // The bound item is kept so a tap can select it without looking up its position.
            mData = data;
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.text_menu_item:
                    // Choosing a grade redoes the whole cascade. Example: grade 8 with classes B
                    // and C selects B, then B's first subject, or hides the subject menu if B has
                    // none.
                    if (mCurrentIndex == INDEX_MENU_GRADE) {
                        mCurrentGrade = (TeacherClassListResponse.Grade)mData;
                        mGradeView.setName(mCurrentGrade.grade_name);
                        mClassList.clear();
                        for (int i = 0; i < mClassListData.classlist.length; i++) {
                            if (mClassListData.classlist[i].grade_id == mCurrentGrade.grade_id) {
                                mClassList.add(mClassListData.classlist[i]);
                            }
                        }
                        if (mClassList.size() > 0) {
                            mCurrentClass = mClassList.get(0);
                            if (mCurrentClass != null) {
                                mClassView.setVisibility(View.VISIBLE);
                                mClassView.setName(mCurrentClass.class_name);
                            }
                        } else {
                            mCurrentClass = null;
                            mClassView.setVisibility(View.GONE);
                        }
                        mSubjectList.clear();
                        if (mCurrentClass == null) {
                            mCurrentSubject = null;
                            mSubjectView.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < mClassListData.subjectlist.length; i++) {
                                if (mClassListData.subjectlist[i].class_id == mCurrentClass.class_id) {
                                    mSubjectList.add(mClassListData.subjectlist[i]);
                                }
                            }
                            if (mSubjectList.size() > 0) {
                                mCurrentSubject = mSubjectList.get(0);
                                if (mCurrentSubject != null) {
                                    mSubjectView.setVisibility(View.VISIBLE);
                                    mSubjectView.setName(mCurrentSubject.subject_name);
                                }
                            } else {
                                mCurrentSubject = null;
                                mSubjectView.setVisibility(View.GONE);
                            }
                        }
                        // Only the chosen menu's arrow is collapsed here; the others were already
                        // collapsed when the index switched.
                        mGradeView.collapse();
                    } else if (mCurrentIndex == INDEX_MENU_CLASS){
                        // Choosing a class keeps the grade and redoes only the subject level,
                        // defaulting to the class's first subject.
                        mCurrentClass = (TeacherClassListResponse.Class)mData;
                        mClassView.setName(mCurrentClass.class_name);
                        mSubjectList.clear();
                        for (int i = 0; i < mClassListData.subjectlist.length; i++) {
                            if (mClassListData.subjectlist[i].class_id == mCurrentClass.class_id) {
                                mSubjectList.add(mClassListData.subjectlist[i]);
                            }
                        }
                        if (mSubjectList.size() > 0) {
                            mCurrentSubject = mSubjectList.get(0);
                            if (mCurrentSubject != null) {
                                mSubjectView.setVisibility(View.VISIBLE);
                                mSubjectView.setName(mCurrentSubject.subject_name);
                            }
                        } else {
                            mCurrentSubject = null;
                            mSubjectView.setVisibility(View.GONE);
                        }
                        mClassView.collapse();
                    } else {
                        // Choosing a subject changes nothing above it, so only its name and the
                        // report list update.
                        mCurrentSubject = (TeacherClassListResponse.Subject)mData;
                        mSubjectView.setName(mCurrentSubject.subject_name);
                        mSubjectView.collapse();
                    }
                    // The menu and overlay are hidden on every pick, whichever level was chosen.
                    mMenuRecyclerView.setVisibility(View.GONE);
                    mMarkView.setVisibility(View.GONE);
                    // As in initData, a missing level shows the empty layout; otherwise the list
                    // restarts from the first page for the new selection.
                    if (mCurrentGrade == null || mCurrentClass == null || mCurrentSubject == null) {
                        mReportList.clear();
                        mAdapter.notifyDataSetChanged();
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mClassReportRecyclerView.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                        mClassReportRecyclerView.setVisibility(View.VISIBLE);
                        refreshClassReportList(true);
                        mClassReportRecyclerView.refresh();
                    }
                    // The index returns to 0 after a pick; the menu rows are rebuilt on the next
                    // OnMenuClick, which notifies the adapter.
                    mCurrentIndex = 0;
                    break;
            }
        }
    }

    private class ReportListAdapter extends RecyclerView.Adapter<ReportViewHolder> {
        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_report_list, parent, false);
            return new ReportViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            holder.setContent(mReportList.get(position));
        }

        @Override
        public int getItemCount() {
            // The count comes only from mReportList, so the list must be notified after each
            // change to it.
            return mReportList.size();
        }
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTitleText;
        private TextView mDateText;
        private TextView mSubjectText;
        private TextView mClassNameText;
        private TextView mReportBtnText;
        private View mDividerView;
        private ClassReportListResponse.Report mReport;
        public ReportViewHolder(View itemView) {
            super(itemView);
            mReportBtnText = (TextView)itemView.findViewById(R.id.text_report_btn);
            mReportBtnText.setOnClickListener(this);
            mTitleText = (TextView)itemView.findViewById(R.id.text_paper_title);
            mDateText = (TextView)itemView.findViewById(R.id.text_test_time);
            mSubjectText = (TextView)itemView.findViewById(R.id.text_test_subject);
            mClassNameText = (TextView)itemView.findViewById(R.id.text_test_grade);
            mDividerView = itemView.findViewById(R.id.stroke_class_report);
        }

        /**
         * The divider is hidden only when getPosition() equals mReportList.size(); for example,
         * with 3 reports, only a holder at position 3 hides it.
         */
        public void setContent(ClassReportListResponse.Report report) {
            mReport = report;
            mTitleText.setText(report.title);
            mDateText.setText(report.exam_date);
            mSubjectText.setText(report.subject_name);
            mClassNameText.setText(report.class_name);
            if (getPosition() == mReportList.size()) {
                mDividerView.setVisibility(View.INVISIBLE);
            } else {
                mDividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.text_report_btn:
                    ActivityReportDetailIntentData data = new ActivityReportDetailIntentData();
                    // The class id comes from the current selection, not from the report row,
                    // while exam_subject_id comes from the tapped report.
                    data.class_id = mCurrentClass.class_id;
                    data.exam_subject_id = mReport.exam_subject_id;
                    Intent intent = new Intent(getActivity(), ClassReportActivity.class);
                    // ClassReportActivity receives the data under the "IntentData" key.
                    intent.putExtra("IntentData", data);
                    startActivity(intent);
                    break;
            }
        }
    }

    private void refreshClassReportList(final boolean isRefresh) {
        // The report list is requested from the start (0) on refresh, or after the last loaded
        // report's exam_subject_id on load-more, with PAGE_SIZE items, for the class
        // and subject currently selected; both must be non-null here, so callers only reach this
        // once all three selections are set.
        int lastExamSubjectId = isRefresh || mReportList.isEmpty() ? 0 : mReportList.get(mReportList.size() - 1).exam_subject_id;
        // Example: after a refresh returns 10 reports, load-more sends the tenth report's
        // exam_subject_id with PAGE_SIZE 10 to get the next page.
        MarkNetWorkUtils.getClassReportList((BaseActivity) getActivity(), mCurrentClass.class_id, mCurrentSubject.subject_id, lastExamSubjectId, PAGE_SIZE, new MarkNetWorkUtils.ReportListListener() {
            @Override
            public void onReportList(ClassReportListResponse.ReportListData result, int responseCode) {
                // Same handling of response code 10001 as in initData: back to the home activity
                // and the mark login key cleared.
                if (responseCode == 10001) {
                    ((MarkWorkHomeActivity) ClassReportFragment.this.getActivity()).BackHomeActivity();
                    BaseData.getInstance(getActivity()).login_key_mark = "";
                    return;
                }
                // A null result leaves the list as it was and only ends the matching spinner.
                if (result != null) {
                    if (isRefresh) {
                        mReportList.clear();
                        // An empty first page swaps in the empty layout; a non-empty one swaps the
                        // list back in and fills it.
                        if (result.data.length == 0) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mClassReportRecyclerView.setVisibility(View.GONE);
                        } else {
                            mEmptyLayout.setVisibility(View.GONE);
                            mClassReportRecyclerView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < result.data.length; i++) {
                                mReportList.add(result.data[i]);
                            }
                        }
                        // Example: a refresh returning 7 reports hides the footer, and one
                        // returning 10 shows it so load-more can be triggered.
                        if (mReportList.size() < PAGE_SIZE) {
                            mClassReportRecyclerView.setFootViewVisible(false);
                        } else {
                            mClassReportRecyclerView.setFootViewVisible(true);
                        }
                        mClassReportRecyclerView.refreshComplete();
                    } else {
                        // Load-more appends the page without touching the empty layout, and an
                        // empty page adds nothing.
                        for (int i = 0; i < result.data.length; i++) {
                            mReportList.add(result.data[i]);
                        }
                        mClassReportRecyclerView.loadMoreComplete();
                    }
                    // A page shorter than PAGE_SIZE marks the end; only onRefresh clears the flag
                    // again.
                    if (result.data.length < PAGE_SIZE) {
                        mClassReportRecyclerView.setNoMore(true);
                    }
                    // One full rebind covers both the cleared-and-refilled case and the appended
                    // case.
                    mAdapter.notifyDataSetChanged();
                } else if (isRefresh) {
                    mClassReportRecyclerView.refreshComplete();
                } else {
                    mClassReportRecyclerView.loadMoreComplete();
                }
            }
        });
    }
}
