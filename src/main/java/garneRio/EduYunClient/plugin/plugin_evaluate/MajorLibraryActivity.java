/*
 * Shows a paged list of recommended majors that can be narrowed by a major category and an
 * education level. Startup builds an empty adapter, then fetches the filter options; that response
 * sets the tab labels, enables the tab clicks and triggers the first list request. All requests
 * share the mutable requestData, which holds the level and major ids plus the last_order_id paging
 * cursor. Each popup writes its choice into requestData, resets the cursor to 0 and reloads the
 * list, while updateLeft and updateRight restore the tab arrows once a popup closes.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorLibraryAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorTypeFloatPopWindow;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibFilterResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibRequestData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackData;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackLevel;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.FloatDoublePopupWindow;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
* 评测推荐专业库
* */
public class MajorLibraryActivity extends BaseTitleActivity {
    private RadioButton mainTab1TV, mainTab2TV;
    /**
     * Set once a major is picked from the major popup; updateLeft uses it to choose the orange or
     * black style. Nothing in this class resets it to false.
     */
    private boolean isCheacked = false;
    private FloatDoublePopupWindow popupWindow;
    private MajorTypeFloatPopWindow typePopWindow;
    private RecyclerView rv_morjor;
    private RelativeLayout rl_all;
    private MajorLibraryAdapter MLAadapter;
    private String defaultstr;
    private XRefreshView xf_major;
    private TextView major_nodata;


    /**
     * Shared request state read by both the filter request and the list request. A last_order_id
     * of 0 means the first page; otherwise it is the order_id of the last row already loaded.
     */
    private MajorLibRequestData requestData = new MajorLibRequestData();
    //专业列表数据
    private List<MajorLibResult.MajorLib> list_MajorLib = new ArrayList<>();
    //左边专业数据源
    private List<MajorLibFilterResult.MajorEnum> list_major = new ArrayList<>();
    //右边学历层次
    private List<SDEnum> list_level = new ArrayList<>();

    /**
     * Level-tab counterpart of isCheacked, read by updateRight.
     */
    private boolean isCheack = false;


    @Override

