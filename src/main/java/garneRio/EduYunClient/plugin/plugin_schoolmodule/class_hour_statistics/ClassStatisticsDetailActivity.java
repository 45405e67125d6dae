/*
 * Shows the detail of one statistics sheet passed in the intent and drives its submit and confirm
 * steps. onCreate sets the title button from the passed status, builds the list and loads the
 * detail over TCP. Each successful load rebuilds the shared row list through CSDetailResult and
 * resets the title button from the fresh status. Status 0 makes rows editable and offers submit,
 * status 2 offers confirm, and any other status shows no button. A submit or confirm with positive
 * res closes the page; any other res reloads the detail.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter.CSTableAdapter;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 课时统计详情页面
 */
public class ClassStatisticsDetailActivity extends BaseTitleActivity {

    /**
     * 课时统计信息
     */
    private ClassStatisticsBean mStatistics;
    private final List<CSDetailTable> mTables=new ArrayList<>();
    private CSTableAdapter mAdapters;
    private RecyclerView mDetailRecycler;
    private View fView;
    private boolean mDetailEdit;  //可编辑模式
    private CSDetailResult mCSDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sheet summary arrives under the "IntentData" key. Without it there is nothing to
        // load, so the page closes at once.
        mStatistics = (ClassStatisticsBean) getIntent().getSerializableExtra("IntentData");
        if (mStatistics==null){
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_class_statistics_detail);
        // The button is first set from the summary's status and is replaced by the detail's status
        // once the detail loads.
        updateRight(mStatistics.status);
        initView();
        showLoad();
        getStatisticsDetail();
    }

    /**
     * 状态发生变化
     */
    private void updateRight(int status){
        switch (status){
            case 0:
                setTitleRight("提交");
                break;
            case 2:
                setTitleRight("确认");
                break;
            default:
                removeRight();
                break;
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("课时统计单");
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        // When a text field has focus, focus moves to the root layout and finishing is posted, so
        // it runs after the focus change.
        if (getCurrentFocus() instanceof EditText){
            fView.requestFocus();
            fView.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }else {
            finish();
        }
    }

    @Override
    public void onClickRight() {
        // Nothing happens until the detail has loaded, because the action depends on the loaded
        // status, not the one passed in.
        if (mCSDetail==null){
            return;
        }
        switch (mCSDetail.status){
            case 0:{
                showLoad();
                // As in onClickLeft, focus leaves the text field first. The submit is delayed 100
                // ms so it runs after the focus change.
                if (getCurrentFocus() instanceof EditText){
                    fView.requestFocus();
                    fView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            csOperate(1);  //提交
                        }
                    },100);
                }else {
                    csOperate(1);  //提交
                }
                break;
            }
            case 2:{
                showLoad();
                csOperate(2);  //确认
                break;
            }
        }
    }

    private void initView(){
        fView=findViewById(R.id.main_layout);
        mDetailRecycler=(RecyclerView)findViewById(R.id.detail_recycler);
        //根据审核状态确认编辑模式
        mDetailEdit=mStatistics.status==0;
        // The adapter takes the edit flag at construction, so it starts from the passed status and
        // is replaced after loading if the loaded status differs.
        mAdapters=new CSTableAdapter(mTables,mDetailEdit);
        mDetailRecycler.setAdapter(mAdapters);
        mDetailRecycler.setLayoutManager(new LinearLayoutManager(this));
        mDetailRecycler.setItemAnimator(new MDefaultItemAnimator());
    }

    /**
     * 获取课时统计详情
     */
    private void getStatisticsDetail(){
        try {
            IdentityBean identityBean=BaseData.getInstance(this).getIdentity();
            JSONObject object=new JSONObject();
            object.put("uid",identityBean.uid);
            object.put("school_id",identityBean.school_id);
            object.put("user_type",identityBean.user_type);
            object.put("class_id",identityBean.class_id);
            object.put("id",mStatistics.id);
            // Command 4, 62 fetches the detail. The loading indicator is dismissed on every reply,
            // whether it succeeds or not.
            mHostInterface.startTcp(this, 4, 62, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    String content=result.getContent();
                    if (result.isSuccessed()){
                        try {
                            JSONObject object=new JSONObject(content);
                            int res=object.optInt("res");
                            if (res>0){
                                //修改数据
                                mCSDetail=new CSDetailResult(object,(int)mStatistics.id);
                                updateRight(mCSDetail.status);
                                //判断编辑模式
                                boolean edit=mCSDetail.status==0;
                                // The list size before rebuilding is kept, so both the old and the
                                // new size can be passed to RecyclerUtil.
                                int start_position=mTables.size();
                                mCSDetail.updateTableList(mTables);
                                // If the edit mode is unchanged, the existing adapter is only
                                // notified. Otherwise a new adapter is built, because the mode is
                                // fixed when the adapter is created.
                                if (mDetailEdit==edit){
                                    //编辑模式未改变
                                    RecyclerUtil.notifyItemChanged(mAdapters,start_position,mTables.size());
                                }else {
                                    //编辑模式改变
                                    mDetailEdit=edit;
                                    mAdapters=new CSTableAdapter(mTables,mDetailEdit);
                                    mDetailRecycler.setAdapter(mAdapters);
                                }
                            }else {
                                showMessage(object.optString("reason"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对状态机进行操作
     * @param operate_type 操作类型
     */
    private void csOperate(int operate_type){
        // Sends operate_type 1 (submit) or 2 (confirm) for this sheet as command 4, 64.
        try {
            IdentityBean identityBean=BaseData.getInstance(this).getIdentity();
            JSONObject object=new JSONObject();
            object.put("uid",identityBean.uid);
            object.put("school_id",identityBean.school_id);
            object.put("user_type",identityBean.user_type);
            object.put("class_id",identityBean.class_id);
            object.put("id",mStatistics.id);
            object.put("operate_type",operate_type);
            mHostInterface.startTcp(this, 4, 64, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    String content=result.getContent();
                    if (result.isSuccessed()){
                        try{
                            JSONObject object=new JSONObject(content);
                            int res=object.optInt("res");
                            // On success the page closes. On refusal the detail is reloaded, so
                            // the rows and button match the server's current status. The server's
                            // reason is shown in both cases.
                            if (res>0){
                                //退出页面
                                finish();
                            }else {
                                //重新加载显示
                                getStatisticsDetail();
                            }
                            showMessage(object.optString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
