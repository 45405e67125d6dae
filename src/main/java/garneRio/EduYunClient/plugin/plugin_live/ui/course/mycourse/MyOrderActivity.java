/*
 * Shows the user's orders in a paged, pull-to-refresh list and sends each tapped order to a
 * payment or details screen. getMyOrderResult sends uid, page_size and page_index through the
 * host's TCP call. Its callback parses the JSON array into entityList, and getListData merges that
 * page into list, the collection the adapter shows, then moves page_index forward. The first load,
 * a pull-to-refresh and onRestart all start again at page 1, while load-more reuses whatever
 * page_index the last full page left. Every request shares entityList, list and page_index.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.MyOrderAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyOrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.OrderDetailsIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;
import garneRio.EduYunClient.view.NonautoCompleteScrollView;

/**
 * 我的订单
 */

public class MyOrderActivity extends BaseTitleActivity {
    private XRefreshView xRefreshView;//刷新控件
    /**
     * page_index is 1-based and names the next page to fetch; only getListData moves it forward,
     * and only after a full page arrives.
     */
    private int page_size = 10,page_index = 1;
    private NonautoCompleteScrollView orderScrollView;
    private NoScrollListView listOrder;
    /**
     * Set true once a page comes back shorter than page_size or empty, so the footer is told that
     * no more pages remain.
     */
    private boolean loadingMoreOverFlag;
    private MyOrderAdapter orderAdapter;
    private List<MyOrderResultEntity> entityList;//返回的数组转换后的集合
    private List<MyOrderResultEntity> list;//总集合
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        // initUI must run before the first request, because it creates list and the adapter that
        // the response path writes into.
        initUI();
        getMyOrderResult();
    }


    @Override
    public void onRestart() {
        super.onRestart();
        // Clearing the list and resetting to page 1 rebuilds it whenever the activity comes back
        // to the front, such as after PayActivity or OrderDetailsActivity closes.
        list.clear();
        page_index = 1;
        getMyOrderResult();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.my_order));
        setDefaultBack();
    }
    private void initUI() {
        listOrder = findViewById(R.id.order_list);
        // Creates list only when it holds nothing yet; the adapter gets its rows later through
        // setInfoList.
        if(ListUtil.isEmpty(list)){
            list = new ArrayList<>();
        }
        orderAdapter = new MyOrderAdapter(this);
        listOrder.setAdapter(orderAdapter);
        orderScrollView = findViewById(R.id.order_scrollview);
        orderScrollView.setVerticalScrollBarEnabled(false);
        xRefreshView = findViewById(R.id.order_rfView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setAutoRefresh(false);
        // The pinned time, header and footer come from mHostInterface rather than being built
        // here.
        xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page index is reset here; the old rows stay until getListData clears
                // list on the page-1 response.
                page_index = 1;
                getMyOrderResult();
            }

            @Override
            public void onLoadMore() {
                // Load-more fetches whatever page_index the last full page left. Without a
                // network, it stops both header and footer so neither keeps spinning.
                if (!Utility.isNetworkAvailable(MyOrderActivity.this)) {
                    showMessage("网络异常");
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
                getMyOrderResult();
            }
        });
        listOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(!Utility.isNetworkAvailable(MyOrderActivity.this)){
                    showMessage("网络异常");
                    return;
                }
                // Ignores a tap at index list.size(), one past the last order, so list.get is
                // never reached with that index.
                if(position == list.size()){
                 return;
                }
                // An order with order_status 0 opens PayActivity with its id, its order number and
                // type 3. Any other status opens OrderDetailsActivity with the number and uid
                // packed into OrderDetailsIntentData.
                if (list.get(position).order_status == 0) {

                    Intent intent = new Intent(MyOrderActivity.this, PayActivity.class);
                    intent.putExtra("id", list.get(position).id);
                    intent.putExtra("order_number", list.get(position).order_number);
                    intent.putExtra("type", 3);
                    startActivity(intent);

                } else {
                    OrderDetailsIntentData intentData = new OrderDetailsIntentData();
                    //跳转订单详情页面
                    Intent intent = new Intent(MyOrderActivity.this, OrderDetailsActivity.class);
                    intentData.order_number = list.get(position).order_number;
                    intentData.uid = list.get(position).uid;
                    intent.putExtra("IntentData",intentData);
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * 调用后台接口刷新数据
     */
    public void getMyOrderResult() {
        try {
            // The request carries the user's uid plus the paging pair, e.g. page_size 10 and
            // page_index 2 for the second page.
            JSONObject param = new JSONObject();
            param.put("uid", BaseData.getInstance(this).uid);
            param.put("page_size", page_size);
            param.put("page_index", page_index);

            // onResult handles both success and failure; only the failure branch switches to the
            // UI thread explicitly.
            HostImpl.getHostInterface(this).startTcp(this, 25, 11, param.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            JSONArray array = new JSONArray(result.getContent());
                            // entityList is reused across requests and cleared first, so it holds
                            // only the page just received.
                            if(entityList == null){
                                entityList = new ArrayList<>();
                            }else{
                                entityList.clear();
                            }
                            for (int i = 0; i < array.length(); i++) {
                                // The opt getters fall back to defaults when a key is missing: an
                                // empty string, 0, or NaN for doubles. A partial record therefore
                                // still becomes an entity.
                                JSONObject j = (JSONObject) array.opt(i);
                                MyOrderResultEntity dataInfor = new MyOrderResultEntity();
                                dataInfor.endtime = j.optString("endtime");
                                dataInfor.uid = j.optInt("uid");
                                dataInfor.dis_total = j.optDouble("dis_total");
                                dataInfor.grade_name = j.optString("grade_name");
                                dataInfor.card_number = j.optString("card_number");
                                dataInfor.begintime = j.optString("begintime");
                                dataInfor.img = j.optString("img");
                                dataInfor.order_remark = j.optString("order_remark");
                                dataInfor.is_delete = j.optInt("is_delete");
                                dataInfor.operate_status = j.optInt("operate_status");
                                dataInfor.unit_price = j.optDouble("unit_price");
                                dataInfor.bank_id = j.optString("bank_id");
                                dataInfor.id = j.optInt("id");
                                dataInfor.order_total_score = j.optInt("order_total_score");
                                dataInfor.order_time = j.optString("order_time");
                                dataInfor.teacher_name = j.optString("teacher_name");
                                dataInfor.img_thumbnail = j.optString("img_thumbnail");
                                dataInfor.teacher_uid = j.optInt("teacher_uid");
                                dataInfor.transaction_result = j.optString("transaction_result");
                                dataInfor.order_total = j.optDouble("order_total");
                                dataInfor.order_number = j.optString("order_number");
                                dataInfor.course_name = j.optString("course_name");
                                dataInfor.pay_time = j.optString("pay_time");
                                dataInfor.order_status = j.optInt("order_status");
                                dataInfor.discount_score = j.optInt("discount_score");
                                dataInfor.lessoncount = j.optInt("lessoncount");
                                dataInfor.order_pay_type_id = j.optInt("order_pay_type_id");
                                dataInfor.teacher_id = j.optInt("teacher_id");
                                dataInfor.order_type = j.optInt("order_type");
                                dataInfor.is_score_course = j.optInt("is_score_course");
                                entityList.add(dataInfor);
                            }
                        } catch (JSONException e) {
                        }
                    }else {
                        xRefreshView.stopRefresh();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onRestart may have emptied list, so the adapter is told.
                                orderAdapter.setInfoList(list);
                                showMessage("网络异常");
                                xRefreshView.stopLoadMore();
                            }
                        });
                        // Returning here skips getListData, so page_index and loadingMoreOverFlag
                        // keep their values from before the failed request.
                        return;
                    }
                    // Runs after every successful response, so the refresh header and footer are
                    // stopped; after a JSONException, entityList holds whatever the last good
                    // parse left in it.
                    getListData();

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getListData() {
        // A page-1 response replaces the whole list, which is how a refresh or onRestart drops the
        // old rows.
        if (page_index == 1 && !ListUtil.isEmpty(list)) {  //!ListUtil.isEmpty(list) 保存数据源课程集合是否存在
            list.clear();
        }
        if(!ListUtil.isEmpty(entityList)){
            // A full page means more may follow. With page_size 10, a response of 10 rows moves
            // page_index from 1 to 2. A response of 7 rows sets loadingMoreOverFlag and leaves
            // page_index unchanged.
            if (entityList.size() == page_size) {
                loadingMoreOverFlag = false;
                page_index++;
            } else {
                loadingMoreOverFlag = true;
            }
            for (int i = 0; i < entityList.size(); i++) {
                MyOrderResultEntity classInfo = entityList.get(i);
                // contains relies on MyOrderResultEntity's equals, so a row already present in
                // list is not added again.
                if (!list.contains(classInfo)) {
                    list.add(classInfo);
                }
            }
        }else {
            loadingMoreOverFlag = true;
        }

        orderAdapter.setInfoList(list);
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // The one-argument loadCompleted is called with true when no further page is expected;
        // otherwise the two-argument form is called with false for both.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }
        // With no orders at all, the not_orderList placeholder replaces the list and pull-up
        // loading is turned off. Once any order exists, both are restored.
        if (list.size() <= 0) {
            findViewById(R.id.not_orderList).setVisibility(View.VISIBLE);
            orderScrollView.setVisibility(View.INVISIBLE);
            xRefreshView.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        } else {
            findViewById(R.id.not_orderList).setVisibility(View.GONE);
            orderScrollView.setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        }
    }
}
