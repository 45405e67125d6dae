/*
 * Home screen for repair requests. onCreate loads the current identity, wires the three entry
 * buttons to the shared no-double-click listener, and uses the identity's show_item_apply to show
 * or hide the management entry and its badge. Every onStart sends a TCP request built from the
 * identity's uid, school_id, user_type and class_id, and a successful reply's content is parsed as
 * JSON. The apply button opens GoodsRepairRequestActivity.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class GoodsRepairHomeActivity extends BaseTitleActivity {

    private IdentityBean mIdentity;

    private View guanliLayout;
    private TextView jiluCount;
    private TextView guanliCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_home);
        // Must be set before initView, which reads show_item_apply, and before onStart sends the
        // identity fields.
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("报事报修");
    }

    @Override
    public void onStart() {
        // Runs on every start, including each return from a screen this one opened, so the request
        // is resent each time; mIdentity is already set because onCreate comes before onStart.
        updateShenheCount();
        super.onStart();
    }

    private void initView(){
        findViewById(R.id.btn_baoxiushenqing).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_baoxiujilu).setOnClickListener(mUnDoubleClickListener);
        guanliLayout = findViewById(R.id.btn_shenqingguanli);
        guanliLayout.setOnClickListener(mUnDoubleClickListener);
        jiluCount = (TextView) findViewById(R.id.btn_baoxiujilu_count);
        guanliCount = (TextView) findViewById(R.id.btn_shenqingguanli_count);
        // The identity value controls both whether the management entry is shown and which number
        // its badge carries.
        updateGuanliCount(mIdentity.show_item_apply);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.btn_baoxiujilu:
                        break;
                    case R.id.btn_baoxiushenqing:
                        startActivity(new Intent(GoodsRepairHomeActivity.this,GoodsRepairRequestActivity.class));
                        break;
                }
            }
        };
    }


    /**
     * Positive counts show the number; zero or negative use INVISIBLE, so the badge keeps its
     * layout space.
     */
    private void updateJiluCount(int count){
        if(count>0){
            jiluCount.setVisibility(View.VISIBLE);
            jiluCount.setText(String.valueOf(count));
        }else{
            jiluCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Three cases: -1 gives GONE for the whole entry, 0 shows the entry without a badge, and 3
     * shows the entry with badge "3".
     */
    private void updateGuanliCount(int count){
        if(count<0){
            guanliLayout.setVisibility(View.GONE);
        }else{
            guanliLayout.setVisibility(View.VISIBLE);
            if(count>0){
                guanliCount.setVisibility(View.VISIBLE);
                guanliCount.setText(String.valueOf(count));
            }else{
                guanliCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateShenheCount(){
        try {
            JSONObject object = new JSONObject();
            object.put("uid",mIdentity.uid);
            object.put("school_id",mIdentity.school_id);
            object.put("user_type",mIdentity.user_type);
            object.put("class_id",mIdentity.class_id);
            // The JSON body is sent as a string, and the reply arrives in onResult; only a
            // successful result's content is parsed.
            mHostInterface.startTcp(this, 4, 25, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed()){
                        try {
                            String str = result.getContent();
                            // A malformed reply body throws JSONException and is only printed by
                            // the inner catch.
                            JSONObject object = new JSONObject(str);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // Only the put calls that build the request can throw here; if one does, no request is
            // sent.
            e.printStackTrace();
        }
    }
}
