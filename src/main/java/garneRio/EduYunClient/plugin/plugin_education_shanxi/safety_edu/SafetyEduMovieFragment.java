/*
 * Shows one scrollable list of movies for a single content type read from the fragment arguments,
 * with pull-to-refresh, load-more paging and a search box that opens SearchEduActivity.
 * onCreateView reads the type, sets the search hint and empty text, and asks MoviesEntity for the
 * first page. Refresh repeats that request with last id 0, while load-more passes the adapter's
 * last id. The callback in getMoviesList either replaces or appends to entityList. The adapter
 * shares that same list object, so changes show up once the adapter is notified.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.safety_edu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.SearchEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.EducationListAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.SearchEduIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SafetyEduMovieFragment extends BaseFragment {
    /**
     * Argument key written by setTypeID and read back in onCreateView.
     */
    public static final String FRAGMENT_TYPEID = "typeId";
    private View mRootView;
    private XRefreshView refreshView;
    private TextView no_info; //无数据显示
    private TextView search;  //搜索框
    private int func_id = FuncType.SAFETY_EDU;//功能id
    public EducationListAdapter listAdapter;

    /**
     * This same list instance is handed to EducationListAdapter, so it must be changed in place
     * and never reassigned.
     */
    private final List<MoviesEntity.Movies> entityList = new ArrayList<>();
    /**
     * Stays 0 until onCreateView reads the arguments. It is sent with every list request and every
     * search.
     */
    private int movie_type = 0;

    public static SafetyEduMovieFragment newInstance(int typeID) {
        SafetyEduMovieFragment fragment = new SafetyEduMovieFragment();
        fragment.setTypeID(typeID);
        return fragment;
    }

    /**
     * Replaces the whole argument bundle, so a reused fragment loses its old type id. The new id
     * takes effect on the next onCreateView.
     */
    public void setTypeID(int typeID) {
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPEID, typeID);
        setArguments(bundle);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view rebuilds, so initView and its listeners run only
        // once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_movies_edu_list, container, false);
            initView(mRootView);

        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A kept view may still be attached to the previous container. It must be detached before
        // being returned, because a view can have only one parent and adding it again would throw.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Arguments are read on every view creation, so a fragment reused with a new type reloads
        // its first page for that type.
        Bundle arguments = getArguments();
        if (arguments != null) {
            movie_type = arguments.getInt(FRAGMENT_TYPEID);
            listAdapter.setMovies_type(movie_type);
            // Types 4 and 5 get the same hint and empty message. Any other type keeps the layout
            // defaults.
            if (movie_type == 4) {
                search.setHint("搜索作品名称，出品方名称");
                no_info.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nodata), null, null, null);
                no_info.setText("暂无数据");
            } else if (movie_type == 5) {
                search.setHint("搜索作品名称，出品方名称");
                no_info.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nodata), null, null, null);
                no_info.setText("暂无数据");
            }
            getMoviesList(0);
        }
        return mRootView;
    }

    private void initView(View view) {
        search = (TextView) view.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchEduIntentData data = new SearchEduIntentData();
                // The search screen receives func_id and the current movie_type, so it searches
                // the same section and type.
                data.func_id=func_id;
                data.movies_type=movie_type;
                Intent intent = new Intent(getContext(), SearchEduActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
            }
        });
        no_info = (TextView) view.findViewById(R.id.no_info);
        refreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(getContext()).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(getContext()).getRefreshViewFooter());
        refreshView.setNestedScrollView(R.id.movies_scroll);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMoviesList(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more pages by the id of the last item the adapter holds, not by page
                // number.
                int last_id = listAdapter.getLastId();
                getMoviesList(last_id);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.movies_recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        listAdapter = new EducationListAdapter(getActivity(), entityList, func_id);
        recyclerView.setAdapter(listAdapter);
        // Runs while the type is still the default 0, because initView comes before the arguments
        // are read; onCreateView then tells the adapter the actual type.
        listAdapter.setMovies_type(movie_type);
    }

    private void getMoviesList(final int last_id) {
        MoviesEntity.getMoviesList(getActivity(), func_id, movie_type, "", last_id, 0, 0, new MoviesEntity.OnMoviesListListener() {

            @Override
            public void onMoviesList(MoviesEntity entity, int errcode, String errmsg) {
                // Refresh is stopped only when the error code is 0.
                if (errcode == 0) {
                    refreshView.stopRefresh();  //正常读到数据后才执行
                }
                if (entity != null) {
                    int size = entity.movies_list == null ? 0 : entity.movies_list.size();
                    // A page with fewer than 15 items is taken as the last one. For example, 9
                    // items gives loadCompleted(true), while a full 15 gives false and keeps
                    // load-more available.
                    refreshView.loadCompleted(size < 15);
                    // 首页请求替换列表，加载更多则追加
                    if (last_id == 0) {
                        RecyclerUtil.updateRecycler(listAdapter, entityList, entity.movies_list, no_info);
                    } else {
                        if (size > 0) {
                            // Appends at the old end. For example, with 15 rows shown and 15 new
                            // ones, notifyItemRangeInserted(15, 15) announces positions 15 to 29.
                            // An empty page changes nothing.
                            int start = entityList.size();
                            entityList.addAll(entity.movies_list);
                            listAdapter.notifyItemRangeInserted(start, size);
                        }
                    }
                } else {
                    // A null entity counts as a failed request: the load-more footer stops and the
                    // error text is shown.
                    refreshView.stopLoadMore();
                    showMessage(errmsg);
                }
            }
        });
    }
}
