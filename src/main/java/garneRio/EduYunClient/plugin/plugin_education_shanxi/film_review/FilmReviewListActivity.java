/*
 * Shows a list of competitions of one kind, either film reviews or micro-scripts depending on the
 * int extra in the launching intent, with one ViewPager page per entry type of the chosen
 * competition. getSelectResult fetches the competition list: the first load (false) picks the
 * first competition and builds the pager, and later loads (true) refill the list and open a
 * bottom-sheet picker. Picking a competition in competitionAdapter rewrites type_list and the
 * shared data object, then replaces the pager adapter so every page is rebuilt. Fragments report
 * scrolling through onFragmentInteraction, which animates the top bar away or back.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewMegagameListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewMyCompetedListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.fragment.FilmReviewListFragment;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.TopLLAnimUtils;
import garneRio.EduYunClient.plugin.plugin_mark.view.xRecyclerView.XRecyclerView;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class FilmReviewListActivity extends BaseTitleActivity implements FilmReviewListFragment.OnFragmentInteractionListener {

    /**
     * Static, so one value is shared by every instance and outlives this activity; set false
     * whenever the tab strip is hidden and true whenever it is shown.
     */
    public static boolean isScVisi = true;
    public static final int FILM_REVIEW = 1;
    public static final int MICRO_SCRIPT = 2;
    /**
     * Static like isScVisi; reset to true in initView each time an instance builds its views.
     */
    public static boolean isVisi = true;
    private LinearLayout ll_select;
    private TextView tv_select;
    private LinearLayout ll_search;
    private TextView tv_search;
    private CircleImageView iv_join;

    private ViewPager film_pager;
    private XTabLayout film_tab;
    private LinearLayout ll_top;
    private TextView no_info;

    /**
     * Competitions from the last successful load, in server order; the picker rows and chosed_com
     * index into it.
     */
    private List<FielReviewMegagameListResult.megagame> com_list = new ArrayList<>();
    /**
     * One mutable object carrying type, megagame_id and megagame_name; it is handed to every page
     * fragment and to each activity this screen starts.
     */
    private FielReviewListEntity data = new FielReviewListEntity();
    private FilmFragmentPagerAdapter mAdapter;
    /**
     * Entry-status flag of the current competition: 0 hides the join button and 1 shows it.
     */
    private int com_status;
    private Dialog dialog;
    private XRecyclerView xr_sv;

    @Override
    public void initTitle() {
        setTitleMiddle(title);
        setDefaultBack();
    }

    /**
     * Entry types of the current competition; its size is the pager's page count and each entry
     * gives a page's title and type id.
     */
    private List<FielReviewMegagameListResult.SDEnum> type_list = new ArrayList<>();
    /**
     * Index into com_list of the competition on screen; 0 until the user picks another one.
     */
    private int chosed_com = 0;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the first load started there reads data.type.
        getIntentData();
        setContentView(R.layout.activity_file_review_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any show/hide animation still running on the top bar once the activity goes away.
        if (ll_top.getAnimation() != null) ll_top.getAnimation().cancel();
    }

    @Override
    public void onFragmentInteraction(boolean isUp) {
        TopshowHide(isUp);
    }


    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra falls back to 1, the same value as FILM_REVIEW.
        data.type = intent.getIntExtra("IntentData", 1);
        // Any type other than the two constants leaves the title as the empty string it starts
        // with.
        if (data.type == FILM_REVIEW)
            title = "影评";
        else if (data.type == MICRO_SCRIPT)
            title = "微剧本";

    }

    /**
     * Pixel height passed to the show animation; getDimension returns a float, so the cast cuts
     * off any fraction.
     */
    private int height;

    private void initView() {
        ll_top = findViewById(R.id.ll_top);
        ll_select = findViewById(R.id.ll_select);
        tv_select = findViewById(R.id.tv_select);
        ll_search = findViewById(R.id.ll_search);
        tv_search = findViewById(R.id.tv_search);
        film_pager = findViewById(R.id.film_mainPager);
        film_tab = findViewById(R.id.film_tab);
        iv_join = findViewById(R.id.iv_join);
        no_info = findViewById(R.id.no_info);
        height = (int) getResources().getDimension(R.dimen.common_dp_40);
        isVisi = true;
        dialog = new Dialog(this, R.style.DialogTheme);
        iv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utility.isNetworkAvailable(FilmReviewListActivity.this)) {
                    showMessage("网络异常");
                    return;
                }
                showLoad();
                // Only data.megagame_id and data.type vary here, so the answer is about the
                // competition picked at the moment of the click.
                FielReviewMyCompetedListResult.getFielReviewMyCompetedListResult(FilmReviewListActivity.this, data.megagame_id, data.type, 0, new FielReviewMyCompetedListResult.OnListListener() {
                    @Override
                    public void onResult(FielReviewMyCompetedListResult response, int id, String message) {
                        dismissLoad();
                        if (response == null) {
                            showMessage(message);
                        } else {
                            // No entry yet: open the submission page, otherwise list existing entries
                            if (ListUtil.isEmpty(response.MyCompetedList)) {
                                // These writes change the activity's own data object, so they stay
                                // in place for any later intent built from it.
                                data.isIssue = true;
                                data.id = -1;
                                Intent intent = new Intent(FilmReviewListActivity.this, FielReviewCompetedActivity.class);
                                intent.putExtra("IntentData", data);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(FilmReviewListActivity.this, EntryListActivity.class);
                                intent.putExtra("IntentData", data);
                                startActivity(intent);
                            }
                        }
                    }
                });

            }
        });

        ll_select.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 3)
            @Override
            public void onClick(View v) {
                getSelectResult(true);
            }
        });
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilmReviewListActivity.this, SearchFielReviewListActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
            }
        });
        // First load: passing false builds the pager for the first competition instead of opening
        // the picker.
        getSelectResult(false);
    }


    public void TopshowHide(boolean isUp) {
        // true from a fragment hides the top bar; false slides it back in to the stored height.
        if (isUp)
            TopLLAnimUtils.invisibleAnimator(ll_top);
        else
            TopLLAnimUtils.visibleAnimator(ll_top, height);
    }

    @RequiresApi(api = 3)
    private void showBottomDialog() {
        // A new content view and adapter are set on the one reused dialog each time, so the rows
        // show com_list as it is now.
        View view = View.inflate(this, R.layout.dialog_custom_layout, null);
        dialog.setContentView(view);
        RecyclerView rv_list = dialog.findViewById(R.id.rv_list);
        competitionAdapter adapter = new competitionAdapter();
        rv_list.setLayoutManager(new LinearLayoutManager(this));
        rv_list.setAdapter(adapter);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);    //dialog显示在底部
        window.setWindowAnimations(R.style.main_menu_animStyle);    //添加动画
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void getSelectResult(final boolean isChoese) {
        // The loader is shown before the network check, so the offline path has to dismiss it as
        // well.
        showLoad();
        if (!Utility.isNetworkAvailable(this)) {
            dismissLoad();
            showMessage("网络连接失败，请检查你的网络设置");
            // The empty-state text is shown only if the top bar is still hidden, meaning no
            // earlier load has succeeded.
            if (ll_top.getVisibility() == View.GONE)
                no_info.setVisibility(View.VISIBLE);
            return;
        }
        FielReviewMegagameListResult.getFielReviewMegagameListResult(this, data.type, new OnResultListener<FielReviewMegagameListResult>() {
            @RequiresApi(api = 3)
            @Override
            public void onResult(FielReviewMegagameListResult response, String message) {
                dismissLoad();
                if (response != null) {
                    // A null response shows the callback message, an empty list shows
                    // response.reason, and only a non-empty list updates the screen.
                    if (response.megagameList.size() > 0) {
                        ll_top.setVisibility(View.VISIBLE);
                        film_pager.setVisibility(View.VISIBLE);
                        no_info.setVisibility(View.GONE);
                        // Only a picker reload clears the list; the first load appends to an empty
                        // list.
                        if (isChoese)
                            com_list.clear();
                        com_list.addAll(response.megagameList);
                        // Until the pager adapter exists, the status and label come from the first
                        // competition; after that, the picked ones stay.
                        if (mAdapter == null) {
                            com_status = com_list.get(0).show_competed_statues;
                            tv_select.setText(com_list.get(0).megagame_name);
                        }
                        // Status values other than 0 and 1 leave the join button as it was.
                        if (com_status == 0)
                            iv_join.setVisibility(View.GONE);
                        else if (com_status == 1)
                            iv_join.setVisibility(View.VISIBLE);
                        // The bounds check covers a refreshed list shorter than chosed_com, where
                        // the tab layout is left alone. Exactly one type hides the tabs and moves
                        // the pager to the top; any other count, zero included, shows the tabs and
                        // keeps a 40dp top margin.
                        if (chosed_com < com_list.size() && com_list.get(chosed_com).competedtypelist.size() == 1) {
                            film_tab.setVisibility(View.GONE);
                            isScVisi = false;
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                            layoutParams.setMargins(0, 0, 0, 0);
                            film_pager.setLayoutParams(layoutParams);
                        } else if (chosed_com < com_list.size()) {
                            film_tab.setVisibility(View.VISIBLE);
                            isScVisi = true;
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.common_dp_40), 0, 0);
                            film_pager.setLayoutParams(layoutParams);
                        }

                        // A picker reload only opens the dialog; the pager is rebuilt later, if
                        // the user picks a different row.
                        if (isChoese) {
                            showBottomDialog();
                        } else {
                            chosed_com = 0;
                            type_list.clear();
                            type_list.addAll(com_list.get(0).competedtypelist);
                            data.megagame_id = com_list.get(0).megagame_id;
                            data.megagame_name = com_list.get(0).megagame_name;
                            // A new adapter is set rather than notifying the old one, so all pages
                            // are created again for the new competition.
                            mAdapter = new FilmFragmentPagerAdapter(getSupportFragmentManager());
                            film_pager.setAdapter(mAdapter);
                            film_tab.setupWithViewPager(film_pager);
                            // Keeps every page alive: with three types the limit is 3, more than
                            // the two neighbours any page can have. setOffscreenPageLimit is
                            // skipped for an empty list.
                            if (type_list.size() > 0)
                                film_pager.setOffscreenPageLimit(type_list.size());
                        }
                    } else {
                        no_info.setVisibility(View.VISIBLE);
                        iv_join.setVisibility(View.GONE);
                        showMessage(response.reason);
                    }
                } else
                    showMessage(message);
            }
        });
    }

    /**
     * Each call to getItem makes a new fragment for the type at that position, using the shared
     * data object and the type id cast to int.
     */
    private class FilmFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public FilmFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FilmReviewListFragment.newInstance(data, (int) type_list.get(position).id);
        }

        @Override
        public int getCount() {
            return type_list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return type_list.get(position).name;
        }
    }

    /**
     * Rows of the bottom-sheet picker, one per entry in com_list, read live from the list.
     */
    private class competitionAdapter extends RecyclerView.Adapter<competitionAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FilmReviewListActivity.this).inflate(R.layout.item_competition, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // position is captured final because the click listener runs later and needs the row
            // index this item was bound with.
            final FielReviewMegagameListResult.megagame item = com_list.get(position);
            holder.tv_name.setText(item.megagame_name);
            holder.ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The dialog closes first, so picking the competition already shown just
                    // closes the picker and rebuilds nothing.
                    if (position == chosed_com) return;
                    chosed_com = position;
                    type_list.clear();
                    type_list.addAll(com_list.get(position).competedtypelist);
                    // Unlike the load path, this check hides the tabs for zero or one type and
                    // shows them only for two or more.
                    if (type_list.size() < 2) {
                        film_tab.setVisibility(View.GONE);
                        isScVisi = false;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                        layoutParams.setMargins(0, 0, 0, 0);
                        film_pager.setLayoutParams(layoutParams);
                    } else {
                        film_tab.setVisibility(View.VISIBLE);
                        isScVisi = true;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                        layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.common_dp_40), 0, 0);
                        film_pager.setLayoutParams(layoutParams);
                    }
                    data.megagame_id = com_list.get(position).megagame_id;
                    data.megagame_name = com_list.get(position).megagame_name;
                    // The same rebuild as the first load, but for the picked index; the pager then
                    // shows pages for the new type_list.
                    mAdapter = new FilmFragmentPagerAdapter(getSupportFragmentManager());
                    film_pager.setAdapter(mAdapter);
                    film_tab.setupWithViewPager(film_pager);
                    if (type_list.size() > 0)
                        film_pager.setOffscreenPageLimit(type_list.size());
                    tv_select.setText(item.megagame_name);
                    FilmReviewListActivity.this.data.megagame_id = item.megagame_id;
                    com_status = item.show_competed_statues;
                    // Here any status other than 0 shows the join button, including values the
                    // load path would ignore.
                    if (FilmReviewListActivity.this.com_status == 0)
                        iv_join.setVisibility(View.GONE);
                    else
                        iv_join.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list gives zero rows, so the picker then shows only its cancel action.
            return com_list == null ? 0 : com_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_name;
            private LinearLayout ll_all;

            public ViewHolder(View itemView) {
                super(itemView);
                // The name text comes from the view with id tv_title in the row layout.
                tv_name = itemView.findViewById(R.id.tv_title);
                ll_all = itemView.findViewById(R.id.ll_all);
            }
        }
    }
}
