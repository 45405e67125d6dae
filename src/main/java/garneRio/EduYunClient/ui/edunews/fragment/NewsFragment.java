/*
 * Lists news articles of one category, with an image banner as the first row, pull-to-refresh and
 * paged load-more. onCreateView reads typeId and moduleId from the arguments set by newInstance
 * and sends two TCP requests: one for banner articles and one for page 1 of the list. Their
 * results fill eduBannerBeans and eduArticleBeans, which NewsAdapter reads. Row 0 is a
 * NewsBannerView bound to the banners; row n shows article n-1. Later pages are appended, with the
 * page number derived from how many articles are loaded. Visibility changes send a payload update
 * to row 0 that only starts or stops the banner's auto scroll.
 */
package garneRio.EduYunClient.ui.edunews.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.edunews.beans.EduArticleBean;
import garneRio.EduYunClient.ui.edunews.beans.EduNewsLabelBean;
import garneRio.EduYunClient.ui.edunews.utils.EduNewsUtils;
import garneRio.EduYunClient.ui.home.HomeMessage.DateUtil;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewsFragment extends Fragment {
    private View mRootView;
    private XRefreshView xRefreshView;
    /**
     * Static, so every NewsFragment's list shares one pool. It is taken from the first fragment to
     * run initView and cleared by the onDestroy of any instance.
     */
    public static RecyclerView.RecycledViewPool recyclerPool;

    private final List<EduArticleBean> eduBannerBeans = new ArrayList<>();
    private final List<EduArticleBean> eduArticleBeans = new ArrayList<>();
    private NewsAdapter mNewsAdapter;
    /**
     * View types for the adapter: the banner row is type 1 and each article row is type 2.
     */
    public static final int EDUNUES_ITEM_BANNER = 1, EDUNUES_ITEM_ARTICLE = 2;
    /**
     * Used as the request size, to compute the next page number and to detect a short, final page.
     */
    public static final int EDUNUES_PAGE_SIZE = 10;
    public static final String EDUNUES_FRAGMENT_TYPEID = "typeId", EDUNUES_FRAGMENT_MODULEID = "moduleId";
    private Drawable articleDefault;

    private View nodataLion;
    private int typeId, moduleId;

    public static NewsFragment newInstance(EduNewsLabelBean bean, int moduleId) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        // The label's id becomes the fragment's typeId.
        bundle.putInt(EDUNUES_FRAGMENT_TYPEID, bean.id);
        bundle.putInt(EDUNUES_FRAGMENT_MODULEID, moduleId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and kept. A view can have only one parent, so it is
        // detached from any earlier container before being returned again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.edunews_fragment_layout_n, container, false);
            initView(mRootView);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Arguments are read before udpateEduNews so both requests carry the right ids; every
        // onCreateView call reloads the data.
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeId = arguments.getInt(EDUNUES_FRAGMENT_TYPEID);
            moduleId = arguments.getInt(EDUNUES_FRAGMENT_MODULEID);
        }
        udpateEduNews();
        return mRootView;
    }

    private void checkNodata() {
        if (nodataLion != null) {
            // The empty view appears only when both banners and articles are empty.
            if (eduBannerBeans.size() == 0 && eduArticleBeans.size() == 0) {
                nodataLion.setVisibility(View.VISIBLE);
            } else {
                nodataLion.setVisibility(View.GONE);
            }
        }
    }

    private void initView(View rootView) {
        Context context = rootView.getContext();
        articleDefault = context.getResources().getDrawable(R.drawable.hotnews_placeholder_img);
        RecyclerView recyclerView = rootView.findViewById(R.id.eduNewsAct_List);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Only the first fragment's pool is configured, allowing up to 50 pooled article rows;
        // later fragments adopt it as is.
        if (recyclerPool == null) {
            recyclerPool = recyclerView.getRecycledViewPool();
            recyclerPool.setMaxRecycledViews(EDUNUES_ITEM_ARTICLE, 50);
        }
        recyclerView.setRecycledViewPool(recyclerPool);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mNewsAdapter = new NewsAdapter();
        recyclerView.setAdapter(mNewsAdapter);

        xRefreshView = rootView.findViewById(R.id.eduNewsAct_rfView);
        xRefreshView.setNestedScrollView(recyclerView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(context));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                udpateEduNews();
            }

            @Override
            public void onLoadMore() {
                // For example, 20 loaded articles give 20 / 10 + 1 = 3, so page 3 is requested.
                int nextPage = eduArticleBeans.size() / EDUNUES_PAGE_SIZE + 1;
                getEduNewsListRequest(nextPage);
            }
        });

        nodataLion = rootView.findViewById(R.id.eduNewsAct_EmptyDateView);
    }

    private class NewsAdapter extends RecyclerView.Adapter<NewsHolder> {

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the banner row, even with no banner articles; NewsBannerView
            // then hides its own top area.
            if (position == 0) {
                return EDUNUES_ITEM_BANNER;
            } else {
                return EDUNUES_ITEM_ARTICLE;
            }
        }

        @NonNull
        @Override
        public NewsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if (viewType == EDUNUES_ITEM_BANNER) {
                FragmentActivity activity = getActivity();
                NewsBannerView view = new NewsBannerView(activity);
                return new NewsHolder(view);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.edunews_list_adapter_layout, viewGroup, false);
                return new NewsHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull NewsHolder newsHolder, int position, @NonNull List<Object> payloads) {
            // Any non-empty payload skips the full bind and only toggles the banner's auto scroll
            // by the current visibility hint; article rows ignore payload updates.
            if (payloads.isEmpty()) {
                onBindViewHolder(newsHolder, position);
            } else if (newsHolder.bannerView != null) {
                if (getUserVisibleHint()) {
                    newsHolder.bannerView.startAutoScroll();
                } else {
                    newsHolder.bannerView.stopAutoScroll();
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull NewsHolder newsHolder, int position) {
            if (newsHolder.bannerView != null) {
                // A full bind copies the current banner list into the banner view.
                newsHolder.bannerView.updateBanner(eduBannerBeans);
                if (getUserVisibleHint()) {
                    newsHolder.bannerView.startAutoScroll();
                } else {
                    newsHolder.bannerView.stopAutoScroll();
                }
            } else {
                // Minus one because the banner occupies row 0.
                EduArticleBean articleBean = eduArticleBeans.get(position - 1);
                newsHolder.articleBean = articleBean;
                newsHolder.title.setText(articleBean.title);
                if (articleBean.publish_time == null) {
                    // Cleared so a reused row does not keep the previous article's time.
                    newsHolder.time.setText(null);
                } else {
                    newsHolder.time.setText(DateUtil.getListDate(articleBean.publish_time.getTime()));
                }
                newsHolder.commentCount.setText(String.format(Locale.getDefault(), "%d人阅读", articleBean.browse_count));
                String imgUrl = null;
                if (articleBean.imgs != null && articleBean.imgs.size() > 0)
                    imgUrl = articleBean.imgs.get(0).thumbnail_img;
                if (TextUtils.isEmpty(imgUrl)) {
                    newsHolder.img.setTag(null);
                    newsHolder.img.setVisibility(View.GONE);
                } else {
                    newsHolder.img.setVisibility(View.VISIBLE);
                    // The tag holds the URL last requested for this ImageView. Rebinding the same
                    // URL skips a second download, and clearing the tag when hiding the image
                    // makes a later bind reload it.
                    Object tag = newsHolder.img.getTag();
                    if (!imgUrl.equals(tag)) {
                        newsHolder.img.setTag(imgUrl);
                        FileCacheForImage.DownloadImage(imgUrl, newsHolder.img, new FileCacheForImage.SimpleDownCaCheListener(articleDefault));
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the banner, so the count is at least 1 even with no articles.
            return eduArticleBeans.size() + 1;
        }
    }

    /**
     * Holds either a banner row, with only bannerView set, or an article row, with the text and
     * image fields set; a null bannerView marks an article row.
     */
    private class NewsHolder extends RecyclerView.ViewHolder {
        private TextView title, time, commentCount;
        private ImageView img;
        /**
         * Updated on every bind so the click listener always acts on the article the row currently
         * shows.
         */
        private EduArticleBean articleBean;
        private NewsBannerView bannerView;

        NewsHolder(View itemView) {
            super(itemView);
            if (itemView instanceof NewsBannerView) {
                bannerView = (NewsBannerView) itemView;
            } else {
                title = itemView.findViewById(R.id.eduNewsAct_ListAdapter_Title);
                time = itemView.findViewById(R.id.eduNewsAct_ListAdapter_Time);
                commentCount = itemView.findViewById(R.id.eduNewsAct_ListAdapter_CommentCount);
                img = itemView.findViewById(R.id.eduNewsAct_ListAdapter_Img);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        FragmentActivity activity = getActivity();
                        if (activity != null && articleBean != null) {
                            // Raises the read count locally and shows it at once, before opening
                            // the article page.
                            articleBean.browse_count++;
                            commentCount.setText(String.format(Locale.getDefault(), "%d人阅读", articleBean.browse_count));
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.title = "资讯详情";
                            data.url = "file:///android_asset" + articleBean.request;
                            WebViewActivity.webActivity(activity, data);
                        }
                    }
                });
            }
        }
    }

    private void udpateEduNews() {
        // The two requests are independent and their results can arrive in either order.
        getEduNewsBannerRequest();
        getEduNewsListRequest(1);
    }

    private void getEduNewsBannerRequest() {
        FragmentActivity nowActivity = getActivity();
        // Without an attached activity no request is sent.
        if (nowActivity == null)
            return;
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(nowActivity).uid);
            json.put("article_type_id", typeId);
            // The banner request always asks for page 1 with 5 items.
            json.put("size", 5);
            json.put("index", 1);
            json.put("module_id", EduNewsUtils.getTransformModuleId(moduleId));
            TcpClient tcpClient = new TcpClient(nowActivity, 21, 4, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            List<EduArticleBean> list = new ArrayList<>();
                            JSONArray jsonArray = object.optJSONArray("list");
                            // A missing "list" array yields an empty list, which then clears the
                            // banners.
                            if (jsonArray != null) {
                                int size = jsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    EduArticleBean bean = new EduArticleBean(jsonObject);
                                    list.add(bean);
                                }
                            }
                            eduBannerBeans.clear();
                            eduBannerBeans.addAll(list);
                            // A change without payload triggers the full bind, which passes the
                            // new list to updateBanner.
                            mNewsAdapter.notifyItemChanged(0);
                            checkNodata();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getEduNewsListRequest(final int nowPage) {
        FragmentActivity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(mActivity).uid);
            object.put("article_type_id", typeId);
            object.put("size", EDUNUES_PAGE_SIZE);
            object.put("index", nowPage);
            object.put("module_id", EduNewsUtils.getTransformModuleId(moduleId));
            TcpClient tcpClient = new TcpClient(mActivity, 21, 5, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        String content = result.getContent();
                        try {
                            JSONObject object = new JSONObject(content);
                            List<EduArticleBean> list = new ArrayList<>();
                            JSONArray array = object.optJSONArray("list");
                            if (array != null) {
                                int size = array.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    EduArticleBean bean = new EduArticleBean(jsonObject);
                                    list.add(bean);
                                }
                            }
                            // The pull-to-refresh header is stopped only for the first page, which
                            // is what onRefresh requests.
                            if (nowPage == 1) {
                                xRefreshView.stopRefresh();
                            }
                            int curSize = list.size();
                            // Passes true when the page came back short, for example 7 of 10,
                            // which marks the list as having no more to load.
                            xRefreshView.loadCompleted(curSize < EDUNUES_PAGE_SIZE);
                            if (nowPage == 1) {
                                // Page 1 replaces the article list through
                                // RecyclerUtil.updateRecycler, then rechecks the empty state.
                                RecyclerUtil.updateRecycler(mNewsAdapter, eduArticleBeans, list, 1, null);
                                checkNodata();
                            } else if (curSize > 0) {
                                int size1 = eduArticleBeans.size();
                                eduArticleBeans.addAll(list);
                                // Offset by one for the banner row. For example, with 10 articles
                                // loaded, 10 new ones are inserted at adapter positions 11 to 20.
                                mNewsAdapter.notifyItemRangeInserted(size1 + 1, curSize);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure, both refresh indicators are stopped and the result content
                        // is shown as a message; the loaded articles stay.
                        if (nowPage == 1) {
                            xRefreshView.stopRefresh();
                        }
                        xRefreshView.stopLoadMore();
                        HostImpl.getHostInterface(context).showMessage(result.getContent());
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop pooled rows so none outlive this fragment or its activity.
        if (recyclerPool != null) {
            recyclerPool.clear();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // payload update toggles the banner's auto scroll once the page has settled
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Visibility is checked again after the 1000 ms delay, so a page left within
                    // that second does not start scrolling. The adapter is null until onCreateView
                    // has run.
                    if (getUserVisibleHint() && mNewsAdapter != null) {
                        // The payload value itself is unused; any non-empty payload routes to the
                        // toggle-only bind.
                        mNewsAdapter.notifyItemChanged(0, 0);
                    }
                }
            }, 1000);
        } else {
            // Hiding sends the payload update at once, so the banner's auto scroll stops without
            // delay.
            if (mNewsAdapter != null)
                mNewsAdapter.notifyItemChanged(0, 0);
        }
    }
}
