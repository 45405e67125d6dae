/*
 * Shows a paged list of exam papers to mark, fetched over Retrofit, and opens a marking detail
 * screen for the paper the user picks. Pull-to-refresh resets mPageIndex to 1 and load-more raises
 * it, and both call requestPaperList. Its callback writes the returned papers into the list held
 * by EduYunClientApp and then calls notifyDataSetChanged on the adapter. The adapter and view
 * holders keep no copy and read that app-wide list by position, so every change to the list must
 * be followed by a notify. A refresh clears the shared list before adding the first page, while a
 * load-more appends to it.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_mark.data.ActivityMarkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkPaperDetailActivity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.plugin.plugin_mark.view.xRecyclerView.XRecyclerView;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MarkPaperFragment extends XXBaseFragment {
    private XRecyclerView mMarkPaperRecyclerView;
    /**
     * Page number sent with each request, starting at 1: onRefresh resets it to 1, onLoadMore
     * raises it before requesting, and a load-more that fails in onFailure lowers it again.
     */
    private int mPageIndex = 1;
    /**
     * Page size sent to the server; any returned page shorter than this turns on the no-more state
     * so load-more stops asking.
     */
    private final int PAGE_SIZE = 10;
    private PaperListAdapter mAdapter;
    private RelativeLayout mEmptyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mark_paper, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mMarkPaperRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_mark_paper);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mMarkPaperRecyclerView.setLayoutManager(mLayoutManager);
        mMarkPaperRecyclerView.setRefreshProgressStyle(22);
        mMarkPaperRecyclerView.setLoadingMoreProgressStyle(7);
        mMarkPaperRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mMarkPaperRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新重置参数
                mPageIndex = 1;
                // Clears the no-more state that an earlier short page may have set, so load-more
                // works again after the refresh.
                mMarkPaperRecyclerView.setNoMore(false);
                requestPaperList(true);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so the call asks for the next page; for example, after
                // page 2 this asks for page 3.
                mPageIndex++;
                requestPaperList(false);
            }
        });
        mAdapter = new PaperListAdapter();
        mMarkPaperRecyclerView.setAdapter(mAdapter);
        mMarkPaperRecyclerView.refresh();
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.layout_mark_list_empty);
    }

    /**
     * 获取试卷列表，每页10条
     *
     * @param isRefresh 是否为下拉刷新
     */
    private void requestPaperList(final boolean isRefresh) {
        try {
            // Sends 0, the user's uid, the current page, the school id from the identity, the page
            // size and the marking login key; the page number is read when the call is built.
            Call<MarkPaperListResponse> call = EduYunClientApp.getInstance(getActivity()).getInternetService()
                    .getMarkPaperList(0, BaseData.getInstance(getActivity()).uid, mPageIndex,
                            BaseData.getInstance(getActivity()).getIdentity().school_id, PAGE_SIZE,
                            BaseData.getInstance(getActivity()).login_key_mark);
            call.enqueue(new Callback<MarkPaperListResponse>() {
                @Override
                public void onResponse(Call<MarkPaperListResponse> call, Response<MarkPaperListResponse> response) {
                    // A reply that comes after the user has left the screen is dropped.
                    if (getActivity() == null)
                        return;
                    // A null body shows a message, stops the spinner and returns.
                    if (response.body() == null) {
                        ((BaseActivity) getActivity()).showMessage("服务器异常，请稍后再试");
                        completeLoading(isRefresh);
                        return;
                    }
                    // Only error_code 0 reaches the list update; any other code stops the spinner,
                    // shows the server's reason and leaves the list as it was.
                    if (response.body().error_code == 0) {
                        MarkPaperListResponse.Paper[] papers = response.body().result.data;
                        if (papers != null) {
                            if (isRefresh) {
                                // Clears the shared list first so the new first page replaces the
                                // old rows rather than adding to them.
                                EduYunClientApp.getInstance(getActivity()).getPaperList().clear();
                                // An empty first page hides the list and shows the empty layout in
                                // its place; a non-empty one swaps them back.
                                if (papers.length == 0) {
                                    mEmptyLayout.setVisibility(View.VISIBLE);
                                    mMarkPaperRecyclerView.setVisibility(View.GONE);
                                } else {
                                    mMarkPaperRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyLayout.setVisibility(View.GONE);
                                    for (int i = 0; i < papers.length; i++) {
                                        EduYunClientApp.getInstance(getActivity()).addPaperList(papers[i]);
                                    }
                                }
                                // The footer is shown only when the first page filled a whole
                                // page; for example, 7 papers is less than 10, so the footer is
                                // hidden.
                                if (EduYunClientApp.getInstance(getActivity()).getPaperList().size() < PAGE_SIZE) {
                                    mMarkPaperRecyclerView.setFootViewVisible(false);
                                } else {
                                    mMarkPaperRecyclerView.setFootViewVisible(true);
                                }
                                mMarkPaperRecyclerView.refreshComplete();
                            } else {
                                // Load-more appends the page after the rows already in the shared
                                // list.
                                for (int i = 0; i < papers.length; i++) {
                                    EduYunClientApp.getInstance(getActivity()).addPaperList(papers[i]);
                                }
                                mMarkPaperRecyclerView.loadMoreComplete();
                            }
                            // A short page ends paging; for example, 4 papers on page 3 sets
                            // no-more. An empty page does the same.
                            if (papers.length < PAGE_SIZE)
                                mMarkPaperRecyclerView.setNoMore(true);
                            // Needed on both paths because the adapter reads the shared list
                            // directly and is not told about each add.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // A success code with a null data array stops the spinner and shows a
                            // message, and the shared list is not touched.
                            completeLoading(isRefresh);
                            ((BaseActivity) getActivity()).showMessage("获取用户信息失败");
                        }
                    } else {
                        completeLoading(isRefresh);
                        ((BaseActivity) getActivity()).showMessage(response.body().reason);
                        // The spinner is stopped and the server's reason shown before leaving for
                        // the home activity; the marking login key is then set to an empty string.
                        if (response.body().error_code == 10001) {  //登录过期，重新登录
                            ((MarkWorkHomeActivity) getActivity()).BackHomeActivity();
                            BaseData.getInstance(getActivity()).login_key_mark = "";
                        }
                    }
                }

                @Override
                public void onFailure(Call<MarkPaperListResponse> call, Throwable t) {
                    if (getActivity() == null)
                        return;
                    ((BaseActivity) getActivity()).showMessage("登录失败");
                    // Chooses which spinner to stop by mPageIndex rather than isRefresh; a
                    // load-more that fails moves mPageIndex back so the page is requested again.
                    if (mPageIndex == 1) {
                        mMarkPaperRecyclerView.refreshComplete();
                    } else {
                        mMarkPaperRecyclerView.loadMoreComplete();
                    }
                    if (!isRefresh)
                        mPageIndex--;
                }
            });
        } catch (Exception e) {
            ((BaseActivity) getActivity()).showMessage("网络异常");
            // Same spinner choice by mPageIndex as in onFailure, but here mPageIndex is left
            // unchanged.
            if (mPageIndex == 1) {
                mMarkPaperRecyclerView.refreshComplete();
            } else {
                mMarkPaperRecyclerView.loadMoreComplete();
            }
        }
    }

    /**
     * Stops the spinner that matches the kind of request, pull-down refresh or load-more.
     */
    private void completeLoading(boolean isRefresh) {
        if (isRefresh) {
            mMarkPaperRecyclerView.refreshComplete();
        } else {
            mMarkPaperRecyclerView.loadMoreComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is null until onCreateView has run. On return to the foreground the rows are
        // redrawn from the shared list, so changes made to it while the screen was away are shown.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds no data of its own; both the count and the rows come from the list in EduYunClientApp.
     */
    private class PaperListAdapter extends RecyclerView.Adapter<PaperViewHolder> {

        @Override
        public PaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_paper_list, parent, false);
            return new PaperViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PaperViewHolder holder, int position) {
            // Rows are read by position with get, so the adapter order follows the list's own
            // order.
            MarkPaperListResponse.Paper paper = EduYunClientApp.getInstance(getActivity()).getPaperList().get(position);
            holder.setContent(paper);
        }

        @Override
        public int getItemCount() {
            return EduYunClientApp.getInstance(getActivity()).getPaperList().size();
        }
    }

    private class PaperViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The paper bound last by setContent; onClick reads its status, id and row_index.
         */
        private MarkPaperListResponse.Paper mPaper;
        //阅卷状态
        private TextView mMarkPaperBtnText;
        private TextView mTitleText;
        private TextView mTimeText;
        private TextView mSubjectText;
        private TextView mFinishText;
        private View mDividerView;

        public PaperViewHolder(View view) {
            super(view);
            mMarkPaperBtnText = (TextView) view.findViewById(R.id.text_mark_btn);
            mMarkPaperBtnText.setOnClickListener(this);
            mTitleText = (TextView) view.findViewById(R.id.text_paper_title);
            mTimeText = (TextView) view.findViewById(R.id.text_test_time);
            mSubjectText = (TextView) view.findViewById(R.id.text_test_subject);
            mFinishText = (TextView) view.findViewById(R.id.text_test_mark_progress);
            mDividerView = view.findViewById(R.id.stroke_mark_paper);
        }

        public void setContent(MarkPaperListResponse.Paper paper) {
            mPaper = paper;
            // Status sets the button: 0 and 1 leave it enabled, only 0 marks it and the progress
            // text selected, and 2 disables both the button and the progress text.
            switch (paper.status) {
                case 0:
                    mMarkPaperBtnText.setText("开始阅卷");
                    mMarkPaperBtnText.setSelected(true);
                    mMarkPaperBtnText.setEnabled(true);
                    mFinishText.setSelected(true);
                    mFinishText.setEnabled(true);
                    break;
                case 1:
                    mMarkPaperBtnText.setText("继续阅卷");
                    mMarkPaperBtnText.setSelected(false);
                    mMarkPaperBtnText.setEnabled(true);
                    mFinishText.setSelected(false);
                    mFinishText.setEnabled(true);
                    break;
                case 2:
                    mMarkPaperBtnText.setText("已阅完");
                    mMarkPaperBtnText.setSelected(false);
                    mMarkPaperBtnText.setEnabled(false);
                    mFinishText.setEnabled(false);
                    break;
            }
            mTitleText.setText(paper.title);
            mTimeText.setText(paper.exam_date);
            mSubjectText.setText(paper.name);
            // Progress shows finished over total; for example, finished_count 3 and total_count 20
            // give "3/20".
            mFinishText.setText(paper.finished_count + "/" + paper.total_count);
            if (getPosition() == EduYunClientApp.getInstance(getActivity()).getPaperList().size())     //当前项后无试卷，分隔线不可视
                mDividerView.setVisibility(View.INVISIBLE);
            else
                mDividerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_mark_btn:    //开始/继续 阅卷
                    // Papers with status 2 open nothing; any other status starts the detail
                    // screen.
                    if (mPaper.status != 2) {
                        ActivityMarkDetailIntentData markDetailIntentData = new ActivityMarkDetailIntentData();
                        // The detail screen receives the paper's id and row index in one object
                        // under the "IntentData" extra.
                        markDetailIntentData.exam_subject_id = mPaper.id;
                        markDetailIntentData.exam_subject_index = mPaper.row_index;
                        Intent intent = new Intent(getActivity(), MarkPaperDetailActivity.class);
                        intent.putExtra("IntentData", markDetailIntentData);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }
}
