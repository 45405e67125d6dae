/*
 * Searches school notices by keyword and pages through the results in a pull-to-refresh list. A
 * search from the icon, the keyboard's search key or a pull-down resets the page counter to 1 and
 * calls getSearchList, while a pull-up increments the counter first. The result list, the page
 * counter and the last submitted search text are activity state shared by the listeners, the
 * request callback and the adapter, so the adapter reads the same list the callback fills. Tapping
 * a row opens the notice detail, a purchase prompt or a reason dialog, depending on the row's res
 * value.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_notice.entity.SchoolNoticeInfo;
import garneRio.EduYunClient.plugin.plugin_notice.ui.WrapContentLinearLayoutManager;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class SchoolNoticeSearchActivity extends BaseTitleActivity {

    private IdentityBean mIdentity;
    /**
     * Backing list for SearchAdapter. Page-1 results replace it through RecyclerUtil and later
     * pages are appended. Clearing the search field or starting a new search empties it.
     */
    private List<SchoolNoticeInfo> schoolNoticeInfosList = new ArrayList<>();
    private int index = 1;      //当前是第几页
    private EditText noticeSearch;
    /**
     * Text captured when a search is submitted. Refresh and load-more reuse this value instead of
     * rereading the field, which they only check for emptiness.
     */
    private String searchText;
    private SearchAdapter searchAdapter;
    private XRefreshView xRefreshView;
    private TextView noMessageFlag;
    /**
     * Request code used when opening the notice detail screen with startActivityForResult.
     */
    public static final int GO_DETAIL_NOTICE = 0x115;

    @Override
    public void initTitle() {
        setTitleMiddle("搜索");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Order matters here: the identity must be loaded before rows bind. initRefView creates
        // searchAdapter, which the text watcher, the click handler and the editor handler all call
        // notifyDataSetChanged on.
        getData();
        initView();
        initRefView();
        initEvent();
    }

    private void getData() {
        BaseData baseData = BaseData.getInstance(this);
        mIdentity = baseData.getIdentity();
    }

    private void initView() {
        noticeSearch = (EditText) findViewById(R.id.Edu_NoticeSearchAct_Ed);
        xRefreshView = (XRefreshView) findViewById(R.id.Edu_NoticeSearchXRefreshView);
        noMessageFlag = (TextView) findViewById(R.id.Edu_NoticeSearchAct_noMessageFlag);
        findViewById(R.id.iv_search).setOnClickListener(mUnDoubleClickListener);
        noticeSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the field, or leaving only spaces in it, clears the shown results.
                // Typing text alone starts no search.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    if (schoolNoticeInfosList != null)
                        schoolNoticeInfosList.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // The search icon starts a new search. Results are cleared first so stale rows never mix
        // with the new page 1, then the keyboard is retracted.
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                int vId = v.getId();
                if (vId == R.id.iv_search) {
                    searchText = noticeSearch.getText().toString().trim();
                    if (schoolNoticeInfosList != null)
                        schoolNoticeInfosList.clear();
                    searchAdapter.notifyDataSetChanged();
                    index = 1;
                    getSearchList(searchText);
                    RetractKeyBoard();
                }
            }
        };
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());//重置头部。
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {//监听下拉刷新。
                // Pull-down reloads page 1 of the last submitted search. With an empty field there
                // is nothing to load, so both indicators are stopped to release the spinner.
                String trim = noticeSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    index = 1;
                    getSearchList(searchText);
                } else {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                }
            }

            @Override
            public void onLoadMore() {//上拉加载。
                String trim = noticeSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    // The page is advanced before the request; a failed load rolls it back, so
                    // the next pull-up asks for the same page again.
                    index++;
                    getSearchList(searchText);
                } else {
                    // With an empty field both indicators are stopped so the footer does not stay
                    // in its loading state.
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.Edu_NoticeSearchAct_List);
        xRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setChangeDuration(0);//取消默认动画
        recyclerView.setItemAnimator(itemAnimator);
        searchAdapter = new SearchAdapter();
        recyclerView.setAdapter(searchAdapter);
    }

    private void initEvent() {
        // The IME action is set to search so the keyboard's action key reports IME_ACTION_SEARCH,
        // which the listener below handles. Other actions return false and are left to default
        // handling.
        noticeSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        noticeSearch.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        noticeSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchText = textView.getText().toString().trim();
                    if (schoolNoticeInfosList != null)
                        schoolNoticeInfosList.clear();
                    searchAdapter.notifyDataSetChanged();
                    index = 1;
                    getSearchList(searchText);
                    RetractKeyBoard();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 收起键盘
     */
    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 搜索列表数据的请求操作
     */
    private void getSearchList(String s) {
        // Without a network the request is skipped. A load-more has already incremented index, so
        // it is rolled back (page 3 returns to 2), and both indicators are stopped.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            if (index > 1) {
                index--;
            }
            xRefreshView.stopLoadMore();
            xRefreshView.stopRefresh();
            return;
        }
        // The callback uses the activity's index field, not the index it receives, to decide
        // whether this was a first-page load or a continuation.
        SchoolNoticeInfo.getNoticeMessageRequest(this,index, s, mIdentity, new SchoolNoticeInfo.onNoticeMessageListener() {
            @Override
            public void onNoticeMessage(List<SchoolNoticeInfo> list, int index, int state, String message) {
                if (SchoolNoticeSearchActivity.this.index == 1)
                    xRefreshView.stopRefresh();
                if (list != null) {
                    int size = list.size();
                    // A page shorter than PAGE_SIZE tells XRefreshView that no further pages
                    // exist.
                    xRefreshView.loadCompleted( size < SchoolNoticeInfo.PAGE_SIZE);
                    // Page 1 replaces the whole list through RecyclerUtil, which also receives the
                    // empty-result label. Later pages are appended: for example, 20 existing rows
                    // plus 5 new ones are inserted at positions 20 to 24, so existing rows are not
                    // rebound.
                    if(SchoolNoticeSearchActivity.this.index == 1)
                        RecyclerUtil.updateRecycler(searchAdapter, schoolNoticeInfosList, list,noMessageFlag);
                    else if(size >0) {
                        int oldlen = schoolNoticeInfosList.size();
                        schoolNoticeInfosList.addAll(list);
                        searchAdapter.notifyItemRangeInserted(oldlen, size);
                    }
                } else {
                    // A null list means the request failed. A continuation's page number is undone
                    // and the returned message is shown.
                    if (SchoolNoticeSearchActivity.this.index > 1) {
                        SchoolNoticeSearchActivity.this.index--;
                    }
                    xRefreshView.stopLoadMore();
                    showMessage(message);
                }
            }
        });
    }

    /**
     * Reads directly from schoolNoticeInfosList, so every change to that list must be followed by
     * a matching notify call.
     */
    class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_message_list_adapter_layout, parent, false);
            return new SearchHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            holder.setContent(schoolNoticeInfosList.get(position), position);
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position, List<Object> payloads) {
            onBindViewHolder(holder,position);//直接更新holder
        }
        @Override
        public int getItemCount() {
            return schoolNoticeInfosList.size();
        }

        public void remove(MyViewEntity entity) {
            schoolNoticeInfosList.remove(entity);
        }

        public SchoolNoticeInfo getItem(int position) {
            return schoolNoticeInfosList.get(position);
        }
    }

    /**
     * 通知的详情请求，并判断是否购买包班服务
     */
    private void getNoticeDetailRequest(int position) {
        // Branches on the row's res field. A value of 1 opens the detail screen with the notice id
        // and type name. A value of -2 offers a web link to the purchase page held in gobuy. Any
        // other value shows the row's reason text.
        final SchoolNoticeInfo noticeInfo = schoolNoticeInfosList.get(position);
        if(noticeInfo.res == 1){
            Intent intent = new Intent(this, EduNoticeDetailActivity.class);
            intent.putExtra("IntentData", noticeInfo.id);
            intent.putExtra("message_type_name",noticeInfo.message_type_name);
            startActivityForResult(intent,GO_DETAIL_NOTICE);
        }else if(noticeInfo.res == -2){
            CommonDialog.Build(this)
                    .setMessage("您没有购买班级包月服务,无法查阅!")
                    .setConfirm("查看服务", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityWebIntentData data = new ActivityWebIntentData();
                            data.url = noticeInfo.gobuy;
                            data.title = "班级服务";
                            WebViewActivity.webActivity(SchoolNoticeSearchActivity.this, data);
                        }
                    })
                    .showconfirm();
        }else{
            CommonDialog.Build(this).setMessage(noticeInfo.reason).showaffirm();
        }
    }

    /**
     * Binds one notice row and stores the bound position, so a tap opens the detail for that row.
     */
    class SearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, time, content, userName, attachmentName, Edu_MyPublish;
        ImageView reviewFlag, checkImage;
        private SchoolNoticeInfo messageBean;
        public int position;

        SearchHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Title);
            time = (TextView) itemView.findViewById(R.id.Edu_NoticeList_timeText);
            content = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Content);
            reviewFlag = (ImageView) itemView.findViewById(R.id.Edu_NoticeList_reviewFlag);
            userName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_Name);
            attachmentName = (TextView) itemView.findViewById(R.id.Edu_NoticeList_attachment);
            checkImage = (ImageView) itemView.findViewById(R.id.Edu_Noticelist_checkBox);
            Edu_MyPublish = (TextView) itemView.findViewById(R.id.Edu_MyPublish);
            itemView.setOnClickListener(this);
        }

        public void setContent(SchoolNoticeInfo messageBean, int position) {
            this.messageBean = messageBean;
            this.position = position;
            this.title.setText(this.messageBean.title);//标题
            this.content.setText(this.messageBean.context);
            this.userName.setText(this.messageBean.uid_send_name);
            // The attachment label shows only when has_att is nonzero; for example, att_count 3
            // reads 3个附件.
            if (this.messageBean.has_att == 0) {
                attachmentName.setVisibility(View.GONE);
            } else {
                attachmentName.setVisibility(View.VISIBLE);
                attachmentName.setText(this.messageBean.att_count + "个附件");
            }
            // Compares the notice's sender id with the signed-in identity's uid.
            if(messageBean.mes_send_id == mIdentity.uid){
                Edu_MyPublish.setVisibility(View.VISIBLE);//显示“我发布的”字样
            }else{
                Edu_MyPublish.setVisibility(View.GONE);
            }
            // mes_status 0 and 2 each show their own status icon. Any other value hides the flag,
            // which must be reset here because holders are recycled.
            if (this.messageBean.mes_status == 0) {
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_noaudit);
            } else if (this.messageBean.mes_status == 2) {
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_notpass);
            } else {
                reviewFlag.setVisibility(View.GONE);
            }
            time.setText(DateUtil.getListDate(this.messageBean.get_date));
        }

        @Override
        public void onClick(View view) {
                // position was recorded at bind time, so it indexes the list as it stood when this
                // row was last bound.
                getNoticeDetailRequest(position);//通知的详情查看
        }
    }
}
