package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentItemsBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment.SchoolActivityParentsFragment;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.fragment.SchoolActivityTeacherFragment;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 活动统计详情：发布者查看老师、家长的阅读情况并提醒（21/9 查看统计，21/10 提醒，message_type_id 8）。
 * 由 SchoolActivitiesDetailsActivity 打开，"IntentData" 为 MessageStatisticsIntentData。
 */
public class SchoolActivitiesStatisticsActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Page size of the statistics request; SchoolActivitiesParentDetailsActivity pages its class
     * list with the same value.
     */
    public static int SIZE = 20;
    /**
     * Sent as message_type_id with every 21/10 reminder, because this screen only serves activity
     * messages.
     */
    private static final int MESSAGE_TYPE_ACTIVITY = 8;// 活动

    private MessageStatisticsIntentData mMsg;
    private XRefreshView mRefresh;
    private RadioGroup tapLayout;
    private FrameLayout mContainer;//老师、家长页的容器
    private TextView activity_statistics_sum, activity_statistics_see, activity_statistics_notsee;

    // The fragments get these very lists as arguments, so they are refilled in place and the
    // fragments only need a notify.
    private final ArrayList<StatisticsSingleNameBean> teacherInfoList = new ArrayList<>();//老师列表
    private final ArrayList<StatisticsParentBean> parentInfoList = new ArrayList<>();//家长列表（按年级）
    private final ArrayList<StatisticsSingleNameBean> parentJustNameInfoList = new ArrayList<>();//家长列表（不按年级）
    private SchoolActivityTeacherFragment teacherFragment;
    private SchoolActivityParentsFragment parentsFragment;
    /**
     * Paired with the null check in updateFragments, this makes the first successful answer always
     * build the parents fragment.
     */
    private int parentsFragmentType = -1;//当前家长页的显示方式，-1 为尚未创建

    private int totalCount, readedCount, notReadedCount;//老师
    private int g_totalCount, g_readedCount, g_notReadedCount;//家长
    /**
     * Any value other than 0 takes the plain-list branches, both when parsing and when reminding.
     */
    private int ParentsInfoType;//0=按年级显示，1=不按年级显示

    @Override
    public void initTitle() {
        setTitleMiddle("统计详情");
        setDefaultBack();
        setTitleRight("全部提醒");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra is replaced by a fresh object, so later reads of mMsg fields need no
        // null check.
        mMsg = (MessageStatisticsIntentData) getIntent().getSerializableExtra("IntentData");
        if (mMsg == null) {
            mMsg = new MessageStatisticsIntentData();
        }
        setContentView(R.layout.activity_school_activities_statistics);
        initView();
        // The teacher fragment exists from here on, so updateFragments can notify it without a
        // null check.
        teacherFragment = SchoolActivityTeacherFragment.newInstance(teacherInfoList);
        getSupportFragmentManager().beginTransaction()
                .add(mContainer.getId(), teacherFragment)
                .commitAllowingStateLoss();
        showLoad();
        getStatisticsInfo();
    }

    private void initView() {
        activity_statistics_sum = findViewById(R.id.activity_statistics_sum);
        activity_statistics_see = findViewById(R.id.activity_statistics_see);
        activity_statistics_notsee = findViewById(R.id.activity_statistics_notsee);
        mContainer = findViewById(R.id.activity_statistics_container);
        RadioButton teacherTab = findViewById(R.id.activity_statistics_teacher_ck);
        RadioButton parentTab = findViewById(R.id.activity_statistics_parent_ck);
        teacherTab.setText("老师");
        parentTab.setText("家长");
        tapLayout = findViewById(R.id.activity_statistics_tab);
        // The tab is checked before the listener is set, so this first check does not run showTab.
        tapLayout.check(R.id.activity_statistics_teacher_ck);
        tapLayout.setOnCheckedChangeListener(this);
        mRefresh = findViewById(R.id.activity_statistics_refresh);
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the full request, and the callback ends the refresh
                // either way.
                getStatisticsInfo();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showTab();
    }

    private boolean isTeacherTab() {
        // Anything but the parent button counts as the teacher tab, including no selection (-1).
        return tapLayout.getCheckedRadioButtonId() != R.id.activity_statistics_parent_ck;
    }

    /**
     * Shows the fragment of the checked tab; the parents fragment exists only after the first
     * answer, because its layout depends on view_type.
     */
    private void showTab() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean teacher = isTeacherTab();
        if (teacherFragment != null) {
            showOrHide(transaction, teacherFragment, teacher);
        }
        // The parents fragment stays null until the first successful answer, so until then the
        // parents tab shows an empty container.
        if (parentsFragment != null) {
            showOrHide(transaction, parentsFragment, !teacher);
        }
        // commit() would throw IllegalStateException if this ran after onSaveInstanceState, which
        // can happen when it is reached from a late network callback.
        transaction.commitAllowingStateLoss();
        updateNumber();
        checkRight();
    }

    private void showOrHide(FragmentTransaction transaction, Fragment fragment, boolean show) {
        if (show) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
    }

    /**
     * 查看统计 21/9
     */
    private void getStatisticsInfo() {
        // Without a network, the loading dialog and the pull header must still be closed, or they
        // would keep spinning.
        if (!Utility.isNetworkAvailable(this)) {
            dismissLoad();
            mRefresh.stopRefresh();
            showMessage("网络异常");
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("mes_send_id", mMsg.mes_send_id);
            // This always requests the first page (index 1, SIZE rows) with class_id 0. A refresh
            // repeats the same page rather than loading more.
            object.put("index", 1);
            object.put("size", SIZE);
            object.put("class_id", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHostInterface.startTcp(this, 21, 9, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult tcpResult) {
                // Both indicators stop before the result is checked, so a failed request also ends
                // them. On failure the old lists are kept.
                mRefresh.stopRefresh();
                dismissLoad();
                String content = tcpResult.getContent();
                if (!tcpResult.isSuccessed()) {
                    showMessage(content);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(content);
                    // optInt gives 0 for a missing counter, so an absent field shows as 0.
                    totalCount = json.optInt("count");
                    readedCount = json.optInt("read");
                    notReadedCount = json.optInt("noread");
                    g_totalCount = json.optInt("g_count");
                    g_readedCount = json.optInt("g_read");
                    g_notReadedCount = json.optInt("g_noread");

                    // The lists are cleared and refilled in place because the fragments keep these
                    // same instances.
                    teacherInfoList.clear();
                    JSONArray persons = json.optJSONArray("person_list");
                    if (persons != null) {
                        for (int i = 0; i < persons.length(); i++) {
                            teacherInfoList.add(parseSingleName(persons.getJSONObject(i)));
                        }
                    }

                    // Only the list for this view_type is refilled. The other list keeps whatever
                    // an earlier answer put in it.
                    ParentsInfoType = json.optInt("view_type");
                    if (ParentsInfoType == 0) {
                        parentInfoList.clear();
                        JSONArray grades = json.optJSONArray("grade_class_list");
                        if (grades != null) {
                            for (int i = 0; i < grades.length(); i++) {
                                JSONObject grade = grades.getJSONObject(i);
                                StatisticsParentBean parentBean = new StatisticsParentBean();
                                parentBean.setGrade_id(grade.optInt("grade_id"));
                                parentBean.setGrade_name(grade.optString("grade_name"));
                                ArrayList<StatisticsParentItemsBean> items = new ArrayList<>();
                                JSONArray classes = grade.optJSONArray("list");
                                if (classes != null) {
                                    for (int j = 0; j < classes.length(); j++) {
                                        JSONObject item = classes.getJSONObject(j);
                                        StatisticsParentItemsBean itemsBean = new StatisticsParentItemsBean();
                                        itemsBean.setGrade_id(item.optInt("grade_id"));
                                        itemsBean.setGrade_name(item.optString("grade_name"));
                                        itemsBean.setClass_id(item.optInt("class_id"));
                                        itemsBean.setClass_name(item.optString("class_name"));
                                        itemsBean.setCou(item.optInt("cou"));
                                        itemsBean.setMessage_type_id(item.optInt("message_type_id"));
                                        itemsBean.setRemark(item.optString("remark"));
                                        items.add(itemsBean);
                                    }
                                }
                                parentBean.setList(items);
                                parentInfoList.add(parentBean);
                            }
                        }
                    } else {
                        parentJustNameInfoList.clear();
                        JSONArray parents = json.optJSONArray("genearch_list");
                        if (parents != null) {
                            for (int i = 0; i < parents.length(); i++) {
                                parentJustNameInfoList.add(parseSingleName(parents.getJSONObject(i)));
                            }
                        }
                    }
                    updateFragments();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private StatisticsSingleNameBean parseSingleName(JSONObject object) {
        StatisticsSingleNameBean info = new StatisticsSingleNameBean();
        info.setReal_name(object.optString("real_name"));
        info.setGet_type(object.optInt("get_type"));
        // uid_get and uid_child are read as long, while the message ids are read as int.
        info.setUid_get(object.optLong("uid_get"));
        info.setUid_child(object.optLong("uid_child"));
        info.setClass_ids(object.optString("class_ids"));
        info.setSchool_id(object.optInt("school_id"));
        info.setMes_send_id(object.optInt("mes_send_id"));
        info.setMes_get_id(object.optInt("mes_get_id"));
        info.setMessage_type_id(object.optInt("message_type_id"));
        info.setStatus(object.optInt("status"));
        info.setChild_real_name(object.optString("child_real_name"));
        info.setCou(object.optInt("cou"));
        return info;
    }

    /**
     * Refreshes the teacher list and the parents list; the parents fragment is (re)built when it
     * does not exist yet or the server switched between grade and plain view.
     */
    private void updateFragments() {
        teacherFragment.notifyAdapterTeacher();
        // The fragment is rebuilt when it does not exist yet or when view_type changed. The old
        // fragment is removed because it is bound to the other list and layout.
        if (parentsFragment == null || parentsFragmentType != ParentsInfoType) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (parentsFragment != null) {
                transaction.remove(parentsFragment);
            }
            parentsFragment = SchoolActivityParentsFragment.newInstance(
                    ParentsInfoType == 0 ? parentInfoList : parentJustNameInfoList, ParentsInfoType, mMsg);
            parentsFragmentType = ParentsInfoType;
            transaction.add(mContainer.getId(), parentsFragment);
            transaction.commitAllowingStateLoss();
        } else if (ParentsInfoType == 0) {
            parentsFragment.notifyAdapterParent();
        } else {
            // In the plain view the parents list is refreshed through notifyAdapterTeacher, the
            // same call used for the single-name teacher list.
            parentsFragment.notifyAdapterTeacher();
        }
        // A newly added parents fragment is visible until showTab hides it on the teacher tab.
        // showTab also refreshes the counters and the reminder button.
        showTab();
    }

    private void updateNumber() {
        if (isTeacherTab()) {
            // The teacher tab shows count/read/noread, and the parents tab shows the g_ counters.
            activity_statistics_sum.setText(String.valueOf(totalCount));
            activity_statistics_see.setText(String.valueOf(readedCount));
            activity_statistics_notsee.setText(String.valueOf(notReadedCount));
        } else {
            activity_statistics_sum.setText(String.valueOf(g_totalCount));
            activity_statistics_see.setText(String.valueOf(g_readedCount));
            activity_statistics_notsee.setText(String.valueOf(g_notReadedCount));
        }
    }

    /**
     * 全部提醒只在当前标签页有人时可用
     */
    private void checkRight() {
        if (isTeacherTab()) {
            // Reminding everyone is only enabled when the visible tab's list has at least one
            // entry.
            setRightEnabled(teacherInfoList.size() > 0);
        } else if (ParentsInfoType == 0) {
            setRightEnabled(parentInfoList.size() > 0);
        } else {
            setRightEnabled(parentJustNameInfoList.size() > 0);
        }
    }

    /**
     * 全部提醒 21/10：uid 与 uid_child 为 0 表示提醒当前标签下的全部未读者；家长按年级显示时不限班级。
     */
    @Override
    public void onClickRight() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        // user_type is 0 for teachers and 1 for parents.
        int user_type = isTeacherTab() ? 0 : 1;
        // class_id is 0 only for parents in grade view; otherwise mMsg.class_id is sent. For
        // example, the teacher tab with mMsg.class_id 5 sends 5.
        int class_id = (user_type == 1 && ParentsInfoType == 0) ? 0 : mMsg.class_id;
        JSONObject object = new JSONObject();
        try {
            object.put("uid", 0);
            object.put("user_type", user_type);
            object.put("uid_child", 0);
            object.put("class_id", class_id);
            object.put("school_id", mMsg.school_id);
            object.put("mes_send_id", mMsg.mes_send_id);
            object.put("message_type_id", MESSAGE_TYPE_ACTIVITY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        mHostInterface.startTcp(this, 21, 10, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (!result.isSuccessed()) {
                    showMessage(result.getContent());
                    return;
                }
                // res stays 0 when the body is missing or unparsable, which shows the failure
                // message.
                int res = 0;
                try {
                    res = new JSONObject(result.getContent()).optInt("res");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 1 提醒成功，2 已查看或提醒次数达到上限，其它为失败；之后都重新拉取统计
                if (res == 1) {
                    showMessage("提醒成功");
                } else if (res == 2) {
                    showMessage("已经查看或提醒次数达到上限");
                } else {
                    showMessage("提醒失败");
                }
                getStatisticsInfo();
            }
        });
    }
}
