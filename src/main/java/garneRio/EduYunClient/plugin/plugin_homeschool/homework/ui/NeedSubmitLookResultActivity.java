/*
 * Android screen listing each recipient's result for one sent homework message, identified by the
 * mes_send_id and class_id extras it is started with. getLookResultList requests one page from
 * LookResultEntity.getLookResult using the current order_type and a starting order_id. A start of
 * 0 replaces the shared entityList, and any other start appends to it. The callback also fills the
 * summary header in one of two styles chosen by need_commit. NeedSubmitAdapter and
 * NeedSubmitViewHolder render entityList, and each row's button either opens a detail screen or
 * sends a reminder through HomeworkRemaidEntity, as does the title's right button for the whole
 * class.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkRemaidEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.LookResultEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyFans;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/*
* 需提交：查看结果   无需提交：查看统计
*   由 need_commit 确定显示样式和按钮的事件
*
* */

public class NeedSubmitLookResultActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The three sort codes are sent as order_type in every page request, so their numeric values
     * must match what the server expects, not their declaration order.
     */
    private static int NO_NOTATION = 0;  //未批注
    private static int YES_NOTATION = 2; //已批注
    private static int NO_FILED = 1;     //未提交

    private RecyclerView recycler_lookresult;
    private NeedSubmitAdapter needSubmitAdapter;
    private XRefreshView mRefreshView;
    /**
     * Shared by the adapter, which reads it directly, and by paging, whose cursor is the last
     * item's order_id; every change to it must be followed by an adapter notification.
     */
    private List<LookResultEntity.HomeworkCheckResult> entityList = new ArrayList<>();
    /**
     * Read from the "IntentData" extra as an int and passed to every list, reminder and detail
     * request; 0 when the extra is absent.
     */
    private int mes_send_id = 0;
    /**
     * Latest non-null response; row clicks read its need_commit, and it is assigned before that
     * response's items reach the adapter.
     */
    private LookResultEntity mEntity;
    private TextView tv_aside;
    private RadioGroup radiogroup;
    private TextView tv_screen;
    private ImageView iv_close;
    private TextView no_info;
    /**
     * Starts at the first sort code and is changed only by the radio group, which then reloads the
     * first page.
     */
    private int order_type = NO_NOTATION;
    private RelativeLayout tv_lookresult_class_name;
    private TextView tv_statistics_class_name;
    private TextView tv_class_name;
    private int class_id = 0;
    /**
     * Never assigned in the code shown, so the class-wide reminder in remindFinish always sends 0
     * here.
     */
    private int uid_child = 0;


    @Override
    public void initTitle() {
        setDefaultBack();
        // The right title button sends one reminder request for the whole message and class,
        // through onClickRight and remindFinish.
        setTitleRight("全部提醒");
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        remindFinish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from the first page each time the stopped activity comes back, for example on
        // returning from a detail screen it started.
        getLookResultList(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_needsubmit_lookresult);
        // The incoming "IntentData" extra is an int here, while the detail screens opened from
        // rows receive a HomeworkDetailIntentData under the same key.
        mes_send_id = getIntent().getIntExtra("IntentData", 0);
        class_id = getIntent().getIntExtra("class_id", 0);
        initView();
        getLookResultList(0);
    }

    private void initView() {
        tv_aside = (TextView) findViewById(R.id.tv_aside);
        tv_statistics_class_name = (TextView) findViewById(R.id.tv_statistics_class_name);
        tv_lookresult_class_name = (RelativeLayout) findViewById(R.id.tv_lookresult_class_name);
        no_info = (TextView) findViewById(R.id.no_info);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_screen = (TextView) findViewById(R.id.tv_screen);
        // The filter label and the close icon open and hide the layout_screen panel, switching on
        // the clicked view's id.
        tv_screen.setOnClickListener(mUnDoubleClickListener);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.setOnCheckedChangeListener(this);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(mUnDoubleClickListener);
        mRefreshView = (XRefreshView) findViewById(R.id.xrv_lookresult);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        // Pull-to-refresh restarts at order_id 0, while load-more continues after the last loaded
        // row.
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getLookResultList(0);
            }

            @Override
            public void onLoadMore() {
                int size = entityList.size();
                // The last row's order_id is the paging cursor; for example, if 20 rows are loaded
                // and the last has order_id 873, the next request starts at 873. With an empty
                // list the cursor is 0, so load-more acts as a full reload.
                int order_id = size > 0 ? entityList.get(size - 1).order_id : 0;
                getLookResultList(order_id);
            }
        });
        recycler_lookresult = (RecyclerView) findViewById(R.id.recycler_lookresult);
        recycler_lookresult.setHasFixedSize(true);
        // Links the refresh view to the list so pull gestures work together with the list's own
        // scrolling.
        mRefreshView.setNestedScrollView(recycler_lookresult);
        recycler_lookresult.setLayoutManager(new LinearLayoutManager(this));
        recycler_lookresult.setItemAnimator(new MDefaultItemAnimator());
        needSubmitAdapter = new NeedSubmitAdapter();
        recycler_lookresult.setAdapter(needSubmitAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_screen:
                        findViewById(R.id.layout_screen).setVisibility(View.VISIBLE);
                        break;
                    case R.id.iv_close:
                        findViewById(R.id.layout_screen).setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each option sets the sort code, updates the filter label and reloads; any other checked
        // id is ignored.
        switch (checkedId) {
            case R.id.radio_1:
                order_type = NO_NOTATION;
                tv_screen.setText("未批注优先");
                updataLookResult();
                break;
            case R.id.radio_2:
                order_type = NO_FILED;
                tv_screen.setText("未提交优先");
                updataLookResult();
                break;
            case R.id.radio_3:
                order_type = YES_NOTATION;
                tv_screen.setText("已批注优先");
                updataLookResult();
                break;
        }
    }

    private void updataLookResult() {
        // The reload replaces the whole list with a new first page, so the view returns to the top
        // instead of keeping an offset into the old ordering.
        recycler_lookresult.smoothScrollToPosition(0);//每次点击单选的时候  都让RecyclerView回滚到顶部
        findViewById(R.id.layout_screen).setVisibility(View.GONE);
        getLookResultList(0);
    }


    /**
     * With no network, shows a message and returns without sending a request or showing the
     * loading dialog.
     */
    private void getLookResultList(int order_idforstart) {//参数用来记录开始查询的id，用来进行分页操作
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        // Arguments in order: page start, message id, sort code and class id; the callback
        // receives the response together with the start that was requested.
        LookResultEntity.getLookResult(this, order_idforstart, mes_send_id, order_type, class_id, new LookResultEntity.OnLookResultListener() {
            @Override
            public void onLookResult(LookResultEntity entity, int order_idforstart, String message) {
                dismissLoad();
                // A null response shows the empty-state view, stops both refresh indicators and
                // keeps the rows already loaded.
                if (entity == null) {
                    no_info.setVisibility(View.VISIBLE);
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                    showMessage(message);
                    return;
                }
                mEntity = entity;
                //这里用来控制中间文字的显示  需要提交的查看结果  不需要提交的查看统计
                if (mEntity.need_commit == 1) {
                    setTitleMiddle("查看结果");
                    // Counts are placed in orange font tags between grey text; for example all=30,
                    // did=25, didnot=5, marked=10 renders as 总计：30人，25人已提交答题结果，5人未提交。您已批注10人。
                    String total = "<html><font size=\"14\" color=\"#ff565656\">总计：</font>" + "<font size=\"14\" color=\"#ff9900\">" + String.valueOf(mEntity.all) + "</font>" + "<font size=\"14\" color=\"#ff565656\">人，</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + String.valueOf(mEntity.did) + "</font>" + "<font size=\"14\" color=\"#ff565656\">人已提交答题结果，</font>" + "<font size=\"14\" color=\"#ff9900\">"
                            + String.valueOf(mEntity.didnot) + "</font>" + "<font size=\"14\" color=\"#ff565656\">人未提交。" + "您已批注</font>" + "<font size=\"14\" color=\"#ff9900\">"
                            + String.valueOf(mEntity.marked) + "</font>" + "<font size=\"14\" color=\"#ff565656\">人。</html>";
                    tv_aside.setText(Html.fromHtml(total));
                    tv_statistics_class_name.setVisibility(View.GONE);
                    tv_lookresult_class_name.setVisibility(View.VISIBLE);
                    // In submit mode the class name goes into the row that holds tv_class_name; in
                    // statistics mode it goes into tv_statistics_class_name instead, and each mode
                    // hides the other view.
                    tv_class_name.setText(mEntity.class_name);
                } else {
                    setTitleMiddle("查看统计");
                    String total = "<html><font size=\"14\" color=\"#ff565656\">总计发送：</font>" + "<font size=\"14\" color=\"#ff9900\">" + String.valueOf(mEntity.all) + "</font>" + "<font size=\"14\" color=\"#ff565656\">人，</font>"
                            + "<font size=\"14\" color=\"#ff9900\">" + String.valueOf(mEntity.did) + "</font>" + "<font size=\"14\" color=\"#ff565656\">人已查看，</font>" + "<font size=\"14\" color=\"#ff9900\">"
                            + String.valueOf(mEntity.didnot) + "</font>" + "<font size=\"14\" color=\"#ff565656\">人未查看。" + "</html>";
                    tv_aside.setText(Html.fromHtml(total));
                    tv_statistics_class_name.setText(mEntity.class_name);
                    tv_statistics_class_name.setVisibility(View.VISIBLE);
                    tv_lookresult_class_name.setVisibility(View.GONE);
                }
                // An empty page stops both indicators and shows the empty view. On load-more this
                // leaves the existing rows untouched.
                if (entity.list.size() == 0) {
                    no_info.setVisibility(View.VISIBLE);
                    mRefreshView.stopRefresh();

                    mRefreshView.stopLoadMore();
                    showMessage(message);
                } else {
                    // Only a first-page request started a pull refresh that needs stopping here;
                    // load-more is ended by loadCompleted below.
                    if (order_idforstart == 0) {
                        mRefreshView.stopRefresh();
                    }
                    if (entity.list != null) {
                        int ss = entity.list.size();
                        // A page shorter than MyFans.PAGE_SIZE tells the refresh view that no
                        // further pages exist, which disables loading more.
                        mRefreshView.loadCompleted(ss < MyFans.PAGE_SIZE);
                        if (order_idforstart == 0) {
                            // For the first page the shared list, the new items and the empty view
                            // are passed to RecyclerUtil.updateRecycler, which rebuilds the
                            // adapter's content.
                            RecyclerUtil.updateRecycler(needSubmitAdapter, entityList, entity.list, no_info);
                        } else {
                            if (ss > 0) {
                                // The old size is taken before adding, so the inserted range
                                // starts there; for example 20 loaded rows plus 20 new ones notify
                                // insertion at 20 with count 20.
                                int posiStart = entityList.size();
                                entityList.addAll(entity.list);
                                needSubmitAdapter.notifyItemRangeInserted(posiStart, ss);
                            }
                        }
                    } else {
                        showMessage(message);
                        mRefreshView.stopLoadMore();
                    }
                }
            }
        });
    }


    /**
     * Result codes: 1 means success and -1 means the limit was reached; both then start a refresh,
     * which reloads the first page. 0 reports failure without reloading, and other values show
     * nothing.
     */
    private void remindFinish() {
        HomeworkRemaidEntity.getHomeworkRemaid(this, mes_send_id, class_id, uid_child, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer intValue, String errString) {
                switch (intValue) {
                    case 1:
                        showMessage("提醒成功");
                        mRefreshView.startRefresh();
                        break;
                    case 0:
                        showMessage("提醒失败");
                        break;
                    case -1:
                        showMessage("提醒次数达到上限");
                        mRefreshView.startRefresh();
                        break;
                }
            }
        });
    }

    /**
     * Has a single row type and reads entityList directly, so its count and rows always reflect
     * the list's current contents.
     */
    private class NeedSubmitAdapter extends RecyclerView.Adapter<NeedSubmitViewHolder> {

        @Override
        public int getItemCount() {
            return entityList == null ? 0 : entityList.size();
        }

        @Override
        public void onBindViewHolder(NeedSubmitViewHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public NeedSubmitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_needsubmit_lookresult_item, parent, false);
            return new NeedSubmitViewHolder(layout);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }

    /**
     * The click listener is attached once per holder and reads lookResult, which setContent
     * replaces on every bind. A recycled holder therefore always acts on the row it currently
     * shows.
     */
    public class NeedSubmitViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_nickname;
        TextView iv_remind;
        ImageView iv_mes_status;
        LookResultEntity.HomeworkCheckResult lookResult;

        public NeedSubmitViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            iv_remind = (TextView) itemView.findViewById(R.id.iv_remind);
            iv_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 3 opens a detail screen with the row's mes_get_id and this message's
                    // mes_send_id. Submit mode with tag_status 0 goes to
                    // LookResultNoNotationActivity, and every other case goes to
                    // HomeworkMoreDetailsActivity.
                    if (lookResult.button_status == 3) {//查看结果
                        if (mEntity.need_commit == 1 && lookResult.tag_status == 0) {//需提交且未批注
                            HomeworkDetailIntentData detailIntentData = new HomeworkDetailIntentData();
                            detailIntentData.mes_get_id = lookResult.mes_get_id;
                            detailIntentData.mes_send_id = mes_send_id;
                            Intent intent = new Intent(NeedSubmitLookResultActivity.this, LookResultNoNotationActivity.class);
                            intent.putExtra("IntentData", detailIntentData);
                            startActivity(intent);
                        } else {//否则 打开普通的详情页面
                            HomeworkDetailIntentData detailIntentData = new HomeworkDetailIntentData();
                            detailIntentData.mes_get_id = lookResult.mes_get_id;
                            detailIntentData.mes_send_id = mes_send_id;
                            Intent intent = new Intent(NeedSubmitLookResultActivity.this, HomeworkMoreDetailsActivity.class);
                            intent.putExtra("IntentData", detailIntentData);
                            startActivity(intent);
                        }
                    } else if (lookResult.button_status == 4 || lookResult.button_status == 2) {//提醒完成//提醒查看
                        HomeworkRemaidEntity.getHomeworkRemaid(NeedSubmitLookResultActivity.this, mes_send_id, class_id, lookResult.uid_child, new OnNetRequestListener<Integer>() {
                            @Override
                            public void onRequest(Integer intValue, String errString) {
                                switch (intValue) {
                                    case 1:
                                        showMessage("提醒成功");
                                        break;
                                    case 0:
                                        showMessage("提醒失败");
                                        break;
                                    // Only the button's look changes here; lookResult keeps its
                                    // old button_status, so rebinding the row restores the
                                    // server's state.
                                    case -1:
                                        showMessage("已经查看或提醒次数达到上限");
                                        if (mEntity.need_commit == 1) {
                                            iv_remind.setText("已提醒");

                                        } else {
                                            iv_remind.setText("未读");
                                        }
                                        iv_remind.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                                        iv_remind.setTextColor(getResources().getColor(R.color.loach_text));
                                        break;
                                }
                            }
                        });
                    }
                }
            });
            iv_mes_status = (ImageView) itemView.findViewById(R.id.iv_mes_status);
        }

        /**
         * Binds one row: the name fields, an annotation mark that is hidden when tag_status is 0,
         * and the button style. Statuses 2 and 4, which are clickable reminders, get the orange
         * selector, and statuses 0, 1, 3 and 5 are grey. Any other status keeps the styling left
         * from the holder's previous row.
         */
        public void setContent(LookResultEntity.HomeworkCheckResult lookResult) {
            this.lookResult = lookResult;
            tv_name.setText(lookResult.real_name);
            tv_nickname.setText(lookResult.child_real_name);
            if (lookResult.tag_status == 0) {
                iv_mes_status.setVisibility(View.GONE);
            } else {
                iv_mes_status.setVisibility(View.VISIBLE);
            }

            switch (lookResult.button_status) {
                case 0:
                    iv_remind.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                    iv_remind.setTextColor(getResources().getColorStateList(R.color.gray));
                    iv_remind.setText("未读");
                    break;
                case 1:
                    iv_remind.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                    iv_remind.setTextColor(getResources().getColorStateList(R.color.gray));
                    iv_remind.setText("已读");
                    break;
                case 2:
                    iv_remind.setBackgroundResource(R.drawable.selector_orange_white_button);
                    iv_remind.setTextColor(getResources().getColorStateList(R.color.selector_orange_text));
                    iv_remind.setText("提醒查看");
                    break;
                case 3:
                    iv_remind.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                    iv_remind.setTextColor(getResources().getColorStateList(R.color.gray));
                    iv_remind.setText("查看结果");
                    break;
                case 4:
                    iv_remind.setBackgroundResource(R.drawable.selector_orange_white_button);
                    iv_remind.setTextColor(getResources().getColorStateList(R.color.selector_orange_text));
                    iv_remind.setText("提醒完成");
                    break;
                case 5:
                    iv_remind.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                    iv_remind.setTextColor(getResources().getColorStateList(R.color.gray));
                    iv_remind.setText("已提醒");
                    break;
            }
        }

    }
}