    public void initTitle() {
        setTitleMiddle("专业库");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_library);
        findView();
        // Installs an adapter on the still-empty list so the RecyclerView has one before any data
        // arrives.
        updateMajorList();
        // Passing true makes the first list response append rather than clear; the list is empty
        // at this point, so both paths give the same result.
        getMajorLibFilterData(true);
    }

    private void findView() {
        mainTab1TV = (RadioButton) findViewById(R.id.marjor_rb);
        mainTab2TV = (RadioButton) findViewById(R.id.type_rb);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rv_morjor = (RecyclerView) findViewById(R.id.rv_morjor);
        xf_major = (XRefreshView) findViewById(R.id.xf_major);
        major_nodata = (TextView) findViewById(R.id.major_nodata);

        xf_major.setPullLoadEnable(true);
        xf_major.setPullRefreshEnable(true);
        xf_major.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xf_major.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xf_major.setNestedScrollView(rv_morjor);

        xf_major.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh rewinds the cursor. Passing false then clears the list, and the
                // zero cursor makes the response rebuild the adapter.
                requestData.last_order_id = 0;
                getMajorLibData(false);

            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the cursor from the previous page and appends.
                getMajorLibData(true);

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    //请求上面左右数据
    private void getMajorLibFilterData(final boolean majorRe) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        MajorLibFilterResult.getMajorLibResult(this, requestData, new OnResultListener<MajorLibFilterResult>() {
            @Override
            public void onResult(MajorLibFilterResult result, String errormsg) {
                dismissLoad();
                if (result != null) {
                    if (result.major != null) {
                        if (list_major.size() != 0) {
                            list_major.clear();
                        }
                        list_major.addAll(result.major);
                    }
                    if (result.level != null) {
                        if (list_level.size() != 0) {
                            list_level.clear();
                        }
                        list_level.addAll(result.level);
                    }
                    // The response's ids overwrite requestData, so after a level change the server
                    // decides which level and major ids are current.
                    requestData.level_id = result.level_id;
                    requestData.major_p_id = result.major_p_id;
                    requestData.major_s_id = result.major_s_id;

                    mainTab1TV.setText("专业");



                    mainTab2TV.setText(result.level_name);
                    mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
                    mainTab1TV.setTextColor(getResources().getColor(R.color.color_black_333333));
                    mainTab1TV.setOnClickListener(mUnDoubleClickListener);
                    mainTab2TV.setOnClickListener(mUnDoubleClickListener);
                    // The list request runs only after the filter ids are in requestData, so the
                    // first page always uses them.
                    getMajorLibData(majorRe);
                }
            }
        });

    }
    //请求专业列表数据
    private void getMajorLibData(final boolean refresh) {
        xf_major.stopLoadMore();
        xf_major.stopRefresh();
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        MajorLibResult.getMajorLibResult(this, requestData, new OnResultListener<MajorLibResult>() {
            @Override
            public void onResult(MajorLibResult result, String errormsg) {
                dismissLoad();
                if (!(result == null)) {
                    int count = result.list == null ? 0 : result.list.size();
                    xf_major.loadCompleted(count < 10);//不足10条表示没有下一页
                    // The empty view is shown only when there is no data at all. If the response
                    // is empty but rows are still loaded, the else branch runs: a replace request
                    // then clears them and leaves an empty list visible.
                    if (count == 0 && list_MajorLib.size() == 0 ) {
                        xf_major.setVisibility(View.GONE);
                        major_nodata.setVisibility(View.VISIBLE);
                    } else {
                        xf_major.setVisibility(View.VISIBLE);
                        major_nodata.setVisibility(View.GONE);
                        if (!refresh&&!ListUtil.isEmpty(list_MajorLib)) {
                            list_MajorLib.clear();
                        }
                        //内容增加之前列表长度
                        int pre_size = list_MajorLib.size();

                        if (result.list != null) {
                            list_MajorLib.addAll(result.list);
                        }
                        // Appending to an existing list uses notifyItemRangeInserted from the old
                        // length. For example, with 10 old rows and 10 new ones, the insert starts
                        // at 10.
                        if(pre_size > 0){
                            MLAadapter.notifyItemRangeInserted(pre_size,count);
                        }
                        //第一页专业列表更新
                        if (requestData.last_order_id == 0) {
                            updateMajorList();
                        }
                        if (!list_MajorLib.isEmpty()) {
                            // Moves the cursor to the last loaded row, so the next load-more
                            // continues after it. An empty list leaves the cursor unchanged.
                            requestData.last_order_id = list_MajorLib.get(list_MajorLib.size() - 1).order_id;
                        }


                    }
                } else {
                    showMessage(errormsg);
                }
            }
        });
    }

    //更新专业列表
    private void updateMajorList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(MajorLibraryActivity.this);
        rv_morjor.setLayoutManager(layoutManager);
        MLAadapter = new MajorLibraryAdapter(MajorLibraryActivity.this, list_MajorLib, requestData.major_p_id, requestData.major_s_id);
        rv_morjor.setAdapter(MLAadapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                int id = view.getId();
                if (id == R.id.marjor_rb) {
                    tab1OnClick();
                } else if (id == R.id.type_rb) {
                    tab2OnClick();
                }

            }
        };
    }

    /**
     * Popup selection remembered between openings. Selectleft and selectId2 are passed back into
     * the next major popup so it reopens on the previous choice, and a level change resets them to
     * 0.
     */
    private int Selectleft;
    private long selectId1, selectId2;

    /**
     * Opens a new level popup on each click, marking the current level with defaultstr, which is
     * null until a level is picked. When the popup closes, updateRight restores the arrow.
     */
    private void tab2OnClick() {
        mainTab2TV.setChecked(true);
        mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mainTab2TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        typePopWindow = new MajorTypeFloatPopWindow(this, list_level, defaultstr, "选择学历层次");
        typePopWindow.showDownPopupWindow(getTitleBar());
        typePopWindow.setAnimationStyle(-1);
        typePopWindow.setCallBackLevel(new CallbackLevel() {
            @Override
            public void callbackLevel(String level_name, int level_id) {
                mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                mainTab2TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mainTab2TV.setText(level_name);
                defaultstr = level_name;
                isCheack = true;
                // Choosing the level that is already active only updates the label. A different
                // level clears the major filter and the popup memory, then runs the whole filter
                // request again, which also reloads the list from the first page.
                if (level_id != requestData.level_id) {
                    requestData.level_id = level_id;
                    requestData.major_p_id = 0;
                    requestData.major_s_id = 0;
                    requestData.last_order_id = 0;
                    Selectleft = 0;
                    selectId2 = 0;
                    getMajorLibFilterData(false);
                }

            }
        });
        typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onDismiss() {
                updateRight();

            }
        });

    }

    /**
     * Opens a new two-column major popup sized to the screen width and the content area's height.
     * Both callbacks write the chosen ids into requestData, reset the cursor and reload the first
     * page.
     */
    private void tab1OnClick() {
        mainTab1TV.setChecked(true);
        mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mainTab1TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        popupWindow = new FloatDoublePopupWindow(this, list_major, Selectleft, selectId2, "选择专业");
        popupWindow.setWidth(ScreenlUtil.getScreenWidth(this));
        popupWindow.setHeight(rl_all.getHeight());
        popupWindow.showDownPopupWindow(getTitleBar());
        popupWindow.setAnimationStyle(-1);
        popupWindow.setCallBackStr(new CallbackData() {
            //选择子类专业
            @SuppressLint("NewApi")
            @Override
            public void callBack(String str, int selectLeft, int selsctlRight, long selectLeftlong, long selsctRightlong) {
                mainTab1TV.setText(str);

                mainTab1TV.setChecked(false);

                Selectleft = selectLeft;
                selectId1 = selectLeftlong;
                selectId2 = selsctRightlong;

                isCheacked = true;
                requestData.major_p_id = (int) selectId1;
                requestData.major_s_id = (int) selectId2;
                requestData.last_order_id = 0;
                updateLeft();
                getMajorLibData(false);
                popupWindow.dismiss();
            }

            //选择父类专业
            @SuppressLint("NewApi")
            @Override
            public void callBack(String str, int selectLeft, long selectLeftlong) {
                mainTab1TV.setText(str);
                mainTab1TV.setChecked(false);
                Selectleft = selectLeft;
                selectId1 = selectLeftlong;
                selectId2 = 0;
                isCheacked = true;
                requestData.major_p_id = (int) selectId1;
                requestData.major_s_id = 0;
                requestData.last_order_id = 0;
                updateLeft();
                getMajorLibData(false);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onDismiss() {

                updateLeft();
            }
        });
    }

    /**
     * Called on dismiss and after each pick: black text with the default icon until a major has
     * been chosen, then orange text with the down arrow.
     */
    private void updateLeft() {
        if (!isCheacked) {
            mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            mainTab1TV.setTextColor(getResources().getColor(R.color.color_black_333333));
        } else {
            mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            mainTab1TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    /**
     * Same styling rule as updateLeft, applied to the level tab and driven by isCheack.
     */
    private void updateRight() {
        if (!isCheack) {
            mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            mainTab2TV.setTextColor(getResources().getColor(R.color.color_black_333333));
        } else {
            mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            mainTab2TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }
}
