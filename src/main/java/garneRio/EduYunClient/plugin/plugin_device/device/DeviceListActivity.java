/*
 * Shows the user's devices in a RecyclerView, loads them through DeviceDBUtil and receives them
 * back through the list and result callbacks. A later reload comes from a pull-to-refresh or from
 * a local broadcast that other screens send through updatedevicelist. The adapter keeps at most
 * one row expanded (openindex). An expanded row shows either bind actions or map and settings
 * actions, depending on whether a child is bound to the device. Picking a child in
 * ChildrenActivity comes back through onActivityResult with request code 11. That result is
 * written into the row that is still expanded, so openindex must not move while that screen is
 * open.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SchoolBadgeSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.ScanUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.SetActivity_w_n;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class DeviceListActivity extends BaseTitleActivity implements DeviceDBUtil.OnGetDevicesListenerEx {
    /**
     * Backing list shared by the adapter and the view holders, and passed to
     * RecyclerUtil.updateRecycler together with each newly loaded list.
     */
    private final List<DeviceData> deviceDatas = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    private LinearLayout nodataLayout;
    private View rightView;
    private XRefreshView swipeRefreshLayout;

    /**
     * Set from the "wear" extra; it changes the title and makes a tap on a row open the map
     * instead of expanding the row.
     */
    private boolean isWear = false;

    /**
     * Set from the "from_map" extra; when true, the map action returns the chosen device to the
     * caller as a result instead of starting MapActivity.
     */
    private boolean from_map = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isWear = intent.getBooleanExtra("wear", false);
        from_map = intent.getBooleanExtra("from_map", false);
        setContentView(R.layout.activity_my_device);
        init();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The expanded row is cleared before reloading, because after the reload the old
                // position may point to a different device.
                if (ACTION_UPDATE_LIST.equals(action)) {//其它地方更新了设备列表，请根据其它地方处理是否需要刷新列表
                    deviceAdapter.openindex = -1;
                    DeviceDBUtil.requestDeviceList(DeviceListActivity.this, DeviceListActivity.this);
                }
            }
        };
        IntentFilter localChangeFilter = new IntentFilter();
        localChangeFilter.addAction(ACTION_UPDATE_LIST);
        // This receiver is registered here and unregistered in onDestroy; both use the same
        // broadcastReceiver field.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, localChangeFilter);
        // The loading indicator shown next is dismissed by whichever callback delivers the data,
        // list or result.
        DeviceDBUtil.getDeviceList(this, this);
        showLoad();
    }

    private BroadcastReceiver broadcastReceiver;

    private static final String ACTION_UPDATE_LIST = "action:update_device_list";

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is only used by the device_bind action. The chosen child arrives as the
        // "love" extra and is applied to the row at openindex.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11://只有选择绑定时才会跳转
                    if (data != null) {
                        ChildBean bean = data.getParcelableExtra("love");
                        if (bean != null) {
                            deviceAdapter.updateOpen(bean);
                        }
                    }
                    break;
            }
        }
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.device_swipe_layout);
        swipeRefreshLayout.setNestedScrollView(R.id.device_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // A pull-to-refresh asks for a reload; result() then stops the refresh animation.
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                DeviceDBUtil.requestDeviceList(DeviceListActivity.this, DeviceListActivity.this);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.device_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceAdapter = new DeviceAdapter();
        recyclerView.setAdapter(deviceAdapter);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // View type 0 is the only type this adapter produces, because getItemViewType is not
        // overridden.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        nodataLayout = findViewById(R.id.device_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nodata_add_two).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        if (isWear)
            setTitleMiddle("智能穿戴");
        else
            setTitleMiddle("我的设备");
        setTitleRightImage(R.drawable.add_black);
        // The right title view is kept here so that updateRight can put it back after removeRight
        // has taken it off the bar.
        rightView = getTitleBar().getRightView();
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Both branches start the same device scan.
        if (isWear)
            addnew();
        else
            addnew();
    }


    @Override
    public void list(List<DeviceData> list) {
        //有列表，可以进行显示了
        if (list != null) {
            dismissLoad();
            RecyclerUtil.updateRecycler(deviceAdapter, deviceDatas, list, nodataLayout);
            updateRight();
        }
    }

    @Override
    public void result(List<DeviceData> list, String errormsg) {
        dismissLoad();
        swipeRefreshLayout.stopRefresh();
        if (list != null) {
            RecyclerUtil.updateRecycler(deviceAdapter, deviceDatas, list, nodataLayout);
            updateRight();
        } else {
            showMessage(errormsg);
        }
    }

    private void updateRight() {
        // When the list is empty, the add button in the title is removed, because the empty-state
        // layout has its own add buttons.
        if (deviceAdapter.getItemCount() == 0) {
            removeRight();
        } else {
            setTitleRight(rightView);
        }
    }

    /**
     * Sends the broadcast that this screen's receiver reacts to by resetting the expanded row and
     * reloading.
     */
    public static void updatedevicelist(Context context) {
        Intent intent = new Intent(ACTION_UPDATE_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // nodata_add starts a device scan. nodata_add_two opens the bundled introduction
                // page with one extra right-side action added to it.
                switch (v.getId()) {
                    case R.id.nodata_add:
                        addnew();
                        break;
                    case R.id.nodata_add_two:
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = "file:///android_asset/customer/introduction.html";
                        data.title = "智能穿戴";
                        RightOper rightOper = new RightOper();
                        rightOper.rightTitle = "商城";
                        rightOper.nextTitle = "商城";
                        // The mall address carries the current account uid from BaseData.
                        rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(DeviceListActivity.this).uid + "&defaultsel=1&type=0";
                        rightOper.rightOperType = 1;
                        data.rights.add(rightOper);
                        WebViewActivity.webActivity(DeviceListActivity.this, data);
                        break;
                }
            }
        };
    }

    private void addnew() {
        ScanUtil.scanDevice(this);
    }


    private class DeviceAdapter extends RecyclerView.Adapter<DeviceHollder> {

        /**
         * Position of the single expanded row; -1 means no row is expanded.
         */
        private int openindex = -1;

        @Override
        public int getItemCount() {
            return deviceDatas.size();
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceHollder holder, int position) {
            // Every flag is reset first, because holders are recycled and would otherwise keep the
            // state of the row they showed before.
            holder.top.setVisibility(View.GONE);
            holder.bottom.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.top.setVisibility(View.VISIBLE);
            }
            // Example with 3 rows and openindex 2: row 0 shows top and divider, row 1 shows only
            // its divider, and row 2 hides both bottom and divider because it is both last and
            // expanded.
            if (position == getItemCount() - 1) {
                if (position != openindex) {
                    holder.bottom.setVisibility(View.VISIBLE);
                }
            }
            if (position == getItemCount() - 1 || position == openindex) {
                holder.divider.setVisibility(View.GONE);
            }
            DeviceData data = deviceDatas.get(position);
            // The tag holds the drawable id that is already set, so the background is only
            // replaced when the device type needs a different picture.
            Integer tag = (Integer) holder.image.getTag();
            switch (data.type) {
                case 2:
                case 3:
                case 8:
                    if (tag == null || tag.intValue() != R.drawable.device_watch) {
                        holder.image.setBackgroundResource(R.drawable.device_watch);
                        holder.image.setTag(R.drawable.device_watch);
                    }
                    break;
                case 5:
                case 99999:
                    if (tag == null || tag.intValue() != R.drawable.device_shoes) {
                        holder.image.setBackgroundResource(R.drawable.device_shoes);
                        holder.image.setTag(R.drawable.device_shoes);
                    }
                    break;
                case 1:
                case 6:
                    if (tag == null || tag.intValue() != R.drawable.device_smartstudent) {
                        holder.image.setBackgroundResource(R.drawable.device_smartstudent);
                        holder.image.setTag(R.drawable.device_smartstudent);
                    }
                    break;
                case 4:
                    if (tag == null || tag.intValue() != R.drawable.device_schoolbadge) {
                        holder.image.setBackgroundResource(R.drawable.device_schoolbadge);
                        holder.image.setTag(R.drawable.device_schoolbadge);
                    }
                    break;
                // Unknown types keep whatever picture the recycled holder already had.
                default://其它类型不更换图片
                    break;
            }
            // A bind_child_uid of 0 means no child is bound: the expanded row shows the bind
            // action. Otherwise it shows the map and settings actions.
            if (data.bind_child_uid == 0) {//非绑定状态
                holder.name.setText("未绑定");
                holder.oLayout.setVisibility(View.GONE);
                if (position == openindex) {
                    holder.bindLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.bindLayout.setVisibility(View.GONE);
                }
            } else {//绑定状态
                holder.name.setText(data.bind_child_name);
                holder.bindLayout.setVisibility(View.GONE);
                if (position == openindex) {
                    holder.oLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.oLayout.setVisibility(View.GONE);
                }
            }
            holder.imei.setText(String.format(Locale.getDefault(), "ID:%s", data.imei));
            holder.percent.setText(String.format(Locale.getDefault(), "%d%%", data.bat));
            // The battery value is used both as the shown percentage and as the level of the
            // battery image.
            holder.percentImage.setImageLevel(data.bat);
        }


        @NonNull
        @Override
        public DeviceHollder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new DeviceHollder(LayoutInflater.from(DeviceListActivity.this)
                    .inflate(R.layout.item_my_device, viewGroup, false));
        }

        /**
         * Toggles the expanded row. Example: with row 0 open, open(2) sets openindex to 2 and
         * refreshes rows 0 and 2; calling open(2) again sets it back to -1 and refreshes row 2. An
         * index outside the list, such as -1, is ignored.
         */
        void open(int index) {
            final int oldIndex = openindex;
            if (index >= 0 && index < getItemCount()) {
                if (oldIndex == index) {
                    openindex = -1;
                    notifyItemChanged(oldIndex);
                } else {
                    openindex = index;
                    if (oldIndex != -1) {
                        notifyItemChanged(oldIndex);
                    }
                    notifyItemChanged(openindex);
                }
            }
        }

        /**
         * Copies the chosen child's uid, name and images into the expanded row's device and
         * redraws that row; nothing happens when no valid row is expanded.
         */
        void updateOpen(ChildBean bean) {
            if (bean == null) return;
            if (openindex < 0 || openindex >= getItemCount()) {
                return;
            }
            DeviceData deviceData = deviceDatas.get(openindex);
            deviceData.bind_child_uid = bean.uid_child;
            deviceData.bind_child_name = bean.real_name;
            deviceData.img = bean.img;
            deviceData.img_thumbnail = bean.img_thumbnail;
            notifyItemChanged(openindex);
        }
    }

    /**
     * Every holder creates one click listener and shares it across the row body and its three
     * action views; the listener tells them apart by view id.
     */
    final class DeviceHollder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        View image;
        TextView name, imei, percent;
        ImageView percentImage;
        LinearLayout oLayout;//已绑定操作
        LinearLayout bindLayout;//未绑定操作
        TextView map, //已绑定操作1
                set,//已绑定操作2
                bind;//未绑定操作1

        View top, bottom, divider;

        DeviceHollder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.device_main_layout);
            image = itemView.findViewById(R.id.device_image);
            name = itemView.findViewById(R.id.device_name);
            imei = itemView.findViewById(R.id.device_imei);
            percent = itemView.findViewById(R.id.device_percent);
            percentImage = itemView.findViewById(R.id.device_percent_image);
            oLayout = itemView.findViewById(R.id.device_operation_layout);
            bindLayout = itemView.findViewById(R.id.device_bind_layout);
            map = itemView.findViewById(R.id.device_map);
            set = itemView.findViewById(R.id.device_set);
            bind = itemView.findViewById(R.id.device_bind);
            top = itemView.findViewById(R.id.device_top);
            bottom = itemView.findViewById(R.id.device_bottom);
            divider = itemView.findViewById(R.id.device_divider);
            UnDoubleClickListenerEx clickableView = new UnDoubleClickListenerEx() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent;
                    switch (v.getId()) {
                        case R.id.device_main_layout://展开和折叠，只有非wear才可以
                            if (!isWear) {
                                // getLayoutPosition is the position the user sees at the time of
                                // the click, which is also the index into deviceDatas.
                                deviceAdapter.open(getLayoutPosition());
                            } else {//智能穿戴进入地图管理
                                if(devicelocked(deviceDatas.get(getLayoutPosition()))) return;
                                intent = new Intent(DeviceListActivity.this, MapActivity.class);
                                intent.putExtra("device", deviceDatas.get(getLayoutPosition()));
                                startActivity(intent);
                            }
                            break;
                        case R.id.device_bind://绑定成员，跳转到ChildrenActivity
                            DeviceData data = deviceDatas.get(getLayoutPosition());
                            if(devicelocked(data)) return;
                            // Only a device whose main_user is not 0 may be bound to a child;
                            // otherwise a message is shown.
                            if (data.main_user != 0) {
                                intent = new Intent(DeviceListActivity.this, ChildrenActivity.class);
                                intent.putExtra("device", data);
                                intent.putExtra("tab", true);
                                // Started with request code 11 so that onActivityResult can apply
                                // the chosen child to this expanded row.
                                startActivityForResult(intent, 11);
                            } else {
                                showMessage("非主号不能设置");
                            }
                            break;
                        case R.id.device_map://地图管理，来自地图不直接进入地图，通过选择返回设置回主界面
                            if(devicelocked(deviceDatas.get(getLayoutPosition()))) return;
                            if (from_map) {
                                intent = new Intent();
                                intent.putExtra("device", deviceDatas.get(getLayoutPosition()));
                                // When opened from the map, the chosen device goes back to the
                                // caller as the result and this screen closes.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                intent = new Intent(DeviceListActivity.this, MapActivity.class);
                                intent.putExtra("device", deviceDatas.get(getLayoutPosition()));
                                startActivity(intent);
                            }
                            break;
                        case R.id.device_set://设备设置
                            data = deviceDatas.get(getLayoutPosition());
                            if (data.main_user == 0) {
                                showMessage("非主号不能设置");
                                return;
                            }
                            // Type 2 opens SetActivity_w_n, type 4 opens SchoolBadgeSetActivity,
                            // and every other type opens DeviceSetActivity; each one receives the
                            // device as the "device" extra.
                            switch (data.type) {
                                case 2:
                                    intent = new Intent(DeviceListActivity.this, SetActivity_w_n.class);
                                    break;
                                case 4:
                                    intent = new Intent(DeviceListActivity.this, SchoolBadgeSetActivity.class);
                                    break;
                                default:
                                    intent = new Intent(DeviceListActivity.this, DeviceSetActivity.class);
                                    break;
                            }
                            intent.putExtra("device", data);
                            startActivity(intent);
                            break;
                    }
                }

                // Status 4 means the device is locked: a dialog shows lock_reason, and true is
                // returned so the caller stops the action. A null device counts as not locked.
                private boolean devicelocked(DeviceData data) {
                    if(data == null) return false;
                    if(data.status == 4){//锁定状态
                        CommonDialog.Build(DeviceListActivity.this).setTitle("设备已锁定")
                                .setMessage(data.lock_reason)
                                .showclose();
                        return true;
                    }
                    return false;
                }
            };
            mainLayout.setOnClickListener(clickableView);
            map.setOnClickListener(clickableView);
            set.setOnClickListener(clickableView);
            bind.setOnClickListener(clickableView);
        }
    }
}
