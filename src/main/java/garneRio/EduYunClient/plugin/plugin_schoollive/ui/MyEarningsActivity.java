/*
 * Shows the user's points balance and a button that opens the gift-exchange page. Both values come
 * from a MyEarningsIntentData passed under the "IntentData" extra. That extra must be read before
 * initView, which formats the balance from it.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.intentdata.MyEarningsIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 我的收益界面.
 */
public class MyEarningsActivity extends BaseTitleActivity {
    TextView tv_jifen;
    Button btn_goshopping;
    MyEarningsIntentData intentData;

    @Override
    public void initTitle() {
        setTitleMiddle("我的收益");
        setDefaultBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which dereferences intentData.
        getIntentData();
        setContentView(R.layout.activity_my_earnings);
        initView();
    }

    public void getIntentData() {
        EduYunIntentData serializableExtra = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        // instanceof is false for null, so a missing extra also ends in the Error below, as does
        // an extra of a different type.
        if (serializableExtra instanceof MyEarningsIntentData) {
            intentData = (MyEarningsIntentData) serializableExtra;
        } else {
            throw new Error("未传入指定数据");
        }
    }

    private void initView() {
        btn_goshopping = (Button) findViewById(R.id.btn_goshopping);
        // The handling for this button is the btn_goshopping case in getUnDoubleClickListener.
        btn_goshopping.setOnClickListener(mUnDoubleClickListener);
        tv_jifen = (TextView) findViewById(R.id.tv_jifen);
        tv_jifen.setText(intentData.my_gain + "积分");
    }


    /**
     * 注意：防重复点击 事件处理方式
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_goshopping:
                        // This local shadows the field, which is why the mall path is read through
                        // MyEarningsActivity.this.
                        ActivityWebIntentData intentData = new ActivityWebIntentData();
                        intentData.url = "file:///android_asset" + MyEarningsActivity.this.intentData.mall_web;
                        intentData.title = "兑换礼品";
                        Intent intent = new Intent(MyEarningsActivity.this, WebViewActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
