/*
 * Home screen of the item-claim module, with entries for making a claim, viewing your own records
 * and auditing. The audit entry and its pending badge follow the identity's show_item_apply value.
 * initView shows the cached value at once. Each onStart asks the server for a fresh count, shows
 * it, writes it into the identity and saves that field through IdentityBeanDB, so the next launch
 * starts from the last known count.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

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
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ApplyForSthHomeActivity extends BaseTitleActivity {
    private TextView mCount;
    private IdentityBean mIdentity;
    private View shenheLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_sth_home);
        // Read once; initView and every count request use this same object.
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
    }

    @Override
    public void onStart() {
        // Because the refresh runs on every start, the badge is updated when the user returns from
        // the audit list.
        updateShenheCount();
        super.onStart();
    }

    private void initView() {
        findViewById(R.id.btn_wupinshenling).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_shenlingjilu).setOnClickListener(mUnDoubleClickListener);
        shenheLayout = findViewById(R.id.btn_shenlingshenhe);
        shenheLayout.setOnClickListener(mUnDoubleClickListener);
        mCount = (TextView) findViewById(R.id.btn_shenlingshenhe_count);
        // Shows the stored count before the server responds.
        updateCount(mIdentity.show_item_apply);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("物品申领");
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Both list entries open ApplyForSthListActivity and differ only in the IntentData int,
        // which that activity checks.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_wupinshenling://物品申领
                        startActivity(new Intent(ApplyForSthHomeActivity.this, ItemCollectionApplyActivity.class));
                        break;
                    case R.id.btn_shenlingjilu://申领记录
                        startActivity(new Intent(ApplyForSthHomeActivity.this, ApplyForSthListActivity.class).putExtra("IntentData", ApplyForSthConfig.APPLYFORSTH_AC_LIST_RECORD));
                        break;
                    case R.id.btn_shenlingshenhe://申领审核
                        startActivity(new Intent(ApplyForSthHomeActivity.this, ApplyForSthListActivity.class).putExtra("IntentData", ApplyForSthConfig.APPLYFORSTH_AC_LIST_EXAMINE));
                        break;
                }
            }
        };
    }

    /**
     * A negative count hides the audit entry. Zero keeps the entry but makes the badge INVISIBLE,
     * so its space stays. For example, 3 shows "3".
     */
    private void updateCount(int count) {
        if (count < 0) {//小于0表示无权限
            shenheLayout.setVisibility(View.GONE);
        } else {
            shenheLayout.setVisibility(View.VISIBLE);
            if (count > 0) {
                mCount.setVisibility(View.VISIBLE);
                mCount.setText(String.valueOf(count));
            } else {
                mCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    //请求数量
    private void updateShenheCount() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uid", mIdentity.uid);
            jsonObj.put("school_id", mIdentity.school_id);
            jsonObj.put("user_type", mIdentity.user_type);
            jsonObj.put("class_id", mIdentity.class_id);
            // The request carries the user's uid, school, user type and class.
            mHostInterface.startTcp(this, 4, 25, jsonObj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            String content = result.getContent();
                            JSONObject json = new JSONObject(content);
                            // A missing field defaults to -1, which hides the audit entry; that -1
                            // is also stored in the identity.
                            int count = json.optInt("show_item_apply", -1);
                            updateCount(count);
                            mIdentity.show_item_apply = count;
                            // Only the show_item_apply column name is passed to the database
                            // update.
                            IdentityBeanDB.updateIdentityDB(ApplyForSthHomeActivity.this, mIdentity, new String[]{"show_item_apply"});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
