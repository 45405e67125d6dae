/*
 * Lists colleges with four filters (area, type, level, attribute) and pull-to-refresh paging.
 * onCreate fills one shared SchoolLibRequest from the user identity. It then sets up the views and
 * starts two requests: getData loads the filter options and their default ids, and getList loads
 * the first page of colleges. Each filter label opens a FloatPopWindow through showPop. Picking an
 * option writes its id into the shared request, resets the paging cursor and reloads page one.
 * Paging uses last_order_id, which is zero for a fresh page and the order_id of the last loaded
 * item for a load-more.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.CollegeListAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolLibFilterEntity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

/**
 * 院校库
 */
public class CollegeLibraryActivity extends BaseTitleActivity {
    /**
     * Filter labels; each one shows the current choice and opens the matching popup when tapped.
     */
    private TextView area_rb, type_rb, level_rb, attribute_rb;
    private RecyclerView college_list;
    private XRefreshView refreshView;
    /**
     * Shown in place of the refresh view when a fresh page comes back empty.
     */
    private TextView college_nodata;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("院校库");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_library);
        BaseData baseData = BaseData.getInstance(this);
        schoolLibRequest.class_id = baseData.getIdentity().class_id;
        schoolLibRequest.school_id = baseData.getIdentity().school_id;
        schoolLibRequest.user_type = baseData.getIdentity().user_type;
        schoolLibRequest.uid = baseData.uid;

        // Views must exist before getList runs, because getList stops refreshView and notifies
        // mAdapter.
        initView();
        getData();
        // Sent right after getData without waiting for its reply, so the first page goes out with
        // the filter ids the request holds at that moment.
        getList(false);
    }

    private CollegeListAdapter mAdapter;
    /**
     * The same instance is handed to CollegeListAdapter, so changing it in place and then calling
     * notifyDataSetChanged updates the list.
     */
    private List<SchoolListResult.SchoolLib> list = new ArrayList<>();
    /**
     * Single request object shared by the list load, the filter load and every popup choice; each
     * filter change updates it in place.
     */
    private SchoolLibRequest schoolLibRequest = new SchoolLibRequest();

    /**
     * Filter options from getData; null until that call succeeds, and showPop reads its name lists
     * from it.
     */
    private SchoolLibFilterEntity entity;

    /**
     * loadMore false replaces the list, and true appends to it; the caller must set last_order_id
     * first.
     */
    private void getList(final boolean loadMore) {
        // The pull indicators are stopped at once rather than in the callback, so they close even
        // when the request never goes out.
        refreshView.stopLoadMore();
        refreshView.stopRefresh();
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        SchoolListResult.getCollegeListData(this, schoolLibRequest, new OnResultListener<SchoolListResult>() {
            @Override
            public void onResult(SchoolListResult result, String msg) {
                if (result != null) {
                    // Only an empty first page swaps in the no-data label; an empty load-more
                    // keeps the current rows on screen.
                    if (ListUtil.isEmpty(result.list) && !loadMore) {
                        refreshView.setVisibility(View.GONE);
                        college_nodata.setVisibility(View.VISIBLE);
                    } else {
                        refreshView.setVisibility(View.VISIBLE);
                        college_nodata.setVisibility(View.GONE);
                        if (!loadMore) {
                            if (!ListUtil.isEmpty(list)) {
                                list.clear();
                            }
                        }
                        list.addAll(result.list);
                    }

                } else {
                    showMessage(msg);
                }
                // Runs on both success and failure, so the adapter always matches the list after a
                // reply.
                mAdapter.notifyDataSetChanged();


            }
        });
    }


    private void initView() {
        college_nodata = findViewById(R.id.college_nodata);
        college_list = findViewById(R.id.edu_school_recy);
        area_rb = findViewById(R.id.area_rb);
        type_rb = findViewById(R.id.type_rb);
        level_rb = findViewById(R.id.education_rb);
        attribute_rb = findViewById(R.id.nature_rb);
        refreshView = findViewById(R.id.edu_rf);
        area_rb.setOnClickListener(mUnDoubleClickListener);
        type_rb.setOnClickListener(mUnDoubleClickListener);
        level_rb.setOnClickListener(mUnDoubleClickListener);
        attribute_rb.setOnClickListener(mUnDoubleClickListener);

        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        refreshView.setNestedScrollView(college_list);

        college_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CollegeListAdapter(this, list);
        college_list.setAdapter(mAdapter);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // A pull-down starts over from cursor 0.
                schoolLibRequest.last_order_id = 0;
                getList(false);
            }

            @Override
            public void onLoadMore() {
                if (!ListUtil.isEmpty(list)) {
                    // The cursor is the order_id of the last loaded row: if that row has order_id
                    // 57, the next request carries last_order_id 57. With an empty list the
                    // previous cursor is left as it is.
                    schoolLibRequest.last_order_id = list.get(list.size() - 1).order_id;
                }
                getList(true);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });

    }

    /**
     * Loads the filter options and copies their default ids into the shared request, so later list
     * loads are filtered by them.
     */
    private void getData() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        SchoolLibFilterEntity.getSchoolList(this, schoolLibRequest, new OnResultListener<SchoolLibFilterEntity>() {
            @Override
            public void onResult(SchoolLibFilterEntity result, String msg) {
                if (result != null) {
                    schoolLibRequest.type_id = result.type_id;
                    schoolLibRequest.area_id = result.area_id;
                    schoolLibRequest.attribute_id = result.attribute_id;
                    schoolLibRequest.level_id = result.level_id;
                    entity = result;
                } else {
                    showMessage(msg);
                }
            }
        });


    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.area_rb:
                        showPop(0);
                        break;
                    case R.id.type_rb:
                        showPop(1);
                        break;
                    case R.id.education_rb:
                        showPop(2);
                        break;
                    case R.id.nature_rb:
                        showPop(3);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each call rebuilds the name lists from entity; if entity is still null the popup opens with
     * an empty list.
     */
    private void showPop(final int index) {
        final List<String> type = new ArrayList<>();
        final List<String> area = new ArrayList<>();
        final List<String> college = new ArrayList<>();
        final List<String> education = new ArrayList<>();
        // The lists named college and education hold the level names and the attribute names, and
        // they feed cases 2 and 3.
        if (entity != null) {
            for (SDEnum sde :
                    entity.area) {
                area.add(sde.name);
            }
            for (SDEnum sde :
                    entity.type) {
                type.add(sde.name);
            }
            for (SDEnum sde :
                    entity.level) {
                college.add(sde.name);
            }
            for (SDEnum sde :
                    entity.attribute) {
                education.add(sde.name);
            }
        }
        switch (index) {
            case 0:
                // The popup receives the label's current text as the selected value and a title
                // for the window.
                final FloatPopWindow floatPopWindow = new FloatPopWindow(this, area, (String) area_rb.getText(), "选择地区");
                floatPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String result) {

                        // The chosen name is matched back to its SDEnum by exact name; only a
                        // match sets area_id, resets the cursor and reloads page one.
                        for (SDEnum sde :
                                entity.area) {
                            if (sde.name.equals(result)) {
                                schoolLibRequest.area_id = (int) sde.id;
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        // The label takes the chosen text and the highlight colour even when no
                        // SDEnum matched it.
                        area_rb.setText(result);
                        area_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        area_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        floatPopWindow.dismiss();
                    }
                });
                floatPopWindow.showAsDropDown(getTitleBar());

                break;

            case 1:
                // Same flow as the area case, but it writes type_id.
                final FloatPopWindow typePopWindow = new FloatPopWindow(this, type, (String) type_rb.getText(), "选择类型");
                typePopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String result) {

                        for (SDEnum sde :
                                entity.type) {
                            if (sde.name.equals(result)) {
                                schoolLibRequest.type_id = (int) sde.id;
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        type_rb.setText(result);
                        type_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        type_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        typePopWindow.dismiss();
                    }
                });
                typePopWindow.showAsDropDown(getTitleBar());
                break;

            case 2:
                // Same flow, but it fills the popup from the level names and writes level_id.
                final FloatPopWindow collegePopWindow = new FloatPopWindow(this, college, (String) level_rb.getText(), "选择学历层次");
                collegePopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String result) {
                        for (SDEnum sde :
                                entity.level) {
                            if (sde.name.equals(result)) {
                                schoolLibRequest.level_id = (int) sde.id;
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        level_rb.setText(result);
                        level_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        level_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        collegePopWindow.dismiss();
                    }
                });
                collegePopWindow.showAsDropDown(getTitleBar());
                break;

            case 3:
                // Same flow, but it fills the popup from the attribute names and writes
                // attribute_id.
                final FloatPopWindow educationPopWindow = new FloatPopWindow(this, education, (String) attribute_rb.getText(), "选择校院性质");
                educationPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String result) {

                        for (SDEnum sde :
                                entity.attribute) {
                            if (sde.name.equals(result)) {
                                schoolLibRequest.attribute_id = (int) sde.id;
                                // The paging cursor is reset for every attribute choice here.
                                schoolLibRequest.last_order_id = 0;
                                getList(false);
                                break;
                            }
                        }
                        attribute_rb.setText(result);
                        attribute_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        attribute_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        educationPopWindow.dismiss();
                    }
                });
                educationPopWindow.showAsDropDown(getTitleBar());
                break;
            default:
                break;
        }
    }
}
