/*
 * Shows a teacher's apply records (times, course, price, audit status) in a pull-to-refresh list.
 * onCreate builds the views, reads the teacher id from shared preferences, then sends one TCP
 * request carrying that id. The reply callback parses the returned "list" array into MyApplyEntity
 * objects, hands them to the adapter, and switches between the list and an empty-state view.
 * Pulling down clears entityList and repeats the same request, while pulling up only stops the
 * indicators. entityList is the state shared between the refresh listener and the reply callback.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.adapter.OnLineCoachAdapter;
import garneRio.EduYunClient.plugin.plugin_chat.data.MyApplyEntity;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;
import garneRio.EduYunClient.view.NonautoCompleteScrollView;

public class OnLineCoachActivity extends BaseTitleActivity{
    OnLineCoachAdapter coachAdapter;
    NoScrollListView listCoach;
    NonautoCompleteScrollView coachScrollView;
    XRefreshView xRefreshView;
    /**
     * Stays 0 until initData reads it; getMyApplyResult sends whatever value it holds, so initData
     * must run before the first request.
     */
    int teacher_id = 0;
    /**
     * Collects the parsed entries of a reply; null means the next reply starts a fresh list.
     */
    List<MyApplyEntity> entityList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_coach);
        // initUI comes first because the reply callback touches xRefreshView, coachAdapter and
        // coachScrollView; initData must precede the request so teacher_id is filled.
        initUI();
        initData();
        getMyApplyResult();
    }
    @Override
    public void initTitle() {
        setTitleMiddle("在线辅导消息");
        setDefaultBack();
    }
    @Override
    public void onResume() {
        super.onResume();
        // 9999 is the conversation id of the online coaching messages
        MessageUtil.updateSingleMsgRead(this,String.valueOf(9999L));
    }
    private void initUI(){
        listCoach = (NoScrollListView)findViewById(R.id.coach_list);
        entityList = new ArrayList<>();
        coachAdapter = new OnLineCoachAdapter(this);
        listCoach.setAdapter(coachAdapter);
        coachScrollView = (NonautoCompleteScrollView)findViewById(R.id.coach_scrollview);
        coachScrollView.setVerticalScrollBarEnabled(false);
        xRefreshView = (XRefreshView)findViewById(R.id.coach_rfView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        // With auto refresh off, the only initial load is the explicit getMyApplyResult call in
        // onCreate.
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping the list makes the reply callback build a new one; without this the
                // refreshed entries would be appended after the old ones, duplicating every
                // record.
                entityList=null;
                getMyApplyResult();
            }

            @Override
            public void onLoadMore() {
                // There is no paging: load-more just ends both indicators at once.
                xRefreshView.stopLoadMore();
                xRefreshView.stopRefresh();
            }
        });
    }
    private void initData(){
        //获取教师的账号
        teacher_id =FrameSharePreferenceUtil.getIntTosp(this,"teacher","teacher_id");
    }

    public void getMyApplyResult(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("teacher_id",teacher_id);
            // Request uses main command 25 and sub command 53 with a body such as
            // {"teacher_id":12}; onResult runs when the reply arrives.
            HostImpl.getHostInterface(this).startTcp(this, 25, 53, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Both indicators stop on every reply, including null or mismatched ones, so a
                    // failed refresh does not leave the header spinning.
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    if(result == null){
                        return;
                    }
                    // Only replies that echo the same command pair are processed; any other reply
                    // is ignored without feedback.
                    if(result.getMaincommond() == 25 && result.getSubcommond() == 53){
                        if(result.isSuccessed()){//成功
                            try {
                                String data = result.getContent();
                                // Expects content like {"list":[{...},...]}; a missing "list" or
                                // malformed content throws JSONException, caught below, and the
                                // adapter keeps its previous data.
                                JSONArray jsonArray = new JSONObject(data).getJSONArray("list");
                                if (entityList == null)
                                    entityList = new ArrayList<>();
                                for(int i =0;i<jsonArray.length();i++){
                                    JSONObject  jsonObject = (JSONObject) jsonArray.opt(i);
                                    MyApplyEntity myApplyEntity = new MyApplyEntity();
                                    // The opt reads fall back to defaults for absent keys: empty
                                    // string for text, 0 for ints and longs, NaN for price.
                                    myApplyEntity.apply_time = jsonObject.optString("apply_time");
                                    myApplyEntity.old_end = jsonObject.optString("old_end");
                                    myApplyEntity.reason = jsonObject.optString("reason");
                                    myApplyEntity.course_name = jsonObject.optString("course_name");
                                    myApplyEntity.img = jsonObject.optString("img");
                                    myApplyEntity.apply_type = jsonObject.optInt("apply_type");
                                    myApplyEntity.from = jsonObject.optLong("from");
                                    myApplyEntity.order_id = jsonObject.optInt("order_id");
                                    myApplyEntity.old_begin = jsonObject.optString("old_begin");
                                    myApplyEntity.new_end = jsonObject.optString("new_end");
                                    myApplyEntity.new_begin = jsonObject.optString("new_begin");
                                    myApplyEntity.apply_id = jsonObject.optInt("apply_id");
                                    myApplyEntity.response = jsonObject.optString("response");
                                    myApplyEntity.price = jsonObject.optDouble("price");
                                    myApplyEntity.img_thumbnail = jsonObject.optString("img_thumbnail");
                                    myApplyEntity.name = jsonObject.optString("name");
                                    // Unlike the opt reads, getInt throws when "audit_status" is
                                    // absent or not numeric; parsing then stops and the adapter is
                                    // not updated for this reply.
                                    myApplyEntity.audit_status = jsonObject.getInt("audit_status");
                                    entityList.add(myApplyEntity);
                                }
                                coachAdapter.setInfoList(entityList);
                                // Example: an empty array leaves size 0, so the empty-state view
                                // is shown, the scroll view is hidden but keeps its space, and
                                // load-more is disabled.
                                if(entityList.size()>0 && entityList != null){
                                    findViewById(R.id.not_coachList).setVisibility(View.GONE);
                                    coachScrollView.setVisibility(View.VISIBLE);
                                    xRefreshView.setPullLoadEnable(true);
                                }else{
                                    findViewById(R.id.not_coachList).setVisibility(View.VISIBLE);
                                    coachScrollView.setVisibility(View.INVISIBLE);
                                    xRefreshView.setPullLoadEnable(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
