/*
 * Shows the user's care-person list in one of two modes, chosen by the "tab" extra. In selection
 * mode a tapped row is marked in the adapter. The footer's finish button then either binds the
 * chosen person to the device from the "device" extra or, when an "info" extra is present, adds a
 * new device for them. In the other mode, rows open the edit screen, swiping offers delete, and
 * the footer offers add. Rows come from DeviceDBUtil through the list and result callbacks, which
 * replace childBeans wholesale; the activity registers as their listener in onCreate and
 * unregisters in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.db.ChildBeanDBImpl;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenu;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuCreator;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuItem;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuListView;

public class ChildrenActivity extends BaseTitleActivity implements DeviceDBUtil.onGetChildrenListenerEx {
    private XRefreshView swipeRefreshLayout;
    private ChildrenAdapter mAdapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never reassigned,
     * so the adapter keeps seeing the same instance.
     */
    private final List<ChildBean> childBeans = new ArrayList<>();
    private LinearLayout nodataLayout;
    private View view_foot;
    DeviceInfo info;
    String deviceTel;
    DeviceData deviceData;
    /**
     * isTab and the three device extras are read once in onCreate and fix the mode: info non-null
     * means add a device, otherwise deviceData is bound.
     */
    boolean isTab = false;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_children);
        Intent intent = getIntent();
        isTab = intent.getBooleanExtra("tab", false);
        info = intent.getParcelableExtra("info");
        deviceTel = intent.getStringExtra("tel");
        deviceData = intent.getParcelableExtra("device");
        init();
        // Registering before getChildren lets that request's callbacks reach this activity; the
        // loading view stays up until list or result delivers data.
        DeviceDBUtil.addChildrenListener(this);
        showLoad();
        DeviceDBUtil.getChildren(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so DeviceDBUtil stops calling back into the activity being
        // destroyed.
        DeviceDBUtil.removeChildrenListener(this);
        super.onDestroy();
    }

    /**
     * A person with a nonzero is_in_class is refused locally with a dialog and no request. On res
     * 1 the matching row is found by the Long from result.getExtend() and removed from the list.
     * The row is then deleted from the local database on DEVICE_THREAD, using a copy of the bean
     * so the background work does not share the listed object.
     */
    public void deleteCarePerson(final ChildBean bean) {
        if (bean.is_in_class != 0) {
            CommonDialog.Build(this).setMessage("班级中的关爱人不允许删除！").showclose();
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("uid", BaseData.getInstance(this).uid);
                object.put("uid_child", bean.uid_child);
                showLoad();
                mHostInterface.startTcp(this, 7, 46, object.toString(), bean.uid_child, new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if (result.isSuccessed()) {
                            int res = Integer.valueOf(result.getContent());
                            if (res == 1) {
                                showMessage("删除成功");
                                Long uid = (Long) result.getExtend();
                                int size = childBeans.size();
                                for (int i = 0; i < size; i++) {
                                    ChildBean rb = childBeans.get(i);
                                    if (rb.uid_child == uid) {
                                        // The loop breaks right after removing, so size, captured
                                        // before the removal, is never used to read past the
                                        // shortened list.
                                        childBeans.remove(i);
                                        final ChildBean f_bean = new ChildBean(rb);
                                        DeviceDBUtil.DEVICE_THREAD.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                new ChildBeanDBImpl(getApplicationContext(), BaseData.getInstance(ChildrenActivity.this).uid).delete(f_bean);
                                            }
                                        });
                                        refresh();
                                        break;
                                    }
                                }
                            } else {
                                showMessage("删除失败");
                            }
                        } else {
                            showMessage(result.getContent());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The footer and the empty panel are exclusive: with zero adapter rows the footer hides and
     * the empty panel, with its own add button, shows.
     */
    private void refresh() {
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() == 0) {
            view_foot.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
        } else {
            view_foot.setVisibility(View.VISIBLE);
            nodataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void list(List<ChildBean> list) {
        // A null list is ignored here, leaving the loading view and the current rows as they are.
        if (list != null) {
            dismissLoad();
            childBeans.clear();
            childBeans.addAll(list);
            refresh();
        }
    }

    @Override
    public void result(List<ChildBean> list, String message) {
        dismissLoad();
        swipeRefreshLayout.stopRefresh();
        if (list != null) {
            childBeans.clear();
            childBeans.addAll(list);
            refresh();
        } else {
            showMessage(message);
        }
    }

    private void init() {
        final SwipeMenuListView love_list = (SwipeMenuListView) findViewById(R.id.love_list);
        love_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer added below takes the list position equal to getCount, so this check
                // keeps footer taps from indexing past childBeans.
                if (position < mAdapter.getCount()) {
                    if (isTab) {//选择状态和不可选择状态区分开来
                        mAdapter.setSelectedChild(position);
                    } else {
                        Intent intent = new Intent(ChildrenActivity.this, ChildOprateActivity.class);
                        intent.putExtra("love", childBeans.get(position));
                        startActivity(intent);
                    }
                }
            }
        });
        // Swipe-to-delete is installed only outside selection mode.
        if (!isTab) {
            // create a MenuCreator
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    Resources resources = getResources();
                    // create "delete" item
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            ChildrenActivity.this);
                    // set item background
                    deleteItem.setBackground(new ColorDrawable(Color.RED));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitleSize(resources.getDimension(R.dimen.small_textsize));
                    deleteItem.setWidth(resources.getDimensionPixelOffset(R.dimen.common_dp_90));
                    // add to menu
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            love_list.setMenuCreator(creator);
            love_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The bean is captured at swipe time, and confirming the dialog passes it to
                    // deleteCarePerson.
                    final ChildBean bean = childBeans.get(position);
                    CommonDialog.Build(ChildrenActivity.this).setMessage("确定删除？").setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteCarePerson(bean);
                        }
                    }).showconfirm();
                }
            });
        }
        // Inflated with the list as parent but not attached, so its layout params suit the list;
        // it stays hidden until refresh finds rows. It is added before setAdapter, which older
        // ListView versions require for footers.
        view_foot = LayoutInflater.from(this).inflate(R.layout.view_love_list_foot, love_list, false);
        love_list.addFooterView(view_foot);
        view_foot.setVisibility(View.GONE);
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.love_swipeRefreshLayout);
        swipeRefreshLayout.setNestedScrollView(love_list);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // Pull-down calls DeviceDBUtil.requestChildren; the result callback then stops the refresh
        // animation.
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新，只会发生在下拉时。
                DeviceDBUtil.requestChildren(ChildrenActivity.this);
            }
        });
        nodataLayout = (LinearLayout) findViewById(R.id.nodata_panner);
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                add();
            }
        });
        TextView finishView = (TextView) view_foot.findViewById(R.id.finish);
        TextView childAddView = (TextView) view_foot.findViewById(R.id.child_add);
        // The footer shows finish in selection mode and add otherwise.
        if (isTab) {
            childAddView.setVisibility(View.GONE);
            finishView.setVisibility(View.VISIBLE);
            finishView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    ChildBean child = mAdapter.getSelectedLove();
                    if (child == null) {
                        showMessage("请选择一个关爱的人");
                        return;
                    }
                    // When info is null and deviceData is also null, the tap does nothing.
                    if (info == null) {//绑定
                        if (deviceData != null) {
                            RequestBindTerminal(child, deviceData);
                        }
                    } else {//添加
                        RequestAddTerminal(child, info, deviceTel);
                    }

                }
            });
        } else {
            finishView.setVisibility(View.GONE);
            childAddView.setVisibility(View.VISIBLE);
            childAddView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    add();
                }
            });
        }
        // The adapter gets isTab so it can track a selected row; finish treats a null
        // getSelectedLove as no selection.
        mAdapter = new ChildrenAdapter(this, childBeans, isTab);
        love_list.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("关爱人");
        setDefaultBack();
    }

    private void add() {
        Intent intent = new Intent(this, ChildOprateActivity.class);
        startActivity(intent);
    }

    /**
     * Registers a new device for the chosen person with their real name, a fixed initial password
     * and is_default true. The device number is sent as an empty string when tel is null or empty.
     * Success is res 1 in a JSON body; the stack is then taken back to HomeFragmentActivity via
     * ActivityListUtil and the device list is opened. Failures show the server's reason, or the
     * default add-failed text when reason is missing or null.
     */
    private void RequestAddTerminal(ChildBean bean, DeviceInfo info, String tel) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("uid_child", bean.uid_child);
            object.put("imei", info.imei);//设备id
            object.put("name", bean.real_name);//姓名
            object.put("psw", "000000");//密码
            object.put("tel", TextUtils.isEmpty(tel) ? "" : tel);
            object.put("type", 1);
            object.put("is_default", true);
            showLoad();
            mHostInterface.startTcp(this, 7, 39, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            if (json.optInt("res") == 1) {
                                showMessage("添加设备成功");
                                ActivityListUtil.BackActivity(ChildrenActivity.this, HomeFragmentActivity.class);
                                startActivity(new Intent(ChildrenActivity.this, DeviceListActivity.class));
                            } else {
                                String reason = json.isNull("reason") ? "添加失败" : json.optString("reason");
                                showMessage(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //绑定终端。
    private void RequestBindTerminal(final ChildBean bean, DeviceData data) {
        // Unlike the add request, success here is a plain integer body equal to 0. The ChildBean
        // from result.getExtend() is returned to the caller under "love" with RESULT_OK.
        // DeviceListActivity.updatedevicelist is called before the screen closes.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("uid_child", bean.uid_child);
            object.put("imei", data.imei);
            object.put("is_default", true);
            showLoad();
            mHostInterface.startTcp(this, 7, 40, object.toString(), bean, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        int res = Integer.parseInt(result.getContent());
                        if (res == 0) {
                            showMessage("绑定成功");
                            Intent intent = new Intent();
                            intent.putExtra("love", (ChildBean) result.getExtend());
                            setResult(Activity.RESULT_OK, intent);
                            DeviceListActivity.updatedevicelist(ChildrenActivity.this);
                            finish();
                        } else {
                            showMessage("绑定失败");
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
