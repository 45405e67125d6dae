/*
 * Lists a device's alarm clocks and lets the user add, edit and switch them on or off. clockDatas
 * is the one list shared by the activity, ClockAdapter and each ClockHollder: getClock refills it
 * from the TCP reply, the adapter binds from it, and switch changes are sent through UpdataClock.
 * A switch change is written back into the list only after the reply confirms it. Adding or
 * editing starts ClockEditActivity with request code 11, and onActivityResult either removes one
 * clock locally or reloads the list. updateNodata keeps the empty view and the title's add button
 * in step with the list size.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.util.DataFormat;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClockActivity extends BaseTitleActivity {
    /**
     * Shared backing list, indexed by adapter position; it is final and only cleared and refilled,
     * so the adapter always reads the same instance.
     */
    final List<ClockData> clockDatas = new ArrayList<>();
    RecyclerView clockRecyclerView;
    ClockAdapter clockAdapter;
    XRefreshView swipeRefreshLayout;
    ImageView rightView;
    DeviceData deviceData;
    LinearLayout nodataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
    }

    private void init() {
        //swipe
        swipeRefreshLayout = findViewById(R.id.clock_swipe_layout);
        // getClock is called only from onRefresh below, so both the load requested by auto refresh
        // and startRefresh in onActivityResult go through this listener.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.clock_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getClock();
            }
        });

        clockRecyclerView = findViewById(R.id.clock_recyclerview);
        clockRecyclerView.setHasFixedSize(true);
        clockRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        clockAdapter = new ClockAdapter();
        clockRecyclerView.setAdapter(clockAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Change animations are off so rebinding a row after a failed switch update, or after
        // remove, does not cross-fade it.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        clockRecyclerView.setItemAnimator(defaultItemAnimator);
        // Keeps up to 10 spare views of view type 0, the only type this adapter creates since it
        // does not override getItemViewType.
        clockRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        nodataLayout = findViewById(R.id.clock_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is used for both add and edit. A result with a non-zero id removes that
        // clock from the list, e.g. id 7 drops the row whose ClockData.id is 7; a missing intent
        // or id 0 reloads the whole list instead.
        if (resultCode == RESULT_OK && requestCode == 11) {
            int id = 0;
            if (data == null) {
                id = 0;
            } else
                id = data.getIntExtra("id", 0);

            if (id == 0) {
                swipeRefreshLayout.startRefresh();
            } else {
                clockAdapter.remove(id);
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("闹钟");
        setDefaultBack();
        setRightView();
    }

    @Override
    public void onClickRight() {
        add();
    }

    private void setRightView() {
        // The image view is created once and reused each time the add button is shown again.
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }

    /**
     * Shows the empty layout and drops the add button when the list is empty, and the reverse
     * otherwise. The visibility checks make repeated calls change nothing, so removeRight and
     * setRightView run only when the state actually flips.
     */
    private void updateNodata() {
        if (clockAdapter.getItemCount() == 0) {
            if (nodataLayout.getVisibility() != View.VISIBLE) {
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();
            }
        } else {
            if (nodataLayout.getVisibility() != View.GONE) {
                nodataLayout.setVisibility(View.GONE);
                setRightView();
            }
        }
    }

    /**
     * 获取闹钟
     */
    private void getClock() {
        try {
            JSONObject temp = new JSONObject();
            temp.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7, 0x15, temp.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            // The list is cleared only after a successful reply, so on a failed
                            // request the old rows stay shown.
                            clockDatas.clear();
                            JSONObject temp = new JSONObject(result.getContent());

                            // optJSONArray returns null when "mt_alarm" is missing, which is
                            // treated as an empty list.
                            JSONArray array = temp.optJSONArray("mt_alarm");
                            int length = array == null ? 0 : array.length();
                            for (int i = 0; i < length; i++) {
                                clockDatas.add(new ClockData(array.optJSONObject(i)));
                            }

                            clockAdapter.notifyDataSetChanged();
                            updateNodata();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改闹钟
     */
    private void UpdataClock(final ClockUpdate clockUpdate) {
        if (clockUpdate == null) return;
        try {
            // Reads the row's current values and sends them unchanged except limiter, which takes
            // the new switch state (1 on, 0 off); ring is always sent as CH1.
            ClockData clockData = clockDatas.get(clockUpdate.position);
            //修改操作
            JSONObject temp = new JSONObject();
            temp.put("id", clockData.id);
            temp.put("imei", clockData.imei);
            temp.put("day", clockData.days);
            temp.put("alarm_time", clockData.alarm_time);
            temp.put("limiter", clockUpdate.check ? 1 : 0);
            temp.put("ring", "CH1");
            JSONObject up = new JSONObject();
            // The alarm is wrapped under mt_alarm with type 1 and sent as command 0x16 in group 7.
            // clockUpdate rides along as the extra argument and is read back in the callback.
            up.put("mt_alarm", temp);
            up.put("type", 1);
            showLoad();
            mHostInterface.startTcp(this, 7, 0x16, up.toString(), clockUpdate, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    ClockUpdate clockUpdate = (ClockUpdate) result.getExtend();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject temp = new JSONObject(result.getContent());
                            // Only res 2 counts as success; then the stored limiter is updated to
                            // match the switch, which already shows the new state.
                            if (temp.optInt("res") == 2) {
                                showMessage("设置成功");
                                clockDatas.get(clockUpdate.position).limiter = clockUpdate.check ? 1 : 0;
                            } else {
                                showMessage("设置失败");
                                // On failure the row is rebound from the unchanged limiter, which
                                // flips the switch back. The bind code detaches the listener
                                // first, so this does not send another update.
                                clockAdapter.notifyItemChanged(clockUpdate.position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showMessage(result.getContent());
                        // As above, rebinding restores the switch to the stored state.
                        clockAdapter.notifyItemChanged(clockUpdate.position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void add() {
        Intent intent = new Intent(this, ClockEditActivity.class);
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, 11);
    }

    /**
     * Pairs the adapter position of a toggled row with the requested switch state so the callback
     * can update or restore that row.
     */
    static final class ClockUpdate {
        boolean check;
        int position;

        ClockUpdate(int position, boolean check) {
            this.position = position;
            this.check = check;
        }
    }

    final class ClockAdapter extends RecyclerView.Adapter<ClockHollder> {

        @Override
        public int getItemCount() {
            return clockDatas.size();
        }

        @Override
        public void onBindViewHolder(ClockHollder holder, int position) {
            ClockData clockData = clockDatas.get(position);
            holder.time.setText(DataFormat.getTimeString(clockData.alarm_time));
            holder.week.setText(DataFormat.getWeekString(clockData.days));
            // The listener is removed before setChecked and restored after, so setting the state
            // while binding does not fire onCheckedChanged and send an update.
            holder.switchbutton.setOnCheckedChangeListener(null);
            holder.switchbutton.setChecked(clockData.limiter != 0);
            holder.switchbutton.setOnCheckedChangeListener(holder);
        }

        @Override
        public ClockHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClockHollder(LayoutInflater.from(ClockActivity.this).inflate(R.layout.item_clock, parent, false));
        }

        /**
         * Finds the first clock with the given id and removes it; an id not in the list changes
         * nothing.
         */
        void remove(int id) {
            if (clockDatas.isEmpty()) return;
            for (int index = 0; index < clockDatas.size(); index++) {
                if (id != clockDatas.get(index).id) continue;
                notifyItemRemoved(index);
                clockDatas.remove(index);
                // the items after the removed one shift up and need rebinding
                notifyItemRangeChanged(index, getItemCount() - index);
                // Removing the last clock switches to the empty view.
                updateNodata();
                break;
            }
        }

    }

    /**
     * Holds one row's views and is its own switch listener, so a toggle reports the row's layout
     * position to UpdataClock.
     */
    final class ClockHollder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView time, week;
        Switch switchbutton;

        ClockHollder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.clock_time);
            week = itemView.findViewById(R.id.clock_week);
            switchbutton = itemView.findViewById(R.id.clock_switch_button);
            switchbutton.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(ClockActivity.this, ClockEditActivity.class);
                    // Opens the editor for the clock at the row's current layout position, passing
                    // the ClockData and the device as extras; the result comes back to
                    // onActivityResult with code 11.
                    intent.putExtra("clock", clockDatas.get(getLayoutPosition()));
                    intent.putExtra("device", deviceData);
                    startActivityForResult(intent, 11);
                }
            });
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            UpdataClock(new ClockUpdate(getLayoutPosition(), isChecked));
        }
    }
}
