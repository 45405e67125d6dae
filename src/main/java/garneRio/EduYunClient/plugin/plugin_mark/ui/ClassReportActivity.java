/*
 * Hosts a class report whose three tab fragments (result browse, paper analysis, score report
 * page) share one container and are switched from a radio group by hiding all and then showing or
 * adding the chosen one. Class and exam subject ids from the launching intent are kept for the
 * fragments to read. A drawer grid lists ResetTitle entries supplied through refreshTitleList;
 * tapping one stores its position, renames the title view and passes the title to the paper
 * analysis fragment. The web page can show or hide a coloured overlay through addMarkView and
 * removeMarkView, which post their work to the UI thread.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityReportDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ResetTitle;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.PaperAnalysisFragment;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.ResultBrowseFragment;
import garneRio.EduYunClient.plugin.plugin_mark.fragment.ScoreReportWebFragment;
import garneRio.EduYunClient.plugin.plugin_mark.view.ReportArrowView;
import garneRio.EduYunClient.plugin.plugin_mark.view.ReportMenuDrawerLayout;

public class ClassReportActivity extends BaseMarkActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ReportArrowView.OnMenuClickListener {
    private int mSubjectId;
    RadioGroup mMenuRadioGroup;
    private ReportMenuDrawerLayout mDrawerLayout;
    private RecyclerView mMenuRecyclerView;

    private FragmentManager fragmentManager;
    /**
     * Tab indexes accepted by setTabSelection; any other value leaves every tab hidden.
     */
    public static final int INDEX_RESULT_BROWSE = 0;
    public static final int INDEX_PAPER_ANALYSIS = 1;
    public static final int INDEX_SCORE_REPORT = 2;
    /**
     * Fragment tags used to find the tab fragments again after the activity is recreated, so they
     * are not added twice.
     */
    private static final String TAG_RESULT_BROWSE = "tab_result_browse";
    private static final String TAG_PAPER_ANALYSIS = "tab_paper_analysis";
    private static final String TAG_SCORE_REPORT = "tab_score_report";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_report);

        // initView runs first, so mClassId and mSubjectId are still 0 while it runs; nothing in
        // initView reads them.
        initView();
        initData();
    }


    private void initView() {
        findViewById(R.id.fl_title_left).setOnClickListener(this);
        mMenuRadioGroup = findViewById(R.id.radio_group_class_report);
        mMenuRadioGroup.setOnCheckedChangeListener(this);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager already holds the tabs, and picking them up by tag
        // lets setTabSelection show the restored ones instead of adding fresh copies.
        mResultBrowseFragment = fragmentManager.findFragmentByTag(TAG_RESULT_BROWSE);
        mPaperAnalysisFragment = fragmentManager.findFragmentByTag(TAG_PAPER_ANALYSIS);
        mScoreReportFragment = fragmentManager.findFragmentByTag(TAG_SCORE_REPORT);
        // mTitleView must be set before setTabSelection, which changes its visibility.
        mTitleView = findViewById(R.id.menu_title);
        mTitleView.setOnMenuClickListener(this);
        // Starts on the result browse tab, creating it or, after recreation, showing the restored
        // one.
        setTabSelection(INDEX_RESULT_BROWSE);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be swiped open; it opens only through openDrawer in
        // OnMenuClick, and the transparent scrim leaves the page behind it undimmed.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        mMenuRecyclerView = this.findViewById(R.id.recycler_menu_select);
        // Two menu titles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        mMenuRecyclerView.setLayoutManager(layoutManager);
        mMenuItemAdapter = new MenuItemAdapter();
        mMenuRecyclerView.setAdapter(mMenuItemAdapter);
        mMarkView = this.findViewById(R.id.view_mark);
    }

    private void initData() {
        // Requires an ActivityReportDetailIntentData under "IntentData"; without it the cast gives
        // null and reading exam_subject_id throws NullPointerException.
        mSubjectId=((ActivityReportDetailIntentData)getIntent().getSerializableExtra("IntentData")).exam_subject_id;
        mClassId=((ActivityReportDetailIntentData)getIntent().getSerializableExtra("IntentData")).class_id;
    }

    /**
     * Read by ScoreReportWebFragment when it builds its page URL.
     */
    public int getClassId() {
        return mClassId;
    }

    private int mClassId;

    public int getSubjectId() {
        return mSubjectId;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.fl_title_left:
              finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Maps the three radio buttons to tab indexes; any other id does nothing.
        switch (checkedId){
            case R.id.radio_class_report_left:
                setTabSelection(INDEX_RESULT_BROWSE);
                break;
            case R.id.radio_class_report_center:
                setTabSelection(INDEX_PAPER_ANALYSIS);
                break;
            case R.id.radio_class_report_right:
                setTabSelection(INDEX_SCORE_REPORT);
                break;
        }
    }

    /**
     * Every existing tab is hidden first, then the chosen one is added on first use under its tag
     * or shown again. Example: choosing INDEX_SCORE_REPORT the first time hides result browse,
     * creates ScoreReportWebFragment and adds it under TAG_SCORE_REPORT; choosing it later only
     * shows it.
     */
    private void setTabSelection(int position){
       FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (position) {
            case INDEX_RESULT_BROWSE:
                if(mResultBrowseFragment==null){
                    mResultBrowseFragment =new ResultBrowseFragment();
                    transaction.add(R.id.page_content, mResultBrowseFragment, TAG_RESULT_BROWSE);
                }else {
                    transaction.show(mResultBrowseFragment);
                    // A tab restored with the activity has no view yet; it loads its page when
                    // the view is made.
                    if (mResultBrowseFragment.getView() != null)
                        ((ResultBrowseFragment)mResultBrowseFragment).updatePage();
                }
                mTitleView.setVisibility(View.INVISIBLE);
                break;
            case INDEX_PAPER_ANALYSIS:
                if(mPaperAnalysisFragment==null){
                    mPaperAnalysisFragment =new PaperAnalysisFragment();
                    transaction.add(R.id.page_content, mPaperAnalysisFragment, TAG_PAPER_ANALYSIS);
                }else {
                    transaction.show(mPaperAnalysisFragment);
                }
                // The drawer title view is visible only on the paper analysis tab; the other two
                // tabs hide it.
                mTitleView.setVisibility(View.VISIBLE);
                break;
            case INDEX_SCORE_REPORT:
                if (mScoreReportFragment==null){
                    mScoreReportFragment =new ScoreReportWebFragment();
                    transaction.add(R.id.page_content, mScoreReportFragment, TAG_SCORE_REPORT);
                }else {
                    transaction.show(mScoreReportFragment);
                }
                mTitleView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw when the activity state is already saved, but
        // such a change can be lost if the activity is then restored.
        transaction.commitAllowingStateLoss();

    }
    Fragment mResultBrowseFragment;
    Fragment mScoreReportFragment;
    Fragment mPaperAnalysisFragment;
    /**
     * Tabs not yet created are null and skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mResultBrowseFragment != null) {
            transaction.hide(mResultBrowseFragment);
        }
        if (mPaperAnalysisFragment != null) {
            transaction.hide(mPaperAnalysisFragment);
        }
        if (mScoreReportFragment != null) {
            transaction.hide(mScoreReportFragment);
        }
    }

    /**
     * Position in mTitleList of the drawer entry last tapped, 0 until one is tapped; it is not the
     * tab index.
     */
    public int getCurrentTitleIndex() {
        return mCurrentTitleIndex;
    }

    private int mCurrentTitleIndex;
    private ReportArrowView mTitleView;
    private MenuItemAdapter mMenuItemAdapter;

    /**
     * Toggles the drawer from the title view and rebinds the grid so the highlight follows
     * mCurrentTitleIndex.
     */
    @Override
    public void OnMenuClick(View view) {
        switch (view.getId()){
            case R.id.menu_title:
                if(mDrawerLayout.isDrawerOpen(mMenuRecyclerView)){
                    mDrawerLayout.closeDrawer(mMenuRecyclerView);
                }else {
                    mDrawerLayout.openDrawer(mMenuRecyclerView);
                }
                break;
        }
        mMenuItemAdapter.notifyDataSetChanged();
    }

    /**
     * Binds mTitleList entries to grid cells; the list itself changes only on the UI thread in
     * refreshTitleList.
     */
    private class MenuItemAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

        @NonNull
        @Override
        public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_drawer_menu, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
            holder.setContent(mTitleList.get(position));
        }

        @Override
        public int getItemCount() {
            return mTitleList.size();
        }
    }

    private ArrayList<ResetTitle> mTitleList = new ArrayList<>();
    /**
     * May be called off the UI thread: the data is copied at once, while the list update and view
     * updates are posted to the UI thread.
     */
    public void refreshTitleList(ArrayList<ResetTitle> data) {
        // Copying here keeps later changes the caller makes to its own list out of mTitleList.
        final ArrayList<ResetTitle> newData = new ArrayList<>(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTitleList.clear();
                mTitleList.addAll(newData);
                // The title view shows the first entry; an empty list throws
                // IndexOutOfBoundsException at this get(0) on the UI thread.
                mTitleView.setName(mTitleList.get(0).title);
                mMenuItemAdapter.notifyDataSetChanged();
            }
        });
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mMenuItemText;
        private ResetTitle mTitle;
        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mMenuItemText = itemView.findViewById(R.id.text_menu_item);
            mMenuItemText.setOnClickListener(this);
        }
        /**
         * The cell at position mCurrentTitleIndex gets the selected background and every other
         * cell the plain one, so a rebind is needed after the index changes.
         */
        public void setContent(ResetTitle title) {
            mMenuItemText.setText(title.title);
            if(mCurrentTitleIndex==getPosition()){
                mMenuItemText.setBackgroundResource(R.drawable.bg_item_menu_drawer_select);
            }else {
                mMenuItemText.setBackgroundResource(R.drawable.bg_item_menu_drawer);
            }
            mTitle=title;
        }
        @Override
        public void onClick(View v) {
            // A tap closes the drawer, records the position, shows the title and collapses the
            // arrow view before the title goes to the paper analysis tab; the grid highlight
            // updates on the next rebind.
            if(v.getId()==R.id.text_menu_item){
                mDrawerLayout.closeDrawer(mMenuRecyclerView);
                mCurrentTitleIndex = getPosition();
                mTitleView.setName(mTitle.title);
                mTitleView.collapse();
                refreshClassReportList(mTitle);
            }
        }
    }

    private void refreshClassReportList(ResetTitle title) {
        // The paper analysis tab is created only when first opened, so before that a selection is
        // not forwarded anywhere.
        if(mPaperAnalysisFragment ==null)return;
        ((PaperAnalysisFragment) mPaperAnalysisFragment).refreshPage(title);
    }
    private View mMarkView;

    /**
     * Shows the overlay view; a, r, g and b are passed to Color.argb in that order, so (0,0,0,128)
     * gives half-transparent black. The pages' bridge calls it off the UI thread, so the view is
     * changed on the UI thread.
     */
    public void addMarkView(final int r,final int g,final int b,final int a){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMarkView.setVisibility(View.VISIBLE);
                mMarkView.setBackgroundColor(Color.argb(a,r,g,b));
            }
        });
    }
    /**
     * Hides the overlay on the UI thread like addMarkView; its colour is kept until the next
     * addMarkView.
     */
    public void removeMarkView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMarkView.setVisibility(View.GONE);
            }
        });
    }
}
