/*
 * Shows a menu of five buttons and opens a learning module for the one tapped. onCreate inflates
 * the layout and attaches the inherited click listener to every button. The handler built in
 * getUnDoubleClickListener reads the signed-in identity and passes its user type plus a fixed
 * module code to SkipActivityUtil.startModule.
 */
package garneRio.EduYunClient.ui.lele;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.SkipActivityUtil;

public class LeleActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lele);
        initView();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getString(R.string.home_studyonline));
    }

    /**
     * All five buttons share one listener instance, so what each button does is decided in the
     * switch inside onUnDoubleClick, keyed on the view id.
     */
    private void initView() {
        findViewById(R.id.button_recentreducation).setOnClickListener(mUnDoubleClickListener);//最近教育
        findViewById(R.id.button_article).setOnClickListener(mUnDoubleClickListener);//乐乐作文
        findViewById(R.id.button_idiom).setOnClickListener(mUnDoubleClickListener);//乐乐成语
        findViewById(R.id.button_dictionary).setOnClickListener(mUnDoubleClickListener);//词语千千问
        findViewById(R.id.button_practise).setOnClickListener(mUnDoubleClickListener);//科知练习
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onUnDoubleClick(View v) {
                // The identity is fetched again on every tap rather than cached, so the user type
                // sent is whatever BaseData holds at click time.
                IdentityBean identityBean = BaseData.getInstance(LeleActivity.this).getIdentity();
                // Each case maps a button id to a numeric module code handed to startModule; an id
                // not listed matches no case and nothing opens.
                switch (v.getId()){
                    case R.id.button_recentreducation://最近教育
                        SkipActivityUtil.startModule(LeleActivity.this, identityBean.user_type, 12);
                        break;
                    case R.id.button_article://乐乐作文
                        SkipActivityUtil.startModule(LeleActivity.this, identityBean.user_type, 20);
                        break;
                    case R.id.button_idiom://乐乐成语
                        SkipActivityUtil.startModule(LeleActivity.this, identityBean.user_type, 21);
                        break;
                    case R.id.button_dictionary://词语千千问
                        SkipActivityUtil.startModule(LeleActivity.this, identityBean.user_type, 22);
                        break;
                    case R.id.button_practise://科知练习
                        SkipActivityUtil.startModule(LeleActivity.this, identityBean.user_type, 9);
                        break;
                }
            }
        };
    }
}
