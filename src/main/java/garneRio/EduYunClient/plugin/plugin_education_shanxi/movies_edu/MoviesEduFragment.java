/*
 * Shows one category of the movie list, chosen by typeId, inside a pull-to-refresh view with a
 * search field, an optional banner and an optional ranking button. onCreateView reads the type
 * from the arguments, sets the type's texts, registers a local-broadcast receiver and loads the
 * first page. Pull-to-refresh, load-more and the broadcast all call getMoviesList. Its callback
 * updates the shared entityList through the adapter, the banner, the ranking button and the
 * empty-state text. updateFragment lets other screens ask every fragment whose view exists to
 * reload what it has shown.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.ActivityAnimationBean;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.SearchEduActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.TopBannerActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.EducationListAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.SearchEduIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class MoviesEduFragment extends BaseFragment {
    /**
     * Argument key under which setTypeID stores the type and onCreateView reads it back.
     */
    private static final String FRAGMENT_TYPEID = "typeId";
    /**
     * Local broadcast action sent by updateFragment and handled by the receiver registered in
     * onCreateView.
     */
    private static final String FRAGMENT_UPDATE_LIST = "action:fragment_update_list";

    private final int func_id = FuncType.MOVIES_EDU;
    private ImageView paihangBtn;
    private ImageView mBanner;
    private View mBannerLayout;
    private LocalBroadcastManager broadcastManager;
    /**
     * Type 1 enables the banner and the ranking button. Types 2 and 3 share the same hint and
     * empty text.
     */
    private int typeId = 0;
    private View mRootView;
    private TextView no_info;
    public EducationListAdapter listAdapter;
    private XRefreshView refreshView;
    private TextView search ;

    /**
     * The same list instance is given to the adapter, so both the refresh path and the append path
     * change what the adapter shows.
     */
    private final List<MoviesEntity.Movies> entityList = new ArrayList<>();
    private BroadcastReceiver mItemViewListClickReceiver;

    public static MoviesEduFragment newInstance(int typeId){
        MoviesEduFragment fragment = new MoviesEduFragment();
        fragment.setTypeID(typeId);
        return fragment;
    }

    /**
     * Writes both the field and a new arguments bundle, so the value that onCreateView reads from
     * the arguments matches the field. A reused fragment therefore takes its new type on its next
     * view creation.
     */
    public void setTypeID(int typeId){
        Bundle bundle = new Bundle();
        bundle.putInt(FRAGMENT_TYPEID, typeId);
        this.typeId = typeId;
        setArguments(bundle);
    }

    /**
     * Reaches only receivers registered in this process through LocalBroadcastManager, which means
     * fragments whose view currently exists.
     */
    public static void updateFragment(Context context) {
        Intent intent = new Intent(FRAGMENT_UPDATE_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view rebuilds, so initView and its listeners run once
        // per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_movies_edu_list, container, false);
            initView(mRootView);
        }
        // A kept root may still be attached to an earlier container and must be detached before it
        // is returned, or the caller cannot add it.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null)
            parent.removeView(mRootView);
        final Bundle arguments = getArguments();
        // A fragment that is reused with a new type gets its hint and empty-state text set again
        // here.
        if(arguments != null){
            typeId = arguments.getInt(FRAGMENT_TYPEID);
            switch (typeId){
                case 1:
                    search.setHint("搜索作品名称，编号，报送单位");
                    no_info.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(
                            R.drawable.placeholder),null,null);
                    no_info.setText("大赛即将开启，敬请期待！");
                    break;
                case 2:
                case 3:
                    search.setHint("搜索作品名称，出品方名称");
                    no_info.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                            R.drawable.nodata),null,null,null);
                    no_info.setText("暂无数据");
                    break;
            }
        }

        // A receiver is registered each time a view is created, and onDestroyView unregisters it,
        // so only fragments with a live view react.
        broadcastManager = LocalBroadcastManager.getInstance(inflater.getContext());
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FRAGMENT_UPDATE_LIST);
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // reload every page loaded so far, rounded up to whole pages of 15
                int page_size = listAdapter.getItemCount();
                // With 20 items shown, 20 / 15 + 1 = 2 pages are loaded, so 30 items are requested
                // from the start. With exactly 15 items the request is also 30.
                int pageCount = page_size / 15 + 1;
                getMoviesList(0, pageCount * 15);
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);

        // Each view creation reloads from lastId 0 with the default size of 15.
        getMoviesList(0);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        search = view.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEduIntentData data = new SearchEduIntentData();
                data.func_id = func_id;
                data.movies_type = typeId;
                Intent intent = new Intent(getContext(), SearchEduActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
            }
        });
        final Context context = view.getContext();
        mBanner = view.findViewById(R.id.movies_banner_iamge);
        mBannerLayout = view.findViewById(R.id.movies_banner_iamge_layout);
        no_info = view.findViewById(R.id.no_info);
        refreshView = (XRefreshView) view.findViewById(R.id.xRefreshView);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(context).getRefreshViewFooter());
        refreshView.setNestedScrollView(R.id.movies_scroll);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from lastId 0, like the initial load.
                getMoviesList(0);
            }

            @Override
            public void onLoadMore() {
                // Load-more passes the adapter's last id as the cursor for the next page.
                int last_id = listAdapter.getLastId();
                getMoviesList(last_id);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.movies_recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        listAdapter = new EducationListAdapter(getActivity(),
                entityList, func_id);
        // The adapter is built with the type known when the view is first created.
        listAdapter.setMovies_type(typeId);

        recyclerView.setAdapter(listAdapter);
        paihangBtn = view.findViewById(R.id.home_paihang_iamge);
        // The button starts hidden and only appears once a response gives a ranking URL.
        updateRankBtn(null);
    }

    private void updateRankBtn(final String url) {
        // The button is shown only for type 1 with a non-empty URL. Otherwise it is hidden and its
        // listener removed, so a later response without a URL hides it again. The image's drawable
        // must be an AnimationDrawable for the cast to work. Tapping opens the URL in the web view
        // with the title hidden and slide-in and slide-out animations.
        if(typeId == 1 && !TextUtils.isEmpty(url)){
            paihangBtn.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) paihangBtn.getDrawable();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
            paihangBtn.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    data.url = url;
                    data.hide_title = true;
                    ActivityAnimationBean bean = new ActivityAnimationBean();
                    bean.mOpenEnterAnim = R.anim.activity_slide_right_in;
                    bean.mOpenExitAnim = R.anim.activity_no_anim_out;
                    bean.mCloseExitAnim = R.anim.activity_slide_right_out;
                    WebViewActivity.webActivity(getActivity(), data,bean);
                }
            });
        }else{
            paihangBtn.setVisibility(View.GONE);
            paihangBtn.setOnClickListener(null);
        }
    }

    private void updateBanner(final MoviesEntity entity) {
        if(typeId == 1){
            // For type 1, a null entity leaves the banner as it was. An empty image hides the
            // layout, which the empty-state logic in getMoviesList checks.
            if(entity != null){
                if(TextUtils.isEmpty(entity.img)){
                    mBanner.setTag(null);
                    mBannerLayout.setVisibility(View.GONE);
                }else{
                    mBannerLayout.setVisibility(View.VISIBLE);
                    mBanner.setTag(entity.img);
                    FileCacheForImage.DownloadImage(entity.img, mBanner, new FileCacheForImage.SimpleDownCaCheListener());
                    mBanner.setOnClickListener(new UnDoubleClickListener() {
                        @Override
                        public void onUnDoubleClick(View v) {
                            // The tap only opens the banner activity when the entity carries a
                            // list of images to show.
                            if(entity.pdf_img_url != null){
                                Intent intent = new Intent(getActivity(),TopBannerActivity.class);
                                intent.putStringArrayListExtra("IntentData", entity.pdf_img_url);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }else{
            mBanner.setTag(null);
            mBannerLayout.setVisibility(View.GONE);
        }
    }

    private void getMoviesList(int lastId) {
        getMoviesList(lastId, 15);
    }

    /**
     * In the callback, a zero error code stops the refresh spinner. Whenever an entity arrives,
     * the footer is marked complete once it holds fewer items than its page_size. For example, 7
     * items against 15 means no more pages.
     */
    private void getMoviesList(int lastId, int pageSize) {
        MoviesEntity.getMoviesList(getActivity(), func_id, typeId, lastId, 0, pageSize, new MoviesEntity.OnMoviesListListener() {
            @Override
            public void onMoviesList(MoviesEntity entity, int error_code, String error_msg) {
                if(error_code == 0){
                    refreshView.stopRefresh();
                }
                if (entity != null) {
                    updateBanner(entity);
                    int length = entity.movies_list == null ? 0 : entity.movies_list.size();
                    refreshView.loadCompleted(length < entity.page_size);
                    if (error_code == 0) {
                        updateRankBtn(entity.rank_url);
                        // On success the response list goes through RecyclerUtil together with the
                        // shared list and the adapter.
                        RecyclerUtil.updateRecycler(listAdapter, entityList, entity.movies_list);
                        if(listAdapter.getItemCount() == 0){
                            // An empty list still hides the empty-state text while the banner is
                            // visible, so the banner alone fills the page.
                            if(mBannerLayout.getVisibility() == View.VISIBLE){
                                no_info.setVisibility(View.GONE);
                            }else{
                                no_info.setVisibility(View.VISIBLE);
                            }
                        }else{
                            no_info.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code that still carries an entity appends its items after the
                        // current ones and notifies only that range.
                        if (length > 0) {
                            int start = listAdapter.getItemCount();
                            entityList.addAll(entity.movies_list);
                            listAdapter.notifyItemRangeInserted(start, length);
                        }
                    }
                } else {
                    // With no entity at all, the error message is shown and load-more is stopped
                    // so the footer does not keep spinning.
                    showMessage(error_msg);
                    refreshView.stopLoadMore();
                }
            }
        });
    }
}
