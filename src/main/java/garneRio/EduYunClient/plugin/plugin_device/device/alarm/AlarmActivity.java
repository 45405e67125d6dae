/*
 * Lists a device's detach alarms and lets the user switch each one on or off, add one, or open one
 * for editing. The list is loaded from the server with the device imei when the pull-to-refresh
 * view refreshes. alarmDatas is the one list that the loader, the switch handler and the adapter
 * all read and write by position. Toggling a switch sends the whole record with the new open flag.
 * On failure the row is rebound from the unchanged record. Adding and editing both open
 * AlarmEditActivity with request code 11, and its result either removes one entry locally or
 * reloads the list.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class AlarmActivity extends BaseTitleActivity {
    LinearLayout nodataLayout;
    RelativeLayout textLayout;

    DeviceData deviceData;
    ImageView rightView;

    RecyclerView alarmRecyclerView;
    XRefreshView swipeRefreshLayout;
    AlarmAdapter alarmAdapter;
    /**
     * Owned by the activity and read by the adapter directly, so every change to it must be
     * followed by a matching adapter notification.
     */
    final List<AlarmData> alarmDatas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.alarm_swipe_layout);
        // No other code calls getAlarm except onRefresh, so the first load depends on this auto
        // refresh.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.alarm_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getAlarm();
            }
        });
        alarmRecyclerView = findViewById(R.id.alarm_recyclerview);
        alarmRecyclerView.setHasFixedSize(true);
        alarmRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        alarmAdapter = new AlarmAdapter();
        alarmRecyclerView.setAdapter(alarmAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // With change animations off, the notifyItemChanged used to revert a switch rebinds the
        // row in place instead of cross-fading it.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        alarmRecyclerView.setItemAnimator(defaultItemAnimator);
        // The adapter does not override getItemViewType, so 0 is its only view type; up to 10
        // spare rows of it are kept for reuse.
        alarmRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        nodataLayout = findViewById(R.id.alarm_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
        textLayout = findViewById(R.id.alarm_text_layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 comes from both the add action and a row click. A returned "id" removes that
        // entry from the list locally, while a missing or empty id reloads the whole list from the
        // server.
        if (resultCode == RESULT_OK && requestCode == 11) {
            String id = null;
            if (data != null) {
                id = data.getStringExtra("id");
            }
            if (TextUtils.isEmpty(id)) {
                swipeRefreshLayout.startRefresh();
            } else {
                alarmAdapter.remove(id);
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("脱落报警");
        setDefaultBack();
        setRightView();
    }

    @Override
    public void onClickRight() {
        add();
    }

    private void add() {
        Intent intent = new Intent(this, AlarmEditActivity.class);
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, 11);
    }

    /**
     * The add icon view is created once and reused, because updateNodata removes and restores the
     * right title view as the list empties and fills.
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }

    /**
     * The visibility checks make this run only on a change of state. For example, when the last
     * entry is removed, the text header is hidden and the empty layout is shown. The title add
     * button is also dropped then, because the empty layout carries its own add button.
     */
    private void updateNodata() {
        if (alarmAdapter.getItemCount() == 0) {
            if (nodataLayout.getVisibility() != View.VISIBLE) {
                textLayout.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();
            }
        } else {
            if (nodataLayout.getVisibility() != View.GONE) {
                textLayout.setVisibility(View.VISIBLE);
                nodataLayout.setVisibility(View.GONE);
                setRightView();
            }
        }
    }

    /**
     * The refresh indicator is stopped first, whatever the outcome. On success the old entries are
     * cleared before parsing, and a reply without a "detachs" array leaves an empty list and shows
     * the empty layout. A failed request keeps the old entries and shows the error text.
     */
    private void getAlarm() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7, 52, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            alarmDatas.clear();
                            JSONObject jsonObject1 = new JSONObject(result.getContent());
                            JSONArray detachs = jsonObject1.optJSONArray("detachs");
                            if (detachs != null) {
                                int length = detachs.length();
                                for (int i = 0; i < length; i++) {
                                    alarmDatas.add(new AlarmData(detachs.optJSONObject(i)));
                                }
                            }
                            alarmAdapter.notifyDataSetChanged();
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
     * Sends the full stored record with only is_open taken from the switch. The AlarmUpdate goes
     * along as the extend object, so the callback knows which row and which state were requested.
     */
    private void UpdateAlarm(AlarmUpdate alarmUpdate) {
        try {
            AlarmData alarmData = alarmDatas.get(alarmUpdate.position);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", alarmData.imei);
            jsonObject.put("detach_id", alarmData.detach_id);
            jsonObject.put("is_open", alarmUpdate.check ? 1 : 0);
            jsonObject.put("week", alarmData.week);
            // The two times are sent as strings built from their int values, for example 480
            // becomes "480".
            jsonObject.put("begin_time", "" + alarmData.begin_time);
            jsonObject.put("end_time", "" + alarmData.end_time);
            showLoad();
            mHostInterface.startTcp(this, 7, 53, jsonObject.toString(), alarmUpdate, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    AlarmUpdate au = (AlarmUpdate) result.getExtend();
                    if (result.isSuccessed()) {
                        int code = Integer.parseInt(result.getContent());
                        // Here the success code is 0; the switch already shows the new state, so
                        // only the stored flag is updated to match.
                        if (code == 0) {
                            showMessage("操作成功");
                            AlarmData alarmData = alarmDatas.get(au.position);
                            alarmData.is_open = au.check ? 1 : 0;
                        } else {
                            showMessage("操作失败");
                            // Rebinding from the unchanged record sets the switch back. For
                            // example, a switch turned on for a record with is_open 0 returns to
                            // off.
                            alarmAdapter.notifyItemChanged(au.position);
                        }
                    } else {
                        showMessage(result.getContent());
                        alarmAdapter.notifyItemChanged(au.position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final class AlarmAdapter extends RecyclerView.Adapter<AlarmHollder> {
        @Override
        public int getItemCount() {
            return alarmDatas.size();
        }

        @Override
        public void onBindViewHolder(AlarmHollder holder, int position) {
            AlarmData alarmData = alarmDatas.get(position);
            holder.time.setText(DataFormat.getTimeString(alarmData.begin_time) + "-" + DataFormat.getTimeString(alarmData.end_time));
            holder.week.setText(DataFormat.getWeekString(alarmData.week));
            // The listener is detached while the checked state is set from data, so binding a row
            // never sends an update request; it is attached again afterwards.
            holder.switchbutton.setOnCheckedChangeListener(null);
            holder.switchbutton.setChecked(alarmData.is_open != 0);
            holder.switchbutton.setOnCheckedChangeListener(holder);
        }

        @Override
        public AlarmHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlarmHollder(LayoutInflater.from(AlarmActivity.this).inflate(R.layout.item_silence, parent, false));
        }

        /**
         * Searches by detach_id and removes only the first match. An empty id, an empty list, or
         * an id that is not found changes nothing.
         */
        void remove(String id) {
            if (TextUtils.isEmpty(id) || alarmDatas.isEmpty()) return;
            for (int i = 0; i < alarmDatas.size(); i++) {
                if (id.equals(alarmDatas.get(i).detach_id)) {
                    notifyItemRemoved(i);
                    alarmDatas.remove(i);
                    // rebind the items that moved up so their positions stay current
                    notifyItemRangeChanged(i, getItemCount() - i);
                    updateNodata();
                    return;
                }
            }
        }
    }

    /**
     * Positions are read with getLayoutPosition at event time rather than saved at bind, so clicks
     * and toggles address the row's current index in alarmDatas.
     */
    final class AlarmHollder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView time;
        TextView week;
        Switch switchbutton;

        AlarmHollder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time_time);
            week = itemView.findViewById(R.id.time_week);
            switchbutton = itemView.findViewById(R.id.time_switch_button);
            switchbutton.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(AlarmActivity.this, AlarmEditActivity.class);
                    // Passing the existing record here lets the edit screen tell an edit apart
                    // from the add flow, which sends only the device.
                    intent.putExtra("alarm", alarmDatas.get(getLayoutPosition()));
                    intent.putExtra("device", deviceData);
                    startActivityForResult(intent, 11);
                }
            });
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            UpdateAlarm(new AlarmUpdate(getLayoutPosition(), isChecked));
        }
    }

    /**
     * Carries the row index and the requested switch state through the asynchronous request and
     * back to its callback.
     */
    final static class AlarmUpdate {
        int position;
        boolean check;

        AlarmUpdate(int position, boolean check) {
            this.position = position;
            this.check = check;
        }
    }
}
