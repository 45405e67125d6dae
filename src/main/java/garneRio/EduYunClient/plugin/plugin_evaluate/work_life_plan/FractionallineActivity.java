/*
 * Shows a school's score-line list, filtered by a province and a subject type that the user picks
 * from pop-up menus. onCreate reads the school id and name from the intent, builds the views, then
 * calls getData with both filter ids at 0. Each response refills three lists that the class
 * shares: score-line rows for the adapter, and the province and type options. Picking an option in
 * showPopWindow stores its id and calls getData again, so every new choice reloads the data from
 * the server.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.FractionallineAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.PointLineRequest;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 院校分数线
 */

public class FractionallineActivity extends BaseTitleActivity {
    /**
     * Read from the "school_id" intent extra, defaulting to 0, and sent as the request id on every
     * load.
     */
    private long school_id = 0;
    private TextView tv_university;
    private FractionallineAdapter mAdapter;
    private String school_name = "";
    /**
     * Both filters start at 0. Each is overwritten only by a matching pop-up choice and then sent
     * with every later request.
     */
    private int province_id = 0, type_id = 0;
    /**
     * This one list instance goes to the adapter's constructor. getData refills it in place rather
     * than replacing it.
     */
    private final List<PointLineResult.PointLine> entityList = new ArrayList<>();
    /**
     * Filled from the last response and read twice by showPopWindow: to build the option names,
     * and to map a chosen name back to its id.
     */
    private final List<SDEnum> province_list = new ArrayList<>();
    private final List<SDEnum> type_list = new ArrayList<>();
    private TextView address_rb, subject_rb;
    /**
     * Kept in a field so the selection callback can dismiss the window it belongs to.
     */
    private FloatPopWindow floatPopWindow;

    @Override
    public void initTitle() {
        setTitleMiddle("院校分数线");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        school_id = getIntent().getLongExtra("school_id", 0);
        // Can be null when the extra is absent.
        school_name = getIntent().getStringExtra("school_name");
        setContentView(R.layout.activity_fractionlline);
        initView();
        // The first load sends province_id and type_id as 0.
        getData();
    }

    private void initView() {
        tv_university = (TextView) findViewById(R.id.tv_university);
        tv_university.setText(school_name);
        RecyclerView rlv_fractionlline_list = (RecyclerView) findViewById(R.id.rlv_fractionlline_list);
        rlv_fractionlline_list.setHasFixedSize(true);
        rlv_fractionlline_list.setLayoutManager(new LinearLayoutManager(this));
        rlv_fractionlline_list.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new FractionallineAdapter(this, entityList);
        rlv_fractionlline_list.setAdapter(mAdapter);

        address_rb = (TextView) findViewById(R.id.address_rb);
        subject_rb = (TextView) findViewById(R.id.subject_rb);

        // Both labels share one listener, whose switch routes the click by view id.
        address_rb.setOnClickListener(mUnDoubleClickListener);
        subject_rb.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The address label opens the province options and the subject label opens the
                // type options. Any other id does nothing.
                switch (v.getId()) {
                    case R.id.address_rb:
                        showPopWindow(true);
                        break;
                    case R.id.subject_rb:
                        showPopWindow(false);
                        break;
                }
            }
        };
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With no network this returns before the loader is shown, so the list keeps whatever it
        // showed before.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        // The filter bar is made visible as soon as a request starts, before any response arrives.
        findViewById(R.id.select_details).setVisibility(View.VISIBLE);
        PointLineRequest pointLineRequest = new PointLineRequest();
        pointLineRequest.id = school_id;
        pointLineRequest.province_id = province_id;
        pointLineRequest.type_id = type_id;
        PointLineResult.getPointLine(this, pointLineRequest, new PointLineResult.onPointLineListener() {
            @Override
            public void onPointLine(PointLineResult result, long error_code, String error_msg) {
                dismissLoad();
                // A null result only dismisses the loader. The lists and labels stay unchanged.
                if (result == null)
                    return;
                // Views and lists are updated only when error_code is non-zero. A zero code leaves
                // them as they were.
                if (error_code != 0) {
                    findViewById(R.id.rlv_fractionlline_list).setVisibility(ListUtil.isEmpty(result.list) ? View.GONE : View.VISIBLE);
                    findViewById(R.id.no_data).setVisibility(ListUtil.isEmpty(result.list) ? View.VISIBLE : View.GONE);
                    // Empty names fall back to the default labels, so on the first load (ids 0)
                    // the labels come from the response or from these defaults.
                    address_rb.setText(TextUtils.isEmpty(result.province_name) ? "地区" : result.province_name);
                    subject_rb.setText(TextUtils.isEmpty(result.type_name) ? "不限" : result.type_name);

                    // Clearing before refilling makes each load replace the old rows and options
                    // rather than append to them.
                    if (!ListUtil.isEmpty(entityList))
                        entityList.clear();
                    if (!ListUtil.isEmpty(province_list))
                        province_list.clear();
                    if (!ListUtil.isEmpty(type_list))
                        type_list.clear();
                    if (result.list != null) {
                        entityList.addAll(result.list);
                        mAdapter.updataList(entityList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showMessage(error_msg);
                    }
                    // The options are rebuilt from each response, so the pop-ups always offer the
                    // latest server lists.
                    if (!ListUtil.isEmpty(result.province))
                        province_list.addAll(result.province);
                    if (!ListUtil.isEmpty(result.type))
                        type_list.addAll(result.type);
                }
            }
        });
    }


    /**
     * 根据isAddress判断显示的弹窗内容
     *
     * @param isAddress true-地址，false-科目
     */
    private void showPopWindow(boolean isAddress) {
        // Both name lists are built on every open, but only the one chosen by isAddress is shown.
        List<String> provinceNames = new ArrayList<>();
        List<String> typeNames = new ArrayList<>();
        if (!ListUtil.isEmpty(province_list)) {
            for (SDEnum sde : province_list) {
                provinceNames.add(sde.name);
            }
        }
        if (!ListUtil.isEmpty(type_list)) {
            for (SDEnum sde : type_list) {
                typeNames.add(sde.name);
            }
        }
        if (isAddress) {
            // The label's current text is passed in as the selected entry, along with the window
            // title.
            floatPopWindow = new FloatPopWindow(this, provinceNames, (String) address_rb.getText(), "选择地区");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String name) {
                    // Matching is by name over the whole list, so if two entries share a name,
                    // each match sets province_id and calls getData. With two such matches, the
                    // second one's id is the one kept.
                    for (SDEnum sde : province_list) {
                        if (sde.name.equals(name)) {
                            province_id = (int) sde.id;
                            address_rb.setText(name);
                            address_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            address_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            getData();
                        }
                    }
                    // The window is dismissed whether or not any name matched.
                    floatPopWindow.dismiss();
                }
            });
        } else {
            floatPopWindow = new FloatPopWindow(this, typeNames, (String) subject_rb.getText(), "选择科目");
            floatPopWindow.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String name) {
                    for (SDEnum sde : type_list) {
                        if (sde.name.equals(name)) {
                            // The id is narrowed from the SDEnum id to int to fit the request
                            // field.
                            type_id = (int) sde.id;
                            subject_rb.setText(name);
                            subject_rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                            subject_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                            getData();
                        }
                    }
                    floatPopWindow.dismiss();
                }
            });
        }
        // The window drops down from the title bar, not from the label that was tapped.
        floatPopWindow.showDownPopupWindow(getTitleBar());
    }
}
