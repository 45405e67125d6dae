/*
 * Lists the buyers of one course, with pull-to-refresh and paged load-more. onCreate reads
 * course_type and course_id from the extras, binds the views and requests the first page. Each
 * request sends those ids with page_size and page_index as JSON over TCP command 25/46. The
 * listener parses the totals and that page's buyers into entityList, and on success getListData
 * merges the page into list, moves the page index, updates the refresh footer and switches between
 * the list and the empty view. page_index advances only when a full page arrives, and a refresh
 * resets it to 1.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.PurchaseDetailsAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.BuyDetailResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.BuyStudent;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;
import garneRio.EduYunClient.view.NonautoCompleteScrollView;

/**
 * 购买详情
 */

public class PurchaseDetailsActivity extends BaseTitleActivity{

    private PurchaseDetailsAdapter buyAdapter;
    private NoScrollListView listBuy;
    private XRefreshView xRefreshView;//刷新
    private NonautoCompleteScrollView buyScrollView;

    /**
     * Buyers gathered across every page loaded since the last refresh.
     */
    private List<BuyStudent> list;
    /**
     * Holds only the page from the most recent reply, and is cleared and refilled each time.
     */
    private List<BuyStudent> entityList;

    private TextView apply_num, apply_sum;

    /**
     * True once a page came back shorter than page_size or empty, meaning no further pages are
     * expected.
     */
    private boolean loadingMoreOverFlag;
    private int page_size=10, page_index=1;
    private int course_type,course_id;

    BuyDetailResultEntity resultEntity = new BuyDetailResultEntity();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentData();
        setContentView(R.layout.activity_purchase_details);
        initUI();
        getBuyDetail();
    }

    private void intentData(){
        course_type = getIntent().getIntExtra("course_type",0);
        course_id = getIntent().getIntExtra("course_id",0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("购买明细");
        setDefaultBack();
    }

    private void initUI() {
        apply_num = findViewById(R.id.apply_num);
        apply_sum = findViewById(R.id.apply_sum);
        listBuy = findViewById(R.id.purchase_list);

        // Only creates the list when it is null or empty, so later calls would keep an existing
        // filled list.
        if (ListUtil.isEmpty(list)) list =new ArrayList<>();

        buyAdapter = new PurchaseDetailsAdapter(this);

        listBuy.setAdapter(buyAdapter);

        buyScrollView = findViewById(R.id.purchase_scrollview);
        buyScrollView.setVerticalScrollBarEnabled(false);
        xRefreshView = findViewById(R.id.purchase_rfView);
        xRefreshView.setPullRefreshEnable(true);//设置是否可以下拉刷新
        xRefreshView.setPullLoadEnable(true);//设置是否可以上拉加载
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes getListData clear the gathered list before adding the
                // new first page.
                page_index=1;
                getBuyDetail();
            }

            @Override
            public void onLoadMore() {
                if (!Utility.isNetworkAvailable(PurchaseDetailsActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                } else {
                    // Uses the current page_index, which getListData already moved forward after
                    // the last full page.
                    getBuyDetail();
                }
            }
        });
        listBuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void getBuyDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("course_type",course_type);
            jsonObject.put("course_id",course_id);
            jsonObject.put("page_size",page_size);
            jsonObject.put("page_index",page_index);
            // 25 and 46 are the main and sub command numbers the listener checks. If put throws,
            // the exception is only printed and no request is sent.
            HostImpl.getHostInterface(this).startTcp(this, 25, 46, jsonObject.toString(), buy_istener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    final onTcpListener buy_istener = new onTcpListener(){
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null)
                return;
            // Replies with any other command pair are ignored.
            if (result.getMaincommond() == 25){
                if (result.getSubcommond()==46){
                    if (result.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(result.getContent());

                            resultEntity.buy_num = object.optInt("buy_num");
                            resultEntity.total_money = object.optDouble("total_money");

                            // getJSONArray throws when "buy_list" is missing; the catch below only
                            // prints it, and the totals read above stay set.
                            JSONArray array = object.getJSONArray("buy_list");
                            if (entityList==null){
                                entityList = new ArrayList<>();
                            }else {
                                entityList.clear();
                            }
                            for (int i=0;i<array.length();i++){
                                JSONObject mObject = array.getJSONObject(i);
                                BuyStudent student = new BuyStudent();
                                student.student_uid = mObject.optLong("student_uid");
                                student.student_name = mObject.optString("student_name");
                                student.img = mObject.optString("img");
                                student.img_thumbnail = mObject.optString("img_thumbnail");
                                student.change_status = mObject.optInt("change_status");
                                student.createtime = mObject.optString("createtime");
                                entityList.add(student);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        // stopRefresh is called directly here, while the message and stopLoadMore
                        // are posted to the UI thread.
                        xRefreshView.stopRefresh();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("网络异常");
                                xRefreshView.stopLoadMore();
                            }
                        });
                    }
                    // Runs only after success, so a failed reply leaves the paging and visibility
                    // state as it is.
                    if (result.isSuccessed()) getListData();
                }
            }
        }
    };

    /**列表赋值*/
    private void getListData(){
        // Only a first-page reply clears the gathered list, so pages from load-more append to it.
        if(page_index==1){
            if (!ListUtil.isEmpty(list)){
                list.clear();
            }
        }
        if(!ListUtil.isEmpty(entityList)){
            // With page_size 10, a page of 10 rows sets page_index from 1 to 2 and keeps load-more
            // open. A page of 7 rows sets the end flag and leaves the index unchanged.
            if (entityList.size()==page_size){//数据刚好一页
                loadingMoreOverFlag=false;
                page_index++;
            }else {
                loadingMoreOverFlag=true;
            }
            for (int i=0;i<entityList.size();i++){
                BuyStudent student = entityList.get(i);
                // contains depends on BuyStudent's equals, and skips rows already in the gathered
                // list.
                if(!list.contains(student)){//之前没有
                    list.add(student);
                }
            }
        }else {
            loadingMoreOverFlag=true;
        }
        // The adapter receives the accumulated list, not only the latest page.
        buyAdapter.setInfoList(list);
        xRefreshView.stopLoadMore();
        xRefreshView.stopRefresh();
        // The footer is told whether loading has ended. The two-argument call is used only when
        // more pages may follow.
        if(loadingMoreOverFlag){
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        }else{
            xRefreshView.loadCompleted(loadingMoreOverFlag,false);
        }
        // The empty view is shown and load more turned off only when no buyers have been loaded.
        if (list!=null && list.size()>0){
            findViewById(R.id.not_buyList).setVisibility(View.GONE);
            findViewById(R.id.layout).setVisibility(View.VISIBLE);
            // The totals shown come from the latest reply, not from a sum over the pages.
            apply_num.setText(resultEntity.buy_num+"人次");
            apply_sum.setText(MyTextUtil.double2TwoDecimal(resultEntity.total_money)+"元");
            buyScrollView.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        }else {
            findViewById(R.id.not_buyList).setVisibility(View.VISIBLE);
            findViewById(R.id.layout).setVisibility(View.GONE);
            buyScrollView.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        }
        // Stores a reference to entityList, the same object that the next reply clears and
        // refills.
        resultEntity.buy_list = entityList;
    }
}
