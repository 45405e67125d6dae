/*
 * Shows a tabbed news screen with one page per label, using a ViewPager linked to an XTabLayout.
 * onCreate first fills labelBeans from the shared-preferences cache for the current moduleId, then
 * builds the pager, then requests fresh labels through TcpClient. The callback replaces labelBeans
 * and the cache only when the new list differs, then calls resetLabels. The inner adapter reads
 * labelBeans directly, so the list must be changed before notifyDataSetChanged runs. The same
 * response also sets publishUrl and decides whether the right title button is shown; onClickRight
 * opens that asset page in WebViewActivity.
 */
package garneRio.EduYunClient.ui.edunews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.edunews.beans.EduNewsLabelBean;
import garneRio.EduYunClient.ui.edunews.fragment.NewsFragment;
import garneRio.EduYunClient.ui.edunews.utils.EduNewsUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class EduNewsActivity extends BaseTitleActivity {
    /**
     * Used with String.valueOf(moduleId) as the key, so each module keeps its own cached label
     * list.
     */
    private static final String LABEL_BEAN_SP = "edu_news_label_bean_sp";
    /**
     * Shared with the pager adapter and only cleared and refilled in place, never reassigned, so
     * the adapter always reads the current labels.
     */
    private final List<EduNewsLabelBean> labelBeans = new ArrayList<>();
    private int moduleId;
    private ViewPager mainPager;
    private EduNewsFragmentPagerAdapter mPagerAdapter;
    private XTabLayout mTablayout;
    private String publishUrl = "";
    /**
     * Tab index asked for by the caller; a tab is selected with it only when it lies within the
     * label list.
     */
    private int intentTypeOrder;

    /**
     * Uses module id 15, the same default onCreate falls back to when the extra is missing.
     */
    public static void goEduNewsActivity(Activity activity, int typeOrder) {
        goEduNewsActivity(activity, 15, typeOrder);
    }

    public static void goEduNewsActivity(Activity activity, int moduleId, int orderId) {
        Intent intent = new Intent(activity, EduNewsActivity.class);
        // The module id goes under the key IntentData and the tab index under typeOrder; onCreate
        // reads back the same keys.
        intent.putExtra("IntentData", moduleId);
        intent.putExtra("typeOrder", orderId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edu_news);
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("IntentData", 15);
        intentTypeOrder = intent.getIntExtra("typeOrder", 0);
        //读取sp中的label列表缓存
        ArrayList<EduNewsLabelBean> spLabels = (ArrayList<EduNewsLabelBean>) FrameSharePreferenceUtil.getObjectSpParams(this, LABEL_BEAN_SP, String.valueOf(moduleId));
        // Cached labels let the tabs appear before the network answer arrives; a missing or empty
        // cache leaves labelBeans empty.
        if (spLabels != null && spLabels.size() > 0) {
            labelBeans.addAll(spLabels);
        }
        // Must run after the cache is loaded, because initView sets the offscreen page limit from
        // labelBeans.size().
        initView();//初始化layout
        int listSize = labelBeans.size();
        // With no cached labels the loading indicator stays up until the request callback calls
        // dismissLoad.
        if (listSize == 0) {
            showLoad();//显示等待条
        } else {
            if (listSize <= 1) {
                mTablayout.setVisibility(View.GONE);
            } else {
                mTablayout.setVisibility(View.VISIBLE);
            }
            // Example: typeOrder 2 with 3 cached labels selects the third tab; typeOrder 5 leaves
            // the pager's default selection.
            if (intentTypeOrder >= 0 && intentTypeOrder < labelBeans.size()) {//选择默认选项卡
                mTablayout.getTabAt(intentTypeOrder).select();
            }
        }
        // Runs even when a cache exists, so cached labels are always refreshed from the server.
        getNewsLabelRequest();//加载label列表
        // Module 53 gets a fixed title instead of the string resource.
        if (moduleId != 53) {
            setTitleMiddle(getString(R.string.edunews_title));
        } else {
            setTitleMiddle("党建");
        }
    }

    @Override
    protected void onDestroy() {
        //释放共享的RecyclerView缓存池
        NewsFragment.recyclerPool = null;
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Builds the web page request: the publish page from the asset folder plus one right-side
        // operation titled 预览 whose rightUrl is the string viewMes().
        final ActivityWebIntentData framData = new ActivityWebIntentData();
        framData.title = "发布";
        String publishUrl = "file:///android_asset" + this.publishUrl;
        framData.url = publishUrl;
        RightOper roEyeBack = new RightOper();
        roEyeBack.rightOperType = 2;
        roEyeBack.rightTitle = "预览";
        roEyeBack.nextTitle = roEyeBack.rightTitle;
        roEyeBack.rightUrl = "viewMes()";
        roEyeBack.titleType = 0;
        roEyeBack.disable = false;
        framData.rights.add(roEyeBack);
        WebViewActivity.webActivity(this, framData);
    }

    private void initView() {
        //初始化控件
        mTablayout = findViewById(R.id.eduNewsAct_tab);
        mainPager = findViewById(R.id.eduNewsAct_mainPager);
        mPagerAdapter = new EduNewsFragmentPagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(mPagerAdapter);
        //关联tablayout和mainPager
        mTablayout.setupWithViewPager(mainPager);
        int labelSize = labelBeans.size();
        // Skipped for an empty list; resetLabels sets the limit once a changed label list arrives.
        if (labelSize > 0) {
            //设置缓存的页面数量
            mainPager.setOffscreenPageLimit(labelSize);
        }
    }

    /**
     * isIntentPosition is true on a first load with no cached labels, so the caller's tab is used;
     * otherwise the page on screen is kept. An out-of-range index, such as 4 with 3 labels, falls
     * back to 0.
     */
    private void resetLabels(boolean isIntentPosition) {//重新设置lables
        int currentSel = 0;
        if (isIntentPosition) {
            currentSel = intentTypeOrder;
        } else {
            // Read before notifyDataSetChanged so it reflects the page shown before the refresh.
            currentSel = mainPager.getCurrentItem();
        }
        int size = labelBeans.size();
        //标记pagerAdapter数据刷新
        mPagerAdapter.notifyDataSetChanged();
        //设置缓存页面数量数量
        mainPager.setOffscreenPageLimit(size);
        if (size <= 1) {//只有一个选项卡,则隐藏选项卡部分
            mTablayout.setVisibility(View.GONE);
        } else {
            mTablayout.setVisibility(View.VISIBLE);
        }
        //设置选中项
        if (currentSel < 0 || currentSel >= mPagerAdapter.getCount()) {
            currentSel = 0;
        }
        // Selection is skipped when there are no tabs to select.
        if (size > 0) {
            //选择默认的选项
            mTablayout.getTabAt(currentSel).select();
        }
    }

    /**
     * Sends uid and the converted module id; the listener calls dismissLoad first so the loading
     * indicator goes away on both success and failure.
     */
    private void getNewsLabelRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("module_id", EduNewsUtils.getTransformModuleId(moduleId));//转换为请求用的模块id
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        new TcpClient(this, 21, 6, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    String strContent = result.getContent();
                    try {
                        JSONObject jObject = new JSONObject(strContent);
                        // Keeps the previous publishUrl when the key is missing or null.
                        if (!jObject.isNull("publish_request")) {
                            publishUrl = jObject.optString("publish_request");
                        }
                        // getJSONArray throws when list is missing, which jumps to the catch and
                        // skips both the label update and the publish button handling.
                        JSONArray listArr = jObject.getJSONArray("list");
                        ArrayList<EduNewsLabelBean> tempLabelList = new ArrayList<>();
                        int labelLengh = listArr.length();
                        for (int i = 0; i < labelLengh; i++) {
                            JSONObject lObj = listArr.getJSONObject(i);
                            tempLabelList.add(new EduNewsLabelBean(lObj));
                        }
                        //只有在元素改变或者无数据的情况才更新
                        if (!EduNewsLabelBean.isListEquals(tempLabelList, labelBeans)) {
                            //更新sp中的列表缓存
                            FrameSharePreferenceUtil.saveObjectToSp(EduNewsActivity.this, LABEL_BEAN_SP, String.valueOf(moduleId), tempLabelList);
                            // Computed before the clear: an empty list means nothing was cached,
                            // so the caller's tab should be selected.
                            boolean isIntentPosition = labelBeans.size() == 0 ? true : false;
                            labelBeans.clear();
                            labelBeans.addAll(tempLabelList);
                            //重置选项卡数据
                            resetLabels(isIntentPosition);
                        }
                        // optInt yields 0 when can_publish is missing, which removes the right
                        // button.
                        int canPublish = jObject.optInt("can_publish");
                        if (canPublish == 1) {
                            //需要用户点击添加按钮后打开添加新闻界面
                            setTitleRight(getString(R.string.edunews_publish));
                        } else {
                            //隐藏添加新闻按钮
                            removeRight();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // On failure the content is shown as the message, and the labels and cache
                    // stay as they were.
                    showMessage(result.getContent());//新闻消息获取错误
                }
            }
        }).start();
    }

    /**
     * Returning POSITION_NONE from getItemPosition makes every notifyDataSetChanged recreate all
     * pages, so a changed label list gets fresh NewsFragments.
     */
    private class EduNewsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        EduNewsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            //创建碎片
            return NewsFragment.newInstance(labelBeans.get(position), moduleId);
        }

        @Override
        public int getCount() {
            return labelBeans.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // May be null when the label JSON had no name.
            return labelBeans.get(position).name;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
