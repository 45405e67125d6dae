/*
 * Shows a paged, pull-to-refresh list of film-review articles for one competition and keeps the
 * host activity's top area in step with scrolling. newInstance stores the competition id and type
 * in the arguments, onCreateView copies them into the request entity data, and initView starts the
 * first load. getListResult sends data to FielReviewListResult, then appends or replaces rows in
 * articleList and moves data.last_order_id to the last row's order_id so the next load-more
 * continues from there. After each result, getListener wires the scroll and refresh callbacks,
 * which flip the static FilmReviewListActivity.isVisi flag, adjust the list's top padding and tell
 * the host through OnFragmentInteractionListener.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewDetailActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.FilmReviewListActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class FilmReviewListFragment extends BaseFragment {
    /**
     * The host, cast from the context in onCreateView; it receives true when the top area should
     * hide and false when it should show.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private XRefreshView xRefreshView;
    /**
     * Request parameters sent with every load: competition id and type from the arguments,
     * page_size, and last_order_id as the paging cursor, where 0 means starting from the first
     * page.
     */
    private FielReviewListEntity data = new FielReviewListEntity();
    /**
     * Rows read directly by ListAdapter; a refresh or a request with last_order_id 0 replaces
     * them, and load-more appends.
     */
    private List<FielReviewListResult.FielReviewArticle> articleList =new ArrayList<>();
    private ListAdapter adapter;
    private TextView tv_nodata;
    private View mFootView, mHeadView;
    /**
     * Inflated once and returned again by later onCreateView calls, so the views and the loaded
     * rows survive the view being recreated.
     */
    private View mRootView;

    /**
     * Only megagame_id is taken from the entity, and type is later read into competed_type; a null
     * entity throws NullPointerException here.
     */
    public static FilmReviewListFragment newInstance(FielReviewListEntity fielReviewListEntity,int type) {
        FilmReviewListFragment fragment = new FilmReviewListFragment();
        Bundle args = new Bundle();
        args.putInt("com_id", fielReviewListEntity.megagame_id);
        args.putInt("com_type", type);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * When rows are already shown, reloads them from the start each time the fragment resumes.
     * With more than 20 rows, page_size is raised to the current count so one request covers them
     * all. For example, with 45 rows page_size becomes 45, the result replaces the list because
     * last_order_id is 0, and page_size drops back to 20 once rows arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
            if(adapter!=null&&articleList.size()>0){
                setRecyclerView(FilmReviewListActivity.isVisi);
                data.last_order_id = 0;
                if (articleList.size() > 20) {
                    data.page_size = articleList.size();
                }
                getListResult(false);
            }
    }

    /**
     * Sets only the top padding, from two static flags of FilmReviewListActivity. With the top
     * area visible it uses common_dp_50 when isScVisi is set and common_dp_40 otherwise; with it
     * hidden it uses common_dp_10 or 0. The other three sides are set to 0.
     */
    private void setRecyclerView(boolean topVisible) {
        if (topVisible) {
            if (FilmReviewListActivity.isScVisi) {
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.common_dp_50), 0, 0);
            }else {
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.common_dp_40), 0, 0);
            }
        }
        if (!topVisible) {
            if (FilmReviewListActivity.isScVisi) {
                recyclerView.setPadding(0, (int) getResources().getDimension(R.dimen.common_dp_10), 0, 0);
            }else {
                recyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Re-applies the padding when this page becomes visible, because the isVisi flag is static and
     * shared, so another page may have changed it. The call is skipped until the adapter and rows
     * exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(adapter!=null&&articleList.size()>0){
                 setRecyclerView(FilmReviewListActivity.isVisi);
            }
        }
    }

    /**
     * Throws a RuntimeException unless the host context implements OnFragmentInteractionListener.
     * The view is inflated, the arguments are read and initView runs only on the first call; later
     * calls return the cached view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!(getContext() instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(getContext().toString() + " must implement OnFragmentInteractionListener");
        } else {
            mListener = (OnFragmentInteractionListener) getContext();
        }
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.film_review_list_fragment, container, false);
            Bundle b = getArguments();
            if (b != null) {
                data.megagame_id = b.getInt("com_id");
                data.competed_type = b.getInt("com_type");
            }
            initView(mRootView);
        }
        return mRootView;
    }

    /**
     * Puts the RecyclerView inside XRefreshView with both pull-to-refresh and load-more enabled, a
     * HomeRefreshViewFooter footer, and the host's header and pinned time. It then starts the
     * first load as a refresh; no adapter is set here, because getListResult creates it.
     */
    private void initView(View view) {
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.rv_list);
        tv_nodata = view.findViewById(R.id.tv_nodata);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        xRefreshView = view.findViewById(R.id.apply_for_sth_refresh);
        xRefreshView.setNestedScrollView(recyclerView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        mFootView = new HomeRefreshViewFooter(context);
        xRefreshView.setCustomFooterView(mFootView);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());

        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mHeadView = HostImpl.getHostInterface(context).getRefreshViewHeader();
        xRefreshView.setCustomHeaderView(mHeadView);
        getListResult(true);
    }

    /**
     * Called after every load and on the no-network path. The refresh listener installed here
     * replaces the previous one, and the variant chosen depends on whether any rows are loaded
     * yet.
     */
    private void getListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy < 0 means scrolling toward the top, which shows the top area, and dy > 0
                // hides it. The flag check makes the host hear only one call per switch instead of
                // one per scroll event.
                if (dy < 0 && !FilmReviewListActivity.isVisi) {
                    setRecyclerView(true);
                    mListener.onFragmentInteraction(false);
                    FilmReviewListActivity.isVisi = true;
                }
                if (dy > 0 && FilmReviewListActivity.isVisi) {
                    mListener.onFragmentInteraction(true);
                    setRecyclerView(false);
                    FilmReviewListActivity.isVisi = false;
                }
            }
        });
        //下拉刷新
        if(articleList.size()==0) {
            // With no rows yet, only refresh and load-more are handled; dragging the header does
            // not move the top area.
            xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!FilmReviewListActivity.isVisi) {
                        setRecyclerView(true);
                        mListener.onFragmentInteraction(false);
                        FilmReviewListActivity.isVisi = true;
                    }
                    // Resetting the cursor makes the request start at the first page, so the
                    // result replaces the list.
                    data.last_order_id = 0;
                    getListResult(true);
                }

                @Override
                public void onLoadMore() {
                    getListResult(false);
                }
            });
        }
        if (articleList.size()>0){
            // With rows loaded, dragging the header down (offsetY > 0) also shows the top area,
            // and dragging it up hides it.
            xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!FilmReviewListActivity.isVisi) {
                        setRecyclerView(true);
                        mListener.onFragmentInteraction(false);
                        FilmReviewListActivity.isVisi = true;
                    }
                    data.last_order_id = 0;
                    getListResult(true);
                }

                @Override
                public void onLoadMore() {
                    getListResult(false);
                }

                @Override
                public void onHeaderMove(double headerMovePercent, int offsetY) {
                    super.onHeaderMove(headerMovePercent, offsetY);
                    if(offsetY>0&&!FilmReviewListActivity.isVisi){
                        setRecyclerView(true);
                        mListener.onFragmentInteraction(false);
                        FilmReviewListActivity.isVisi = true;
                    }
                    if(offsetY<0&&FilmReviewListActivity.isVisi){
                        setRecyclerView(false);
                        mListener.onFragmentInteraction(true);
                        FilmReviewListActivity.isVisi = false;
                    }
                }
            });
        }
    }

    /**
     * 获取列表数据
     */
    private void getListResult(boolean isRefresh) {
        // isRefresh marks a pull-to-refresh or the first load: it clears the existing rows before
        // adding new ones, and it is the only case that shows the no-data text for an empty page.
        // Without network, the method shows a message and the no-data text, marks loading complete
        // and stops both animations. It still calls getListener so the user can pull again.
        if (!Utility.isNetworkAvailable(getContext())) {
            showMessage("网络连接失败，请检查你的网络设置");
            getListener();
            tv_nodata.setVisibility(View.VISIBLE);

            xRefreshView.loadCompleted(true);
            xRefreshView.stopRefresh();
            xRefreshView.stopLoadMore();
            return;
        }
        FielReviewListResult.getFielReviewListResult(getContext(), data, new FielReviewListResult.OnListListener() {

            @Override
            public void onResult(FielReviewListResult result, int code, String message) {
                // Both refresh animations stop first, so the spinner ends whatever the outcome.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                if (code == 0) {
                    xRefreshView.stopRefresh();
                }
                if (result != null) {
                    // A missing ArticleList counts as an empty page.
                    int count = result.ArticleList == null ? 0 : result.ArticleList.size();
                    // A full page of 20 rows keeps load-more on, while a page of 12 marks the end
                    // of the data.
                    xRefreshView.loadCompleted(count < 20);//这里是用来真正判断是否还有更多数据的
                    // The adapter is created lazily on the first non-null result, and its new
                    // LinearLayoutManager replaces the one set in initView.
                    if (adapter==null){
                        adapter =new ListAdapter();
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                    if(count>0){
                        tv_nodata.setVisibility(View.GONE);

                        // Restores the normal page size after onResume may have enlarged it.
                        data.page_size = 20;
                        if (isRefresh && articleList.size() > 0) {
                            articleList.clear();
                        }
                        // A request made from the start (last_order_id 0, as from onResume) replaces
                        // the rows already there; load-more appends.
                        if (data.last_order_id == 0 && !ListUtil.isEmpty(articleList)) {
                            articleList.clear();
                        }
                        articleList.addAll(result.ArticleList);
                        setRecyclerView(FilmReviewListActivity.isVisi);

                        // Moves the paging cursor to the last row, so the next onLoadMore asks for
                        // the rows after it.
                        data.last_order_id = articleList.get(articleList.size()-1).order_id;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // An empty load-more keeps the current rows, and the no-data text stays
                        // hidden.
                        if(isRefresh){
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null result shows the returned message and leaves the list unchanged.
                    xRefreshView.stopLoadMore();
                    showMessage(message);
                }
                getListener();
            }
        });
    }

    /**
     * Binds articleList rows to item_file_review views. Because the list is read directly, every
     * change to articleList must be followed by notifyDataSetChanged.
     */
    private class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout ll_all;
            private TextView tv_num, tv_name, tv_number, tv_teacher, tv_ticket, tv_title, tv_content;
            private ImageView iv_recommend, tv_pic;
            private CircleImageView iv_head;
            public ViewHolder(View view) {
                super(view);
                ll_all = view.findViewById(R.id.ll_all);
                tv_num = view.findViewById(R.id.tv_num);
                tv_name = view.findViewById(R.id.tv_name);
                tv_number = view.findViewById(R.id.tv_number);
                tv_teacher = view.findViewById(R.id.tv_teacher);
                tv_ticket = view.findViewById(R.id.tv_ticket);
                tv_title = view.findViewById(R.id.tv_title);
                tv_content = view.findViewById(R.id.tv_content);
                iv_recommend = view.findViewById(R.id.iv_recommend);
                tv_pic = view.findViewById(R.id.tv_pic);
                iv_head = view.findViewById(R.id.iv_head);

            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_file_review, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            // Tapping anywhere on the row opens FilmReviewDetailActivity with the article under
            // the "IntentData" extra.
            final FielReviewListResult.FielReviewArticle article =articleList.get(position);
            viewHolder.ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), FilmReviewDetailActivity.class);
                    intent.putExtra("IntentData",article);
                    startActivity(intent);
                }
            });
            // Concatenating with "" converts each value to text, so a null field shows as the word
            // null.
            viewHolder.tv_num.setText(""+article.rank_no);
            viewHolder.tv_name.setText(""+article.author_name);
            viewHolder.tv_number.setText("编号:"+article.article_num);
            viewHolder.tv_teacher.setText("指导老师:"+article.tutor);
            viewHolder.tv_ticket.setText("作品得票:"+article.vote_num+"票");
            viewHolder.tv_title.setText(""+article.article_title);
            viewHolder.tv_content.setText(""+article.article_details);
            // The author image and the article image are each loaded with their own drawable
            // passed in FileCacheForImage.Options.
            Drawable loading = getContext().getResources().getDrawable(R.drawable.album_6_8_picture);
            FileCacheForImage.DisplayImage(article.author_img, viewHolder.iv_head, new FileCacheForImage.Options(loading));
            // recommend_type 1 and 2 show different badge images, and any other value hides the
            // badge. Hiding it also clears a badge left on a recycled holder.
            switch (article.recommend_type){
                case 1:
                    viewHolder.iv_recommend.setVisibility(View.VISIBLE);
                    viewHolder.iv_recommend.setImageDrawable(getContext().getResources().getDrawable(R.drawable.xiantuixuan));
                    break;
                case 2:
                    viewHolder.iv_recommend.setVisibility(View.VISIBLE);
                    viewHolder.iv_recommend.setImageDrawable(getContext().getResources().getDrawable(R.drawable.shituixuan));
                    break;
                default:
                    viewHolder.iv_recommend.setVisibility(View.GONE);
                    break;
            }
            Drawable loading1 = getContext().getResources().getDrawable(R.drawable.zanweifu);
            FileCacheForImage.DisplayImage(article.article_img, viewHolder.tv_pic, new FileCacheForImage.Options(loading1));
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return articleList == null ? 0 : articleList.size();
        }
    }

    /**
     * isUp is true when the list scrolls down and the top area should hide, and false when it
     * should show again.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(boolean isUp);
    }
}
