/*
 * Shows a pull-to-refresh list of movies for the special module passed in the "IntentData" extra.
 * Every refresh or load-more goes through getMoviesList, which asks MoviesEntity for a page after
 * last_order_id and, in the callback, replaces or extends entityList. listAdapter holds that same
 * list object, so changes appear once the adapter is notified.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.custom_module;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.EducationListAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.bean.SpecialModule;
import garneRio.EduYunClient.util.RecyclerUtil;

public class CustomModuleActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private EducationListAdapter listAdapter;
    private TextView no_info;
    private XRefreshView mRefreshView;
    private SpecialModule.SpecialModuleInfo mSpecialModuleInfo;
    /**
     * Paging cursor sent with each request; 0 asks for the first page.
     */
    private int last_order_id = 0;
    /**
     * func_id, movie_type and key_code are never changed in this class, so every request sends
     * these initial values.
     */
    private int func_id = 0; //功能
    private int movie_type = 0;  //影片类型
    private String key_code = "";  //关键码

    private String title;
    private List<MoviesEntity.Movies> entityList = new ArrayList<>();

    @Override
    public void initTitle() {
        setTitleMiddle(title + "");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so title is already set when the base class starts.
        getTitleName();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_module);
        initView();
        getMoviesList();
        showList();
    }

    private void getTitleName(){
        // The activity must be started with a SpecialModuleInfo under "IntentData"; otherwise this
        // is null and reading title throws.
        mSpecialModuleInfo = (SpecialModule.SpecialModuleInfo)getIntent().getSerializableExtra("IntentData");
        title = mSpecialModuleInfo.title;
    }

    private void initView(){
        no_info = findViewById(R.id.no_info);
        no_info.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nodata),null,null,null);
        no_info.setText("暂无数据");
        recyclerView = findViewById(R.id.custom_recycler);
        mRefreshView = findViewById(R.id.safety_refreshView);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setPinnedTime(2000);
        mRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                last_order_id = 0;
                getMoviesList();
            }

            @Override
            public void onLoadMore() {
                // Load-more continues from the adapter's last id, not a counter kept here.
                last_order_id = listAdapter.getLastId();
                getMoviesList();
            }
        });
        //固定item的大小可提升复杂布局性能
        recyclerView.setHasFixedSize(true);
        mRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    private void showList(){
        listAdapter=new EducationListAdapter(this,entityList,func_id);
        recyclerView.setAdapter(listAdapter);
    }

    private void getMoviesList(){
        // Offline, both indicators are stopped so neither stays spinning, and the list is left as
        // it is.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            mRefreshView.stopRefresh();
            mRefreshView.stopLoadMore();
            return;
        }

        MoviesEntity.getMoviesList(this, func_id, movie_type, key_code, last_order_id,
                0, mSpecialModuleInfo.home_page_id, new MoviesEntity.OnMoviesListListener() {

                    @Override
                    public void onMoviesList(MoviesEntity entity, int code, String msg) {
                        if (code == 0){// 下拉刷新
                            mRefreshView.stopRefresh();
                        }
                        listAdapter.setMovies_type(movie_type);
                        if (entity != null) {
                            // Fewer than 15 items marks the end: a page of 9 calls
                            // loadCompleted(true), while a full page of 15 leaves more to load.
                            int size = entity.movies_list.size();//大于等于15条数据有更多数据,否则没有更多数据
                            mRefreshView.loadCompleted(size<15);
                            if (code == 0) { /** 刷新*/
                                // A refresh passes the new page, entityList and the no-data view
                                // to RecyclerUtil instead of appending.
                                RecyclerUtil.updateRecycler(listAdapter,entityList,entity.movies_list,no_info);
                            } else if (size > 0) {
                                // Only the new range is notified: with 30 items held and 15
                                // received, rows 30 to 44 are inserted.
                                int oldsize = entityList.size();
                                entityList.addAll(entity.movies_list);
                                listAdapter.notifyItemRangeInserted(oldsize,size);
                            }
                        } else {
                            // A null entity means the request failed, so load-more is stopped, the
                            // message is shown and the list is kept.
                            mRefreshView.stopLoadMore();
                            showMessage(msg);
                        }
                    }
                });
    }
}
