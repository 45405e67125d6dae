/*
 * Shows a paged homework list in one tab and a web page in another, and lets the user filter,
 * open, delete one or many, or clear the homework. getHomeWorkInfo fetches a page from
 * HomeworkListData using the class_ids and date filter plus the last_id cursor; a first page
 * replaces entityList and later pages append to it, and HomeworkAdapter binds that list. Delete
 * mode is one shared flag, isDelete, read by the title buttons, the refresh listener, the back key
 * and every view holder. Selection lives in three sets kept in step: order ids, send ids and get
 * ids. getHomeWorkOperate sends a delete or clear request built from those sets, then prunes rows
 * locally or reloads from the first page.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.work_revision;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.adapter.HomeworkListPicAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkListData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkAssignActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkDetailActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.HomeworkMoreDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.LookResultNoNotationActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.ScreenHomeWorkActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeHandler;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebView;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.BridgeWebViewClient;
import garneRio.EduYunClient.webView.WebViewJavascriptBridge.CallBackFunction;

public class HomeworkCenterActivity extends BaseActivity {
    /**
     * Operation codes passed to HomeworkListData.getDeteleHomeWork as its id argument. The result
     * callback compares against DELETE_HOMEWORK to choose between pruning rows locally and
     * reloading the first page.
     */
    public static int CLEAR_HOMEWORK = 1;// 清空作业
    public static int DELETE_HOMEWORK = 0;// 删除作业

    private TextView no_info;// 无内容提示文本
    private TextView iv_exit;// 头部左面按钮
    private TextView iv_more;// 头部右边按钮
    private RadioButton rb_left,rb_right;
    /**
     * Wraps the list and supplies pull-to-refresh and load-more; its spinners are stopped by hand
     * on every early return.
     */
    private XRefreshView mRefreshView;
    private BridgeWebView mWebView;

    private LinearLayout mAllSelectLayout;//全选布局
    private ImageView allImage; //  全选中间的的图片
    private TextView allText; // 全选 文字

    private Button tv_shaixuan;
    /**
     * Last successful list response; the web tab reads net_homework_url from it.
     */
    private HomeworkListData entity;//作业数据

    /**
     * Payload tokens for notifyItemRangeChanged. The adapter's payload bind reads them to refresh
     * only the check icon's visibility or its checked image, instead of rebinding the whole row.
     */
    private final int UPDATE_DELETE_STATE = 1;// 更新显示、隐藏复选框
    private final int UPDATE_SELECT_STATE = 2;// 更新选中 复选框 状态

    /**
     * Request code for the filter screen; onActivityResult applies a result only when it carries
     * this code and RESULT_OK.
     */
    private final int SELECT_REQUEST = 1;//筛选界面请求值
    /**
     * class_ids and date form the filter sent with every list request. Both start empty and change
     * only when the filter screen returns a result.
     */
    private String class_ids = "";
    private String date ="";//年月 202011
    /**
     * Paging cursor. 0 asks for the first page; otherwise it holds the order_id of the last loaded
     * row, set in onLoadMore.
     */
    private int last_id = 0;//上一页最后一个主键id
    /**
     * Every row toggle adds or removes that row's ids in all three sets together. Order ids feed
     * batch delete and the all-selected check, while send and get ids are copied into the delete
     * or clear request.
     */
    private final Set<Integer> selectIds = new HashSet<>();// 选中的OrderId
    private final Set<Integer> select_send_ids = new HashSet<>();// 选中的send_ids
    private final Set<Integer> select_get_ids = new HashSet<>();// 选中的get_ids
    private List<HomeworkListData.HomeWork> entityList = new ArrayList<>();//作业数据列表
    private HomeworkAdapter mHomeworkAdapter;

    private CommonBottomOperateDialog operateDialog;
    private IdentityBean mIdentityBean;

    /**
     * isDelete decides whether a tap selects or opens a row, and it blocks long-press delete, pull
     * refresh and load more. It also changes the back key and both title buttons.
     */
    private boolean isDelete = false; // 是否显示删除复选框
    /**
     * Any ACTION_MOVE on the floating filter button sets this true, so the click that ends a drag
     * does not open the filter screen. ACTION_DOWN resets it.
     */
    boolean isClick;//判断拖动事件中是否执行点击事件


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The identity's user_type is sent with list and delete requests and also steers which
        // detail screen opens.
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        setContentView(R.layout.activity_work_center);
        // On KitKat and later the status bar becomes translucent with light-status-bar styling,
        // before any views are looked up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLightStatusBar(true);
        }
        // initView must run first, because getHomeWorkInfo uses no_info, mRefreshView and the
        // adapter that initView creates.
        initView();

        getHomeWorkInfo();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from any screen started here (detail, publish, web) reloads from the first
        // page, so changes made there show up.
        last_id = 0;
        getHomeWorkInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_REQUEST) {
                // The filter screen returns its choice as a ScreenHomeWorkResultIntentData under
                // "IntentData". class_names is kept only so it can be handed back to the filter
                // screen next time.
                ScreenHomeWorkResultIntentData searchResultInfo = (ScreenHomeWorkResultIntentData) data.getSerializableExtra("IntentData");
                class_ids = searchResultInfo.class_ids;
                class_names = searchResultInfo.class_names;
                date = searchResultInfo.date;
                // A new filter invalidates the cursor, so the list restarts at the first page.
                last_id = 0;
                getHomeWorkInfo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts like the title's left button: in delete mode it only leaves delete mode,
        // otherwise it finishes the screen.
        onClickLeft();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.iv_exit: //头部返回按钮
                        onClickLeft();

                        break;
                    case R.id.iv_more://头部更多按钮
                        onClickRight();

                        break;
                    case R.id.iv_seach://搜索框隐藏按钮
                            // Both filter entry points pass the current date, class_names and
                            // class_ids, so the filter screen opens showing the present choice.
                            Intent intent = new Intent(HomeworkCenterActivity.this, ScreenHomeWorkActivity.class);
                            intent.putExtra("date", date);
                            intent.putExtra("class_names", class_names);
                            intent.putExtra("class_ids", class_ids);
                            startActivityForResult(intent, SELECT_REQUEST);
                        break;
                    case R.id.tv_shaixuan://搜索框显示按钮
                        // Skipped when the tap ended a drag; see isClick.
                        if (!isClick) {
                            Intent intent2 = new Intent(HomeworkCenterActivity.this, ScreenHomeWorkActivity.class);
                            intent2.putExtra("date", date);
                            intent2.putExtra("class_names", class_names);
                            intent2.putExtra("class_ids", class_ids);
                            startActivityForResult(intent2, SELECT_REQUEST);
                        }
                        break;
                    case R.id.rb_left://左部按钮
                        // Returning to the list tab shows the more button again. Delete mode was
                        // already ended when the web tab was chosen.
                        iv_more.setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_homework).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_network).setVisibility(View.GONE);
                        break;
                    case R.id.rb_right://右部按钮
                        // Switching to the web tab restores the title icons and loads the page. It
                        // also leaves delete mode with the selection cleared, and hides the more
                        // button, which only serves the list.
                        initTitleStyle();
                        // Relies on entity having been set by an earlier successful list response,
                        // since getWebView loads entity.net_homework_url.
                        getWebView();
                        cancelDeleteState();
                        iv_more.setVisibility(View.GONE);
                        findViewById(R.id.layout_homework).setVisibility(View.GONE);
                        findViewById(R.id.layout_network).setVisibility(View.VISIBLE);

                        break;
                    case R.id.iv_publish:
                        intent =new Intent(HomeworkCenterActivity.this, HomeworkAssignActivity.class);
                        startActivity(intent);
                        break;
                }
            }

        };
    }

    /**
     * 点击退出按钮
     */

    public void onClickLeft() {
        if (isDelete) {
            cancelDeleteState();
        } else {
            finish();
        }
    }

    /**
     * Puts the icons back on both title buttons and removes the text that setLeft and setRight
     * place there in delete mode.
     */
    private void initTitleStyle() {
        iv_exit.setBackgroundResource(R.drawable.backgray);
        iv_exit.setText("");
        iv_more.setBackgroundResource(R.drawable.top_bar);
        iv_more.setText("");
    }

    /**
     * 点击完成按钮
     */
    public void onClickRight() {
        // In delete mode the right button reads "删除(n)". With n = 0 it just leaves delete mode;
        // otherwise it asks to confirm deleting a snapshot of the selected order ids.
        if (isDelete) {
            if (selectIds.size() == 0) {
                cancelDeleteState();
            } else {
                deleteHomeWork(new ArrayList<>(selectIds));
            }
        } else {
            // The bottom dialog is built once and reused. Index 0 is clear and index 1 is batch
            // delete, matching the order of moreTitles.
            if (operateDialog == null) {
                String[] moreTitles = new String[]{"清空", "批量删除"};
                operateDialog = new CommonBottomOperateDialog(this, null, moreTitles, true);
                operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                    @Override
                    public void OnClick(int index) {
                        switch (index) {
                            case 0://清空消息
                                if (entityList.size() == 0) {
                                    showMessage("没有可清空的消息");
                                    return;
                                }
                                CommonDialog.Build(HomeworkCenterActivity.this)
                                        .setMessage("清空后，内容不可恢复\n确认清空？")
                                        .setConfirm("确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showLoad();
                                                // Clear sends CLEAR_HOMEWORK with no order ids. The
                                                // send and get id sets are copied as they stand at
                                                // that moment.
                                                getHomeWorkOperate(CLEAR_HOMEWORK,null);
                                            }
                                        }).showconfirm();

                                break;
                            case 1://批量删除
                                batchDelete();
                                break;

                        }

                    }
                });
            }
            operateDialog.show(this);
        }
    }

    private void batchDelete() {
        if (entityList.size() == 0) {
            showMessage("没有可删除的消息");
            return;
        }
        // Entering delete mode empties the send and get id sets, shows the select-all bar, and
        // syncs the header text and count with selectIds through checkAll.
        select_send_ids.clear();
        select_get_ids.clear();
        isDelete = true;
        setLeft();
        mAllSelectLayout.setVisibility(View.VISIBLE);
        checkAll();

        // Partial rebind of every row through UPDATE_DELETE_STATE makes the check icons visible
        // with their current checked image.
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_DELETE_STATE);
    }

    private void cancelDeleteState() {
        cancelDeleteState(true);
    }

    private void setLeft() {
        iv_exit.setBackgroundResource(0);
        iv_exit.setText("取消");
    }

    /**
     * isClear false keeps the three sets, so a delete that was just confirmed can still read
     * select_send_ids and select_get_ids when it builds its request. Every other exit passes true.
     */
    private void cancelDeleteState(boolean isClear) {
        isDelete = false;
        mAllSelectLayout.setVisibility(View.GONE);
        initTitleStyle();
        if (isClear) {
            selectIds.clear();
            select_send_ids.clear();
            select_get_ids.clear();
        }
        // Partial rebind of all rows hides their check icons, now that isDelete is false.
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_DELETE_STATE);
    }
    private boolean isAllSelected() {
        int count = entityList.size();
        // An empty list never counts as all selected. Example: 3 rows and 3 selected order ids
        // give true; 0 rows and 0 ids give false.
        return count > 0 && count == selectIds.size();
    }
    private void setRight(int count) {
        iv_more.setBackgroundResource(0);
        iv_more.setText("删除(" +count + ")");
    }

    private void checkAll() {
        if (isAllSelected()) {
            allText.setText("取消全选");
            allImage.setImageResource(R.drawable.choice);
        } else {
            allText.setText("全选");
            allImage.setImageResource(R.drawable.no_choice);
        }
        setRight(selectIds.size());
    }
    /**
     * Adds every loaded row's ids to the three sets, so select-all covers only pages already
     * fetched.
     */
    private void selecAll() {
        for (HomeworkListData.HomeWork work : entityList) {
            selectIds.add(work.order_id);
            select_send_ids.add(work.mes_send_id);
            select_get_ids.add(work.mes_get_id);

        }
        // Only the checked images are repainted, through the UPDATE_SELECT_STATE payload.
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_SELECT_STATE);
    }
    private void cancelAll() {
        selectIds.clear();
        select_send_ids.clear();
        select_get_ids.clear();
        mHomeworkAdapter.notifyItemRangeChanged(0, mHomeworkAdapter.getItemCount(), UPDATE_SELECT_STATE);
    }
    /**
     * 删除单条作业
     */
    private void deleteHomeWork(HomeworkListData.HomeWork homeWork) {
        // A single delete from a long press replaces the send and get id sets with this one row's
        // ids, so the request carries just this row.
        List<Integer> lists = new ArrayList<>();
        lists.add(homeWork.order_id);
        select_send_ids.clear();
        select_get_ids.clear();
        select_get_ids.add(homeWork.mes_get_id);
        select_send_ids.add(homeWork.mes_send_id);

        deleteHomeWork(lists);
    }

    /**
     * 删除作业
     */
    private void deleteHomeWork(List<Integer> ids) {
        CommonDialog.Build(this).setMessage("确定删除？").setConfirm("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoad();
                // Delete mode is left before the request without clearing the sets, because
                // getHomeWorkOperate copies select_send_ids and select_get_ids when it runs.
                cancelDeleteState(false);
                getHomeWorkOperate(DELETE_HOMEWORK,ids);
            }
        }).showconfirm();
    }

    /**
     * Drops one order id from the selection, empties the send and get id sets, and removes the
     * first row with that order id, telling the adapter its position. An id not in the list
     * changes only the sets.
     */
    private void deleteList(int id) {
        selectIds.remove(id);

        select_send_ids.clear();
        select_get_ids.clear();

        int count = entityList.size();
        // The loop stops at the first match, so the count captured before the removal is never
        // used past the removed index.
        for (int i = 0; i < count; i++) {
            if (entityList.get(i).order_id == id) {
                entityList.remove(i);
                mHomeworkAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * 作业删除，清空接口
     */
    public void getHomeWorkOperate(int id,List<Integer> ids) {
        // Without a network the request is not sent, and any running refresh or load-more spinner
        // is stopped.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            mRefreshView.stopRefresh();
            mRefreshView.stopLoadMore();
            return;
        }

        showLoad();
        // The sets are copied into lists here, so later changes to the sets do not alter this
        // request.
        List<Integer> mesSendIds = new ArrayList<>(select_send_ids);
        List<Integer> mesGetIds = new ArrayList<>(select_get_ids);

        HomeworkListData.getDeteleHomeWork(this, id, mIdentityBean.user_type, ids,mesSendIds, mesGetIds, new HomeworkListData.OnDeteleHomeWorkListener() {
            @Override
            public void onDeteleHomeWork(List<Integer> list, String message) {
                dismissLoad();
                showMessage(message);
                if (id==DELETE_HOMEWORK) {
                    // The response list holds the order ids the server removed. Each is taken off
                    // the front and removed from entityList. Example: [12, 7] removes row 12, then
                    // row 7.
                    if (list != null && list.size() > 0) {
                        while (list.size() > 0) {
                            int tempId = list.get(0);
                            list.remove(0);
                            deleteList(tempId);
                        }
                        showMessage("删除成功");
                        int count = mHomeworkAdapter.getItemCount();
                        // If the deletion emptied the adapter, the first page is fetched again;
                        // otherwise only the loading view is closed.
                        if (count == 0) {
                            last_id = 0;
                            getHomeWorkInfo();
                        } else {
                            dismissLoad();
                        }
                    }
                }else {
                    // Any code other than DELETE_HOMEWORK, such as a clear, reloads from the first
                    // page.
                    last_id = 0;
                    getHomeWorkInfo();
                }

            }
        });
    }

    private void initView() {
        //获取屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size bounds the draggable filter button; 50 pixels are kept clear at the bottom.
        final int mScreenWidth = dm.widthPixels;
        //获取屏幕高度
        final int mScreenHeight = dm.heightPixels-50;
        tv_shaixuan = findViewById(R.id.tv_shaixuan);
        tv_shaixuan.setOnTouchListener(new View.OnTouchListener() {
            // Last raw touch position. Each move shifts the button by the difference from it, then
            // stores the new position.
            int lastX, lastY; // 记录移动的最后的位置

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Button按钮事件
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isClick = false;
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isClick = true;
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        int left = v.getLeft() + dx;
                        int top = v.getTop() + dy;
                        int right = v.getRight() + dx;
                        int bottom = v.getBottom() + dy;
                        // Each edge is clamped and the opposite edge is recomputed from the view
                        // size. Example: screen width 1080 and button width 200; a move that puts
                        // right at 1150 gives right 1080 and left 880.
                        if (left < 0) {
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (right > mScreenWidth) {
                            right = mScreenWidth;
                            left = right - v.getWidth();
                        }
                        if (bottom > mScreenHeight) {
                            bottom = mScreenHeight;
                            top = bottom - v.getHeight();
                        }
                        v.layout(left, top, right, bottom);
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();

                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        break;

                }

                // Returning false lets the click listener still receive the tap; isClick decides
                // whether it acts.
                return false;
            }
        });
        tv_shaixuan.setOnClickListener(mUnDoubleClickListener);
        iv_exit = findViewById(R.id.iv_exit);
        iv_more = findViewById(R.id.iv_more);
        rb_left =findViewById(R.id.rb_left);
        rb_right =findViewById(R.id.rb_right);
        mWebView =findViewById(R.id.elephant_web_view);
        iv_exit.setOnClickListener(mUnDoubleClickListener);
        iv_more.setOnClickListener(mUnDoubleClickListener);
        rb_left.setOnClickListener(mUnDoubleClickListener);
        rb_right.setOnClickListener(mUnDoubleClickListener);

        no_info = findViewById(R.id.no_info);
        mAllSelectLayout = findViewById(R.id.check_all);
        // The select-all bar toggles between selecting every loaded row and clearing all three
        // sets. It then refreshes its own text, its image and the delete count, and does nothing
        // while the list is empty.
        mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entityList.size()>0) {
                    if (isAllSelected()) {
                        cancelAll();
                    } else {
                        selecAll();
                    }
                    checkAll();
                }
            }
        });
        allImage =(ImageView)findViewById(R.id.all_select_image);
        allText =(TextView)findViewById(R.id.all_select_text);
        findViewById(R.id.iv_seach).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_publish).setOnClickListener(mUnDoubleClickListener);
        mRefreshView =findViewById(R.id.homework_refresh);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);

        // Header and footer views come from the host interface.
        mRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull refresh and load more are refused in delete mode, so the rows and selection
                // cannot change under the user; the spinners are just stopped.
                if (isDelete) {
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                } else {
                    last_id = 0;
                    getHomeWorkInfo();
                }
            }

            @Override
            public void onLoadMore() {
                if (isDelete) {
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                } else {
                    int count = entityList.size();
                    if (count > 0) {
                        // The cursor is the order_id of the last loaded row. Example: rows with
                        // order ids 30, 25 and 18 send last_id 18. An empty list keeps the current
                        // last_id.
                        last_id = entityList.get(count - 1).order_id;
                    }
                    getHomeWorkInfo();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_homework);
        // setHasFixedSize tells RecyclerView that changes to its content do not change its own
        // size.
        recyclerView.setHasFixedSize(true);

        mRefreshView.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mHomeworkAdapter = new HomeworkAdapter();
        recyclerView.setAdapter(mHomeworkAdapter);


    }

    /**
     * Every override passes straight to BridgeWebViewClient, so error handling is whatever the
     * bridge client does.
     */
    private class MyWebViewClient extends BridgeWebViewClient {
        MyWebViewClient(BridgeWebView webView, Context context) {
            super(webView, context);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    private void getWebView(){

        WebSettings settings = mWebView.getSettings();
        //设置js
        settings.setJavaScriptEnabled(true);

        // LOAD_NO_CACHE makes each load fetch the page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);

        //设置支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setLoadsImagesAutomatically(true);
        mWebView.addJavascriptInterface(EduYunClientApp.getInstance(this).getWebInterface(), "AnalyticsWebInterface");
        mWebView.loadUrl(entity.net_homework_url);
        // "jsredirect" lets the page open a new WebViewActivity. Its JSON supplies a title, flags
        // and an asset path, and each "children" entry becomes a right-hand title button.
        mWebView.registerHandler("jsredirect", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject object = new JSONObject(data);
                    ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                    webIntentData.title = object.optString("title");
                    webIntentData.needShut = object.optBoolean("isShut");
                    webIntentData.hide_title = object.optBoolean("hideTitle");
                    webIntentData.isHorizontal=object.optBoolean("isHorizontal",false);
                    webIntentData.url = "file:///android_asset" + object.optString("url");
                    JSONArray rightBtns = object.optJSONArray("children");
                    int length;
                    // A missing "children" array means no right buttons.
                    if (rightBtns == null) {
                        length = 0;
                    } else {
                        length = rightBtns.length();
                    }
                    for (int i = 0; i < length; i++) {
                        RightOper rightOper = new RightOper();
                        JSONObject child = rightBtns.getJSONObject(i);
                        // urlType defaults to 2 when it is absent, and nextTitle copies the button
                        // title.
                        rightOper.rightOperType = child.optInt("urlType", 2);
                        rightOper.rightTitle = child.optString("title");
                        rightOper.nextTitle = rightOper.rightTitle;
                        rightOper.rightUrl = child.optString("url");
                        rightOper.titleType = child.optInt("titleType");
                        rightOper.disable = child.optBoolean("disabled");
                        webIntentData.rights.add(rightOper);
                    }
                    goNewWebActivity(webIntentData,true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.setWebViewClient(new MyWebViewClient(mWebView,this));
    }
    public void goNewWebActivity(ActivityWebIntentData data, boolean isRight)

    {
        // With isRight true the screen is started for a result under request code 65281. This
        // activity's onActivityResult acts only on SELECT_REQUEST, so that result is not handled
        // here.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("IntentData", data);
        if (isRight) {
            startActivityForResult(intent, 65281);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Class names from the filter result, kept only to pass back to the filter screen.
     */
    String class_names = "";
    private void getHomeWorkInfo() {
        // Offline, the empty hint is shown and the spinners stop; the current list is left as it
        // is.
        if (!Utility.isNetworkAvailable(this)) {
            no_info.setVisibility(View.VISIBLE);
            showMessage("网络异常");
            mRefreshView.stopRefresh();
            mRefreshView.stopLoadMore();
            return;
        }
        HomeworkListData.getHomeworkList(this, mIdentityBean.user_type, class_ids, date, last_id, new HomeworkListData.OnHomeworkListListener() {

            @Override
            public void onHomeworkList(HomeworkListData entity2, int last_id, String message) {
                // A null entity means the request failed, so the empty hint and the server message
                // are shown.
                if (entity2 == null) {
                    no_info.setVisibility(View.VISIBLE);
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                    showMessage(message);
                    return;
                }
                entity= entity2;
                int type = entity2.can_publish;
                // can_publish 0 shows only the floating filter button; any other value shows the
                // title layout.
                if (type == 0){
                    findViewById(R.id.tv_shaixuan).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
                }

                // Uses the last_id handed to this callback, which shadows the field, to tell a
                // first page from a later one.
                if (last_id == 0) {
                    mRefreshView.stopRefresh();
                }
                if (entity2.list != null) {
                    int count = entity2.list.size();
                    // A page shorter than PAGE_SIZE marks the end of the data and turns off
                    // further load more.
                    mRefreshView.loadCompleted(count <HomeworkListData.PAGE_SIZE);
                    if (last_id == 0) {
                        // 清除已不在列表中的已选 order_ids
                        if (count > 0 && selectIds.size() > 0) {
                            Set<Integer> copySelect = new HashSet<>(selectIds);

                            Set<Integer> set = new HashSet<>();
                            for (HomeworkListData.HomeWork item : entity2.list) {
                                set.add(item.order_id);
                            }

                            selectIds.clear();
                            for (int id : copySelect) {
                                if (set.contains(id)) {
                                    selectIds.add(id);
                                }
                            }
                        }
                        // RecyclerUtil.updateRecycler receives the adapter, the backing list, the
                        // fresh page and the empty hint to do the first-page swap.
                        RecyclerUtil.updateRecycler(mHomeworkAdapter, entityList, entity2.list, no_info);
                        // An empty first page ends delete mode and clears all three sets. Outside
                        // delete mode only the order id set is cleared.
                        if (count == 0) {
                            if (isDelete) {
                                cancelDeleteState();
                            } else {
                                // selectIds 主要用于 处理删除
                                selectIds.clear();
                            }
                        }
                    } else {
                        if (count > 0) {
                            // Later pages append. Example: with 20 rows loaded and 10 arriving,
                            // positions 20 to 29 are reported as inserted.
                            int itemCount = entityList.size();
                            entityList.addAll(entity2.list);
                            mHomeworkAdapter.notifyItemRangeInserted(itemCount, count);
                        }
                        mRefreshView.stopRefresh();
                        mRefreshView.stopLoadMore();
                    }
                } else {
                    showMessage(message);
                    mRefreshView.stopRefresh();
                    mRefreshView.stopLoadMore();
                }
            }
        });
    }

    /**
     * One list row. It keeps the bound HomeWork, so its click handlers read that row's data even
     * after the view is recycled.
     */
    public class HomeworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mContentText, mTitleText, mPublicText, mDateText;
        private ImageView mStateImage;
        private HomeworkListData.HomeWork mHomework;//作业实体类

        private HomeworkListPicAdapter adapter;
        private RecyclerView rlv_pic; //图片
        private ImageView checkImage; // 勾选图标

        public HomeworkViewHolder(View itemView) {
            super(itemView);

            mContentText = itemView.findViewById(R.id.item_homework_content);
            mTitleText = itemView.findViewById(R.id.item_homework_title);
            mPublicText = itemView.findViewById(R.id.item_homework_public);
            mDateText = itemView.findViewById(R.id.item_homework_date);
            mStateImage = itemView.findViewById(R.id.item_homework_state);
            checkImage =itemView.findViewById(R.id.iv_check_img);
            rlv_pic = itemView.findViewById(R.id.rlv_pic);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are refused while offline. In delete mode a tap toggles the row in all
                    // three sets, flips its icon, and calls checkAll to update the header and
                    // count. Otherwise res decides: 1 opens a detail screen, -2 shows the purchase
                    // prompt, and anything else shows reason in a dialog.
                    if (!Utility.isNetworkAvailable(HomeworkCenterActivity.this)) {
                        showMessage("网络异常");
                        return;
                    }
                    if (mHomework != null) {
                        if (isDelete) {
                            if (selectIds.contains(mHomework.order_id)) {
                                selectIds.remove(mHomework.order_id);

                                select_send_ids.remove(mHomework.mes_send_id);
                                select_get_ids.remove(mHomework.mes_get_id);
                                checkImage.setImageResource(R.drawable.no_choice);
                            } else {
                                selectIds.add(mHomework.order_id);
                                select_send_ids.add(mHomework.mes_send_id);
                                select_get_ids.add(mHomework.mes_get_id);
                                checkImage.setImageResource(R.drawable.choice);
                            }
                            checkAll();
                        } else {
                            if (mHomework.res == 1) {
                                // Same routing as goHomeworkDetail. Status up to 3 opens the
                                // content page, and status 4 opens the result view for user_type 0
                                // or 4; every other case opens the more-details screen.
                                if (mHomework.mes_status <= 3) {
                                    HomeworkDetailIntentData intentData = new HomeworkDetailIntentData();
                                    intentData.mes_get_id = mHomework.mes_get_id;
                                    intentData.mes_send_id = mHomework.mes_send_id;
                                    intentData.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
                                    Intent intent = new Intent(HomeworkCenterActivity.this, HomeworkDetailActivity.class);
                                    intent.putExtra("IntentData", intentData);
                                    startActivity(intent);
                                } else if ((mHomework.mes_status == 4) && (mIdentityBean.user_type == 0 || mIdentityBean.user_type == 4)) {
                                    HomeworkDetailIntentData intentData = new HomeworkDetailIntentData();
                                    intentData.mes_get_id = mHomework.mes_get_id;
                                    intentData.mes_send_id = mHomework.mes_send_id;
                                    Intent intent = new Intent(HomeworkCenterActivity.this, LookResultNoNotationActivity.class);
                                    intent.putExtra("IntentData", intentData);
                                    startActivity(intent);
                                } else {
                                    HomeworkDetailIntentData intentData = new HomeworkDetailIntentData();
                                    intentData.mes_get_id = mHomework.mes_get_id;
                                    intentData.mes_send_id = mHomework.mes_send_id;

                                    Intent intent = new Intent(HomeworkCenterActivity.this, HomeworkMoreDetailsActivity.class);
                                    intent.putExtra("IntentData", intentData);
                                    startActivity(intent);
                                }

                            } else if (mHomework.res == -2) {
                                noBuy(mHomework.reason, mHomework.gobuy);
                            } else {
                                CommonDialog.Build(HomeworkCenterActivity.this).setMessage(mHomework.reason).showaffirm();
                            }
                        }
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press outside delete mode starts a single delete and consumes the
                    // event. In delete mode it is ignored and returns false.
                    if (!isDelete && mHomework != null) {
                        deleteHomeWork(mHomework);
                        return true;
                    }
                    return false;
                }
            });
        }


        public void setContent(final HomeworkListData.HomeWork homework) {
            List<String> list = new ArrayList<>();

            mHomework = homework;
            if (mHomework != null) {
                if (list.size() !=0) {
                    list.clear();
                }
                // mes_pic is a comma-separated list; at most its first 5 entries are kept, each
                // with suffix appended. Example: "a,b,c,d,e,f,g" gives a+suffix through e+suffix.
                String mes_pic = mHomework.mes_pic;
                if (!TextUtils.isEmpty(mes_pic)) {
                    String[] array = mes_pic.split(",");

                    if (array.length > 5) {
                        for (int j = 0; j < 5; j++) {
                            //  最多显示 5 张 图片
                            list.add(array[j] + mHomework.suffix);
                        }
                    } else {
                        for (int j = 0; j < array.length; j++) {

                            list.add(array[j] + mHomework.suffix);
                        }
                    }
                }
            }
            // The check icon is set before the content, so a recycled view reflects the current
            // delete mode and selection.
            updateDeleteState();

            if(TextUtils.isEmpty(homework.content)) {
                mContentText.setVisibility(View.GONE);
            } else {
                mContentText.setVisibility(View.VISIBLE);
                mContentText.setText(homework.content);
            }

            mTitleText.setText(homework.title);

            // Rows sent by the logged-in user read "我发布的" and are set selected for styling; other
            // rows show the sender's name.
            long send_id = BaseData.getInstance(getApplicationContext()).uid;
            if (homework.uid_send == send_id) {
                mPublicText.setText("我发布的");
                mPublicText.setSelected(true);
            } else {
                mPublicText.setText(homework.uid_send_name);
                mPublicText.setSelected(false);
            }


            mDateText.setText(DateUtil.getSchoolLivelyDate(homework.get_date));
            int state = homework.mes_status;
            // Statuses 1 to 5 each show their own state icon, and 0 hides the icon.
            switch (state) {
                case 5:
                    mStateImage.setVisibility(View.VISIBLE);
                    // 作业-已批改
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_mark);
                    break;
                case 4:
                    mStateImage.setVisibility(View.VISIBLE);
                    // 作业-已提交
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_submited);
                    break;
                case 3:
                    mStateImage.setVisibility(View.VISIBLE);

                    // 作业-未提交
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_nosubmit);
                    break;
                case 2:
                    mStateImage.setVisibility(View.VISIBLE);
                    // 作业-未通过
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_notpass);
                    break;
                case 1:
                    mStateImage.setVisibility(View.VISIBLE);
                    // 作业-待审核
                    mStateImage.setImageResource(R.drawable.icon_state_homewor_noaudit);
                    break;
                case 0:
                    mStateImage.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }


            if (list.size() == 0) {
                rlv_pic.setVisibility(View.GONE);
            } else {
                rlv_pic.setVisibility(View.VISIBLE);
                adapter  =new HomeworkListPicAdapter(HomeworkCenterActivity.this,list);
                // The span count equals the picture count, so all the pictures sit in one row.
                GridLayoutManager manager = new GridLayoutManager(HomeworkCenterActivity.this,list.size());
                rlv_pic.setLayoutManager(manager);
                // Tapping a picture acts like tapping the row, except that opening goes through
                // goHomeworkDetail.
                adapter.setOnItemClickListener(new HomeworkListPicAdapter.OnItemClickListener() {
                    @Override
                    public void click() {
                        if (!Utility.isNetworkAvailable(HomeworkCenterActivity.this)) {
                            showMessage("网络异常");
                            return;
                        }
                        if (mHomework != null) {
                            if (isDelete) {
                                if (selectIds.contains(mHomework.order_id)) {
                                    selectIds.remove(mHomework.order_id);

                                    select_send_ids.remove(mHomework.mes_send_id);
                                    select_get_ids.remove(mHomework.mes_get_id);
                                    checkImage.setImageResource(R.drawable.no_choice);
                                } else {
                                    selectIds.add(mHomework.order_id);
                                    select_send_ids.add(mHomework.mes_send_id);
                                    select_get_ids.add(mHomework.mes_get_id);
                                    checkImage.setImageResource(R.drawable.choice);
                                }
                                checkAll();
                            } else {
                                if (mHomework.res == 1) {
                                   goHomeworkDetail(HomeworkCenterActivity.this,mIdentityBean,mHomework.mes_status,mHomework.mes_get_id,mHomework.mes_send_id);

                                } else if (mHomework.res == -2) {
                                    noBuy(mHomework.reason, mHomework.gobuy);
                                } else {
                                    CommonDialog.Build(HomeworkCenterActivity.this).setMessage(mHomework.reason).showaffirm();
                                }
                            }
                        }
                    }
                });
                rlv_pic.setAdapter(adapter);

            }
        }

        @Override
        public void onClick(View v) {

        }

        //判断是否购买
        private void noBuy(String reason, final String url) {
            // Shows the reason with a "查看服务" button that opens url in WebViewActivity under the
            // title "班级服务".
            CommonDialog.Build(HomeworkCenterActivity.this).setMessage(reason).setConfirm("查看服务", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWebIntentData intentData = new ActivityWebIntentData();
                    intentData.url = url;
                    intentData.title = "班级服务";
                    WebViewActivity.webActivity(HomeworkCenterActivity.this, intentData);
                }
            }).showconfirm();
        }

        /**
         * Used by full binds and by UPDATE_DELETE_STATE payloads; the checked image is refreshed
         * only while the icon is visible.
         */
        private void updateDeleteState() {
            checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
            if (isDelete) { // 显示，全选
                updateSelected();
            }
        }

        /**
         * Reads the checked state from selectIds by order id; used for UPDATE_SELECT_STATE
         * payloads.
         */
        private void updateSelected() {
            if (mHomework != null) {
                checkImage.setImageResource(selectIds.contains(mHomework.order_id) ?R.drawable.choice : R.drawable.no_choice);
            }
        }
    }

    /**
     * 消息页面跳转
     */

    public static void goHomeworkDetail(Activity context, IdentityBean identity, int status, int mes_get_id, int mes_send_id) {
        // Only the first branch sets page. Example: status 2 opens HomeworkDetailActivity on the
        // content page, while status 4 with user_type 1 falls through to
        // HomeworkMoreDetailsActivity.
        HomeworkDetailIntentData intentData = new HomeworkDetailIntentData();
        intentData.mes_get_id = mes_get_id;
        intentData.mes_send_id = mes_send_id;
        Intent intent;

        if (status<=3) {
            intentData.page = HomeworkMoreDetailsActivity.HOMEWORK_CONTENT;
            intent = new Intent(context, HomeworkDetailActivity.class);
        } else if ((status == 4) && (identity.user_type == 0 || identity.user_type == 4)) {
            intent = new Intent(context, LookResultNoNotationActivity.class);
        } else {
            intent = new Intent(context, HomeworkMoreDetailsActivity.class);
        }

        intent.putExtra("IntentData", intentData);
        context.startActivity(intent);
    }
    private class HomeworkAdapter extends RecyclerView.Adapter<HomeworkViewHolder> {

        @Override
        public HomeworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout's root is cast to LinearLayout, so item_homework must have a
            // LinearLayout as its root.
            LinearLayout view = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework, parent, false);
            return new HomeworkViewHolder(view);
        }
        @Override

        public void onBindViewHolder(HomeworkViewHolder holder, int position, List<Object> payloads) {
            // Empty payloads mean a full bind. Otherwise each payload is one of the UPDATE_ tokens
            // and only that part is redrawn; any other value is ignored.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Integer type:(List<Integer>)(List)payloads) {
                    switch (type.intValue()) {
                        case UPDATE_DELETE_STATE:
                            holder.updateDeleteState();
                            break;
                        case UPDATE_SELECT_STATE:
                            holder.updateSelected();
                            break;
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(HomeworkViewHolder holder, int position) {
            // Full bind; setContent also stores the row, so the holder's click handlers see this
            // position's data.
            holder.setContent(entityList.get(position));
            holder.mHomework = entityList.get(position);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from entityList, so every change to that list needs a
            // matching adapter notification.
            return entityList.size();
        }
    }

}
