/*
 * Lists a watch device's timed reminders and lets the user add, open or delete them. The device
 * arrives in the "device" extra, and the pull-to-refresh header starts automatically, so the list
 * loads through getData on open. Replies fill the shared remindDatas list, which RemindAdapter and
 * each RemindHollder read by position. Tapping a row opens RemindEditActivity with that reminder,
 * and a long press confirms and then sends a delete request. A local broadcast on
 * ACTION_UPDATE_LIST, sent through updateremindlist, restarts the refresh; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class RemindActivity extends BaseTitleActivity {
    /**
     * add() refuses once the adapter holds this many rows, so with a value of 1 a second reminder
     * can never be started from this screen.
     */
    public final int MAX_ADD_COUNT = 1;
    RecyclerView recyclerView;
    RemindAdapter adapter;
    LinearLayout nodataLayout;//无数据布局
    ImageView rightView;//右部增加按钮
    DeviceData deviceData;
    XRefreshView swipeRefreshLayout;
    /**
     * Backing list for the adapter. getData clears and refills it, and RemindAdapter.delete
     * removes from it, each followed by an adapter notification so row positions stay in step with
     * the list.
     */
    final List<RemindData> remindDatas = new ArrayList<>();
    BroadcastReceiver broadcastReceiver;
    /**
     * Shared by the receiver filter and updateremindlist; since it goes through
     * LocalBroadcastManager, only receivers in this app process see it.
     */
    private final static String ACTION_UPDATE_LIST = "action:update_remind_list";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        // Without a device the activity finishes before init and before the receiver is created,
        // which is why onDestroy checks the receiver for null.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        // startRefresh drives the XRefreshView listener set in init, so a broadcast ends in
        // getData rather than calling it directly.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ACTION_UPDATE_LIST)) {
                    swipeRefreshLayout.startRefresh();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * RemindEditActivity calls this after a successful save so that an open list reloads from the
     * server.
     */
    public static void updateremindlist(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_LIST));
    }

    private void init() {
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.remind_swiprefreshlayout);
        // With auto refresh on, the first onRefresh, and so the first getData, fires without any
        // pull from the user.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.remind_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.remind_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RemindAdapter();
        recyclerView.setAdapter(adapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);//状态改变不要动画效果
        recyclerView.setItemAnimator(itemAnimator);
        // The adapter uses only the default view type 0, so this caps the pool of spare row
        // holders at 10.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        nodataLayout = (LinearLayout) findViewById(R.id.remind_nodata);
        // The empty-state add button goes through the same add() limit check as the title button.
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
    }

    /**
     * Toggles the empty layout and the title add button only when the visibility actually flips.
     * Going from one row to zero, for example, shows the empty layout and removes the title
     * button; a repeat call in the same state changes nothing.
     */
    private void updateNodata() {
        if (adapter.getItemCount() == 0) {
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

    @Override
    public void initTitle() {
        setTitleMiddle("定时提醒");
        setDefaultBack();
        setRightView();
    }

    /**
     * The ImageView is created once and reused each time the title button is put back.
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onClickRight() {
        add();
    }

    /**
     * Only the device is passed, so RemindEditActivity builds a new RemindData with id 0 and saves
     * it as a new reminder.
     */
    private void add() {
        if (adapter.getItemCount() >= MAX_ADD_COUNT) {
            showMessage("最多只能设置" + MAX_ADD_COUNT + "条提醒");
            return;
        }
        Intent intent=new Intent(this,RemindEditActivity.class);
        intent.putExtra("device",deviceData);
        startActivity(intent);
    }

    /**
     * Sends the device imei and, in every reply, stops the refresh indicator first. On success the
     * content is read as a JSON array with one RemindData per element; on failure the content is
     * shown as the message. The JSONException catch covers building the request.
     */
    private void getData() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7, 64, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        // The list is cleared before parsing; a reply that is not a JSON array
                        // (such as empty content) leaves it empty, and the adapter is told so too.
                        remindDatas.clear();
                        try {
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int length = jsonArray.length();
                            JSONObject object;
                            for (int i = 0; i < length; i++) {
                                // optJSONObject gives null for an element that is not an object;
                                // RemindData then keeps its defaults, so the row shows empty text.
                                object = jsonArray.optJSONObject(i);
                                remindDatas.add(new RemindData(object));
                            }
                            adapter.refresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.refresh();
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
     * Sends all fields of the reminder and passes its id as an extra argument to startTcp, which
     * the callback reads back from getExtend. A reply content of 1 counts as success; any other
     * number shows a failure message.
     */
    private void delete(RemindData remindData) {
        if (remindData != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("id", remindData.id);
                jsonObject.put("remind_time", StringFormatUtil.getDateTimeString(remindData.date));
                jsonObject.put("context", remindData.context);
                jsonObject.put("imei", remindData.imei);
                showLoad();
                mHostInterface.startTcp(this, 7, 67, jsonObject.toString(), remindData.id
                        , new onTcpListener() {
                            @Override
                            public void onResult(Context context, TcpResult result) {
                                dismissLoad();
                                if (result.isSuccessed()) {
                                    int resu = Integer.parseInt(result.getContent());
                                    if (resu == 1) {
                                        showMessage("删除成功");
                                        // The row is removed by the id that travelled with the
                                        // request, not by a position, so rows that shifted while
                                        // the request was pending do not change which row is
                                        // removed.
                                        int id = (int) result.getExtend();
                                        adapter.delete(id);
                                    } else//其他错误
                                        showMessage("删除失败");
                                } else
                                    showMessage(result.getContent());
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //Recyclerview 提醒数据
    final class RemindAdapter extends RecyclerView.Adapter<RemindHollder> {
        /**
         * Same pattern as the time label in RemindEditActivity, so a row and the editor show a
         * date alike.
         */
        final SimpleDateFormat sp = new SimpleDateFormat("yyyy年MM月dd日  HH:mm", Locale.getDefault());

        @Override
        public RemindHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RemindHollder(LayoutInflater.from(RemindActivity.this).inflate(R.layout.item_remind, parent, false));
        }

        @Override
        public void onBindViewHolder(RemindHollder holder, int position) {
            RemindData remindData = remindDatas.get(position);
            // A reminder without a date shows as an empty row rather than failing in format.
            holder.textView.setText(remindData.date == null ? "" : sp.format(remindData.date));
        }

        @Override
        public int getItemCount() {
            return remindDatas.size();
        }

        //删除数据
        void delete(int id) {
            int count = getItemCount();
            if (count == 0)
                return;
            for (int i = 0; i < count; i++) {
                if (remindDatas.get(i).id == id) {
                    notifyItemRemoved(i);
                    remindDatas.remove(i);
                    notifyItemRangeChanged(i, getItemCount());
                    updateNodata();
                    break;
                }
            }
        }
        /**
         * With one or more rows, the empty layout is hidden and the title button removed before
         * updateNodata runs. updateNodata then finds the layout already GONE and does not put the
         * button back, so a loaded list has no title add button. With zero rows, updateNodata
         * shows the empty layout.
         */
        void refresh() {
            int count = getItemCount();
            if (count >= 1) {
                if (count > 0) {
                    nodataLayout.setVisibility(View.GONE);
                }
                removeRight();
            }
            updateNodata();
            notifyDataSetChanged();
        }
    }

    /**
     * Each holder wires its own click and long-press handlers and resolves its reminder from
     * remindDatas at event time.
     */
    final class RemindHollder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView textView;

        RemindHollder(View itemView) {
            super(itemView);
            textView=(TextView)itemView.findViewById(R.id.remind_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(RemindActivity.this, RemindEditActivity.class);
                    intent.putExtra("device", deviceData);
                    // getLayoutPosition is read at click time, so the reminder sent matches the
                    // row as it is laid out now.
                    intent.putExtra("remind",remindDatas.get(getLayoutPosition()));
                    startActivity(intent);
                }
            });
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            CommonDialog.Build(RemindActivity.this).setMessage("确定要删除吗？").setConfirm(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when the dialog's confirm is pressed, not when
                            // the long press happened.
                            delete(remindDatas.get(getLayoutPosition()));
                        }
                    }
            ).showconfirm();
            // Returning true consumes the long press, so the row's click handler does not also
            // open the editor.
            return true;
        }
    }
}
