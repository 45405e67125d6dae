/*
 * Lets the user tick attendance periods for one attendance type and returns the ticked ones to the
 * caller. The ids preselected in the incoming intent data seed attendanceSet, which then holds the
 * whole selection. A TCP request fetches the period list, ids the server no longer returns are
 * pruned, and the RecyclerView is refreshed. The list shows a select-all row at position 0 and one
 * row per period below it, so an adapter position is the list index plus one. Each toggle changes
 * attendanceSet first and then pushes the new checked state to the affected rows as Boolean
 * payloads.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectAttIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SelectAttendanceActivity extends BaseTitleActivity {
    /**
     * Intent data; after onCreate only its attendance type is read.
     */
    private AttendanceSelectAttIntentData mData;
    private AttendanceAdapter mAdapter;
    /**
     * Periods from the last successful response, in server order; row i + 1 shows
     * itemDatas.get(i).
     */
    private final List<AttendanceBean> itemDatas = new ArrayList<>();
    /**
     * Ids of ticked periods. It can hold ids absent from itemDatas until a response prunes them.
     */
    private final Set<Integer> attendanceSet = new HashSet<>();
    /**
     * Item count after the last response, used by isAll; stays 0 until a response arrives.
     */
    private int attendanceSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceSelectAttIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The preselected ids are moved into attendanceSet, then cleared and dropped from mData,
        // so attendanceSet is the only selection state from here on.
        if (mData.attIds != null) {
            if (mData.attIds.size() > 0) {
                attendanceSet.addAll(mData.attIds);
                mData.attIds.clear();
            }
            mData.attIds = null;
        }

        // initLayout must run before the request so that mAdapter exists when the response
        // callback notifies it.
        setContentView(R.layout.activity_select);
        initLayout();
        requestAttendances();
    }

    private void requestAttendances() {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            json.put("attendance_type", mData.getAttendanceType());
            showLoad();
            // This callback is the only place itemDatas is filled; the loading indicator is
            // dismissed on success and on failure alike.
            mHostInterface.startTcp(this, 21, 17, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The size is captured before clearing so the adapter update receives
                            // both the previous and the new item counts.
                            int oldSize = itemDatas.size();
                            itemDatas.clear();
                            JSONObject resultJson = new JSONObject(result.getContent());
                            JSONArray attsJson = resultJson.optJSONArray("att_list");
                            // Collects the ids of all parsed periods for pruning stale selections;
                            // null entries in att_list are skipped.
                            Set<Integer> idSet = new HashSet<>();
                            if (attsJson != null) {
                                int size = attsJson.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject attJson = attsJson.optJSONObject(i);
                                    if (attJson != null) {
                                        AttendanceBean bean = new AttendanceBean(attJson);
                                        idSet.add(bean.id);
                                        itemDatas.add(bean);
                                    }
                                }
                            }
                            // Pruning before attendanceSize and the header refresh keeps isAll
                            // comparing only ids that are on screen. Example: preselected {3, 9}
                            // and a response with ids 3 and 5 leave the set as {3}.
                            if (attendanceSet.size() > 0) {
                                deleteInvalid(idSet);
                            }
                            attendanceSize = itemDatas.size();
                            RecyclerUtil.notifyItemChanged(mAdapter, oldSize, attendanceSize, 1);
                            // The dialog closes the screen without calling setResult, so the
                            // caller receives RESULT_CANCELED.
                            if (attendanceSize == 0) {
                                noAttendance();
                            }
                            // Refreshes the select-all row, since restored selections may already
                            // cover every period.
                            checkAll();
                        } catch (Exception e) {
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

    private void noAttendance() {
        CommonDialog.Build(this).setMessage("没有考勤时段").setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    // 移除已选中但不在返回列表中的考勤时段，每次删除一个后重新遍历
    private void deleteInvalid(Set<Integer> idSet) {
        // An empty response clears every selection at once. Otherwise the loop breaks right after
        // each removal, because changing a HashSet while a for-each walks it throws
        // ConcurrentModificationException. The recursive call restarts the scan, so the recursion
        // depth equals the number of stale ids.
        if (idSet.size() == 0) {
            attendanceSet.clear();
        } else {
            boolean loop = false;
            for (int attId : attendanceSet) {
                if (!idSet.contains(attId)) {
                    attendanceSet.remove(attId);
                    loop = true;
                    break;
                }
            }
            if (loop) {
                deleteInvalid(idSet);
            }
        }

    }

    private void initLayout() {
        RecyclerView selectRecycle = findViewById(R.id.select_recycle);
        selectRecycle.setLayoutManager(new LinearLayoutManager(this));
        // View type 0 is the single select-all row, so one spare holder is enough; type 1 period
        // rows keep up to 15.
        RecyclerView.RecycledViewPool pool = selectRecycle.getRecycledViewPool();
        pool.setMaxRecycledViews(0, 1);
        pool.setMaxRecycledViews(1, 15);
        selectRecycle.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new AttendanceAdapter();
        selectRecycle.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择考勤时段");
        setTitleRight("完成");
    }

    /**
     * Returns the ticked periods as full beans in itemDatas order. When nothing is ticked no extra
     * is added, and the filter screen then reads the list as null.
     */
    @Override
    public void onClickRight() {
        Intent data = new Intent();
        if (attendanceSet.size() > 0) {
            ArrayList<AttendanceBean> list = new ArrayList<>();
            for (AttendanceBean bean : itemDatas) {
                if (attendanceSet.contains(bean.id)) {
                    list.add(bean);
                }
            }
            data.putParcelableArrayListExtra("IntentData", list);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * True only when at least one period exists and every one is ticked, so an empty list never
     * counts as all selected. Example: 4 periods with 4 ticked ids give true, 3 give false. Two
     * periods sharing one id keep the set smaller than attendanceSize, so this stays false.
     */
    private boolean isAll() {
        return attendanceSize > 0 && attendanceSet.size() == attendanceSize;
    }

    /**
     * Sends the current all-selected state as a payload to row 0 only.
     */
    private void checkAll() {
        mAdapter.notifyItemChanged(0, isAll());
    }

    private void selectAll() {
        for (AttendanceBean bean : itemDatas) {
            attendanceSet.add(bean.id);
        }
        // The payload reaches the header and every period row; each row gets the same value,
        // isAll() computed after the loop.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    private void clearAll() {
        attendanceSet.clear();
        // A false payload unticks every row, the header included.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * keyId is the period id and position the holder's layout position, header included. The set
     * is toggled first, the new state goes to that row as a payload, and then the header is
     * updated in case the tap completed or broke a full selection.
     */
    private void clickItem(int keyId, int position) {
        boolean b = attendanceSet.contains(keyId);
        if (b) {
            attendanceSet.remove(keyId);
        } else {
            attendanceSet.add(keyId);
        }
        b = !b;
        mAdapter.notifyItemChanged(position, b);
        checkAll();
    }

    /**
     * Position 0 is the select-all row (view type 0); a position p >= 1 binds itemDatas.get(p -
     * 1), which is why getItemCount adds one.
     */
    private class AttendanceAdapter extends RecyclerView.Adapter<SelectItem> {

        @NonNull
        @Override
        public SelectItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                SelectItem selectItem = new SelectItem(0, LayoutInflater.from(SelectAttendanceActivity.this).inflate(R.layout.view_attendance_admin_select_all, parent, false));
                selectItem.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                    @Override
                    public void onClickItem(SelectItem holder, Object data) {
                        if (isAll()) {
                            clearAll();
                        } else {
                            selectAll();
                        }
                    }
                });
                return selectItem;
            } else {
                SelectItem selectItem = new SelectItem(1, LayoutInflater.from(SelectAttendanceActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item, parent, false));
                selectItem.setOnClickItemListener(new SelectItem.onClickItemListener() {
                    @Override
                    public void onClickItem(SelectItem holder, Object data) {
                        clickItem(holder.getKeyId(), holder.getLayoutPosition());
                    }

                    @Override
                    public void onClickOpen(SelectItem holder, Object data) {
                        // Tapping the open control on a period row toggles it the same way as
                        // tapping the row.
                        onClickItem(holder, data);
                    }
                });
                selectItem.setArrow(false);
                selectItem.setDivider(true);
                return selectItem;
            }

        }

        @Override
        public void onBindViewHolder(@NonNull SelectItem holder, int position, @NonNull List<Object> payloads) {
            // Payloads from this activity's notify calls carry only the new checked state as a
            // Boolean; the first one is applied without rebinding the bean. Without a payload a
            // full bind runs.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.updateSelected((boolean) payloads.get(0));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull SelectItem holder, int position) {
            switch (holder.type) {
                case 0:
                    holder.updateSelected(isAll());
                    break;
                case 1:
                    holder.setData(itemDatas.get(position - 1));
                    // The checked state is rebuilt from attendanceSet on every full bind, so a
                    // recycled holder keeps no stale tick.
                    holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return itemDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
