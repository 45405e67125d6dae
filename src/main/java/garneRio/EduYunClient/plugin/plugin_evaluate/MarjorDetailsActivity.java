/*
 * Shows one major's details as three tabs (introduction, schools offering it, employment analysis)
 * backed by a ViewPager. The major and category ids come from the launching Intent, and a detail
 * request returns the h5 and request strings. The pager adapter is built only after that request
 * answers, and it receives the tab count, the request object and both strings. Tab clicks move the
 * pager, and pager swipes update the tabs through XTabLayout's page-change listener.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.androidkun.xtablayout.XTabLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorDetailsPageAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
* 专业详情
*/

public class MarjorDetailsActivity extends BaseTitleActivity {
    private XTabLayout marjor_tablayout;
    private ViewPager marjor_view_pager;
    private MajorDetailResult majorDetailResult;

    private String marjor_name;
    private String h5, request;//H5字段，申请参数

    private MajorRequest majorRequest = new MajorRequest();

    /**
     * A sentinel that matches none of the three tab positions (0 to 2), so the first tab selection
     * always moves the pager.
     */
    private int isChecked = 9;//初始值不等于任何标签位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so marjor_name and majorRequest are already filled when the
        // base class's onCreate executes.
        getIntentData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marjor_details);
        initView();
        getMajorDetailData();
    }
    private void initView() {
        marjor_tablayout = (XTabLayout) findViewById(R.id.marjor_tablayout);
        marjor_tablayout.setXTabDividerWidthWidthText(true);
        marjor_tablayout.addTab(marjor_tablayout.newTab().setText("专业介绍"));
        marjor_tablayout.addTab(marjor_tablayout.newTab().setText("开设院校"));
        marjor_tablayout.addTab(marjor_tablayout.newTab().setText("就业解析"));
        marjor_view_pager = (ViewPager) findViewById(R.id.marjor_view_pager);

        marjor_tablayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab xTab) {
                // Skips moving the pager when the tab is already current. This avoids a second
                // setCurrentItem when a swipe selects the tab through the page-change listener.
                if(isChecked != xTab.getPosition()){
                    marjor_view_pager.setCurrentItem(xTab.getPosition());
                    isChecked = xTab.getPosition();
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void initTitle() {
        setTitleMiddle(marjor_name);
        setDefaultBack();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        marjor_name = intent.getStringExtra("marjor_name");
        // Missing extras default to 0, so a launch without ids requests major 0 with no category
        // filter.
        majorRequest.major_id = intent.getIntExtra("marjor_id", 0);

        majorRequest.major_p_id = intent.getIntExtra("major_p_id", 0);
        majorRequest.major_s_id = intent.getIntExtra("major_s_id", 0);
        majorRequest.school_lib_id = 0;


    }

    private void setAdapter() {
        // The fragment count is taken from the tab layout (3 here), so adding a tab changes the
        // number of pages.
        marjor_view_pager.setAdapter(new MajorDetailsPageAdapter(getSupportFragmentManager(), marjor_tablayout.getTabCount(), majorRequest, h5, request));
        marjor_view_pager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(marjor_tablayout));

    }


//获取专业详情
    private void getMajorDetailData(){
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        MajorDetailResult.getMajorDetailResult(this, majorRequest, new OnResultListener<MajorDetailResult>() {
            @Override
            public void onResult(MajorDetailResult result, String error) {
                dismissLoad();
                if(result != null){
                    majorDetailResult = result;
                    h5 = result.h5;
                    request = result.request;

                }

                // Runs even when result is null, so the pager is still built, with h5 and request
                // left null.
                setAdapter();

            }
        });
    }
}
