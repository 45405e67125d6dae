/*
 * Loads the attendance types open to the signed-in user over the app's TCP channel and lists them.
 * Tapping a type with target 2 or 3 either returns it or moves on to the struct picker. The
 * boolean "IntentData" extra picks the mode. When true, the screen was opened for a result and
 * returns the tapped AttendanceManualBean with RESULT_OK. When false, it starts
 * ManualSelectStructActivity with the type's details and shows a help button in the title. If the
 * response yields no types, a dialog appears and the screen closes when it is dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualHelpActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ManualSelectAttendanceActivity extends BaseTitleActivity {
    private AttendanceAdapter mAdapter;
    /**
     * Backing list read by the adapter; it is filled only by RecyclerUtil.updateRecycler with the
     * parsed response.
     */
    private final List<AttendanceManualBean> itemDatas = new ArrayList<>();
    /**
     * Set once in onCreate from the intent; decides what a tap does and whether the help button
     * appears.
     */
    private boolean mForResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_select_recycler);
        mForResult = getIntent().getBooleanExtra("IntentData", false);
        if (!mForResult)
            setTitleRight("帮助");
        initLayout();
        // initLayout must run first so mAdapter exists when the response arrives.
        requestAttendances();
    }

    private void requestAttendances() {
        try {
            JSONObject object = new JSONObject();
            // The request body carries the user id plus the school and class of the current
            // identity.
            object.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            object.put("school_id", identityBean.school_id);
            object.put("class_id", identityBean.class_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 29, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult bean) {
                    // The loading indicator is dismissed before anything else in the callback, on
                    // success and on failure.
                    dismissLoad();
                    if (bean.isSuccessed()) {//成功
                        try {
                            List<AttendanceManualBean> list = new ArrayList<>();
                            JSONObject object = new JSONObject(bean.getContent());
                            JSONArray array = object.optJSONArray("list");
                            // A missing list array or a null entry is skipped, so a malformed
                            // response becomes an empty list rather than an error.
                            if (array != null) {
                                AttendanceManualBean manualBean;
                                JSONObject temp;
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    temp = array.optJSONObject(i);
                                    if (temp != null) {
                                        manualBean = new AttendanceManualBean(temp);
                                        list.add(manualBean);
                                    }
                                }
                            }
                            RecyclerUtil.updateRecycler(mAdapter, itemDatas, list);
                            // Checked after the update, so any empty result, including one with no
                            // list array, shows the dialog that closes the screen.
                            if (mAdapter.getItemCount() == 0)
                                noAtt();
                        } catch (Exception e) {
                            // Parse errors are only printed; no dialog or message is shown.
                            e.printStackTrace();
                        }
                    } else {//失败
                        // On failure the response content is shown directly as the message.
                        showMessage(bean.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the JSON is only printed; it happens before showLoad, so no
            // request is sent and no loading indicator appears.
            e.printStackTrace();
        }
    }

    private void noAtt() {
        CommonDialog.Build(this)
                .setMessage("没有可选择的考勤类型")
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // However the dialog is closed, this screen ends, since there is nothing
                        // to pick.
                        finish();
                    }
                })
                .showclose();
    }

    private void initLayout() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.manual_select_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps up to 15 recycled holders for view type 0, the only type here because the adapter
        // does not override getItemViewType.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new AttendanceAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择考勤类型");
    }

    @Override
    public void onClickRight() {
        // The help button handled here is added only when the screen was not opened for a result.
        startActivity(new Intent(this, AttendanceManualHelpActivity.class));
    }

    private class AttendanceAdapter extends RecyclerView.Adapter<ManualSelectItem> {
        @NonNull
        @Override
        public ManualSelectItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each holder uses the default primary type and gets its click listener once, here;
            // the bean it passes on is whatever onBindViewHolder last set.
            ManualSelectItem selectItem = new ManualSelectItem(LayoutInflater.from(ManualSelectAttendanceActivity.this).inflate(R.layout.view_attendance_manual_select_primary_item, parent, false));
            selectItem.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                @Override
                public void onClickItem(ManualSelectItem item, Object object) {
                    if (object instanceof AttendanceManualBean) {
                        AttendanceManualBean temp = (AttendanceManualBean) object;
                        // only targets 2 and 3 can be selected
                        if (temp.target == 2 || temp.target == 3) {
                            if (mForResult) {
                                Intent intent = new Intent();
                                intent.putExtra("IntentData", temp);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Intent intent = new Intent(ManualSelectAttendanceActivity.this, ManualSelectStructActivity.class);
                                AttendanceManualSelectIntentData selectIntentData = new AttendanceManualSelectIntentData();
                                // The type's id, name, target and merge flag go into the struct
                                // picker's intent data; this screen stays open beneath it.
                                selectIntentData.mTarget = temp.target;
                                selectIntentData.mAttendanceId = temp.id;
                                selectIntentData.mAttendanceName = temp.name;
                                selectIntentData.is_merge = temp.is_merge;
                                intent.putExtra("IntentData", selectIntentData);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            // Type rows show no arrow but keep the divider.
            selectItem.setArrow(false);
            selectItem.setDivider(true);
            return selectItem;
        }

        @Override
        public void onBindViewHolder(@NonNull ManualSelectItem selectItem, int position) {
            // setData stores the bean, so a later tap on this row reports it.
            selectItem.setData(itemDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }
}
