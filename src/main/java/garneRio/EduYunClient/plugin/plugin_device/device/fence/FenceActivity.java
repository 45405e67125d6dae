/*
 * Shows one device's geofences in a pull-to-refresh list and lets the user add, edit, delete and
 * switch alarms on them. The device comes in as the "device" Intent extra. Every server call goes
 * through mHostInterface.startTcp with a JSON string and a callback. Loading refills the shared
 * fenceDatas list that the adapter reads. Deleting and alarm toggles change that list using the
 * value handed back by getExtend. Adding and editing open FenceEditActivity with request code 11,
 * and a successful return refreshes the list. The empty-state view and the title-bar add button
 * follow the fence count, which addFence caps at MAX_FENCE_COUNT.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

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
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class FenceActivity extends BaseTitleActivity {
    DeviceData deviceData;
    RecyclerView fenceRecyclerView;
    FenceAdapter fenceAdapter;
    LinearLayout nodataLayout;
    XRefreshView swipeRefreshLayout;
    /**
     * Fence limit: at this count updateNodata removes the title add button, and addFence returns
     * without opening the editor.
     */
    private final static int MAX_FENCE_COUNT=5;
    /**
     * Single backing list for the adapter. It is refilled by getFenceList, shrunk by the adapter's
     * deleteFence and has alarm flags changed by SetFenceAlarm, so each change must be followed by
     * an adapter notify call to keep rows in step.
     */
    final List<FenceData> fenceDatas=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        deviceData = getIntent().getParcelableExtra("device");
        // Without a device there is no imei to query, so the screen closes before init runs and no
        // views are wired.
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
        } else
            init();
    }

    private void init() {
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.fence_swipe_layout);
        // No direct call to getFenceList is made in init; loading always goes through the refresh
        // listener set below.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.fence_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getFenceList();
            }
        });
        fenceRecyclerView = (RecyclerView) findViewById(R.id.fence_recyclerview);
        fenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fenceAdapter = new FenceAdapter();
        fenceRecyclerView.setAdapter(fenceAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);//禁用更新Item动画
        fenceRecyclerView.setItemAnimator(animator);
        // The adapter never overrides the view type, so every row is type 0 and this pool setting
        // covers all rows.
        fenceRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        nodataLayout=(LinearLayout)findViewById(R.id.fence_nodata_layout);
        // The empty-state button uses the same addFence path as the title button, so the count
        // limit applies to both.
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                addFence();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11 is the request code used by editFence; only a RESULT_OK return refreshes, and
        // startRefresh goes through the listener, which calls getFenceList.
        if(resultCode==RESULT_OK && requestCode==11){
            swipeRefreshLayout.startRefresh();
        }
    }

    /**
     * Sends the device imei as command 7/29. The "mt_fence" array in the reply is turned into
     * FenceData objects, one per element.
     */
    private void getFenceList() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei",deviceData.imei);
            mHostInterface.startTcp(this, 7, 29, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // Stopped before checking the outcome, so the refresh indicator ends on
                    // failure as well as success.
                    swipeRefreshLayout.stopRefresh();
                    if(tcpResult.isSuccessed()){
                        try {
                            JSONObject jsonObject=new JSONObject(tcpResult.getContent());
                            JSONArray array=jsonObject.getJSONArray("mt_fence");
                            int count=array.length();
                            // Cleared before refilling so the list mirrors the server reply
                            // instead of adding duplicates on each refresh.
                            fenceDatas.clear();
                            for (int i=0;i<count;i++) {
                                fenceDatas.add(new FenceData(array.getJSONObject(i)));
                            }
                            fenceAdapter.notifyDataSetChanged();
                            // Runs after the adapter is notified so the empty view and add button
                            // match the new count.
                            updateNodata();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole fence record with type 2 as command 7/30. The fence id travels as the extend
     * value, so the callback can find the row by id even if positions have shifted meanwhile; a
     * "res" above 0 counts as deleted.
     */
    private void deleteFence(FenceData fenceData) {
        try {
            JSONObject mt_fence = new JSONObject();
            mt_fence.put("id", fenceData.id);
            mt_fence.put("imei", deviceData.imei);
            mt_fence.put("name", fenceData.name);
            mt_fence.put("addr", fenceData.addr);
            mt_fence.put("lat", fenceData.lat);
            mt_fence.put("lng", fenceData.lon);
            mt_fence.put("radius", fenceData.radius);
            mt_fence.put("alarm", fenceData.alarm);
            mt_fence.put("day", fenceData.day);
            mt_fence.put("alarm_mode", fenceData.alarm_mode);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 2);//2删除
            jsonObject.put("mt_fence", mt_fence);
            showLoad();
            mHostInterface.startTcp(this, 7, 30, jsonObject.toString(), fenceData.id, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if(tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            int res = jsonObject.optInt("res");
                            if (res > 0) {
                                showMessage("删除成功");
                                // The extend value comes back as an object and is parsed from its
                                // text: an id of 42 becomes "42", then 42, which the adapter
                                // matches by id, not by position.
                                fenceAdapter.deleteFence(Integer.parseInt(tcpResult.getExtend().toString()));
                            } else showMessage("删除失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("电子围栏");
        setDefaultBack();
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.add_black);
        setTitleRight(imageView);
    }

    @Override
    public void onClickRight() {
        addFence();
    }

    /**
     * Count 0 shows the empty layout, whose own add button replaces the title one. From 1 up to 4
     * the empty layout is hidden and a new add icon is set. At 5 or more the title button is
     * removed: for example, deleting the fifth fence gives count 4 and the add icon comes back.
     */
    private void updateNodata(){
        int count=fenceAdapter.getItemCount();
        if(count==0){
            if(nodataLayout.getVisibility()!=View.VISIBLE) {
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();
            }
        }else{
            if(nodataLayout.getVisibility()!=View.GONE) {
                nodataLayout.setVisibility(View.GONE);
            }
            if(count<MAX_FENCE_COUNT){
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.add_black);
                setTitleRight(imageView);
            }else{
                removeRight();
            }
        }
    }

    /**
     * Reads fenceDatas directly rather than keeping its own copy, so its item count is always that
     * list's size.
     */
    final class FenceAdapter extends RecyclerView.Adapter<FenceHollder> {

        @Override
        public FenceHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FenceHollder(LayoutInflater.from(FenceActivity.this).inflate(R.layout.item_fence, parent, false));
        }

        @Override
        public void onBindViewHolder(final FenceHollder holder, int position) {
            // Rows are reused, so all three decorations are reset first. The first row then shows
            // top, and the last shows bottom with no divider; a single-item list shows both top
            // and bottom and no divider.
            holder.top.setVisibility(View.GONE);
            holder.bottom.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            if (position == 0) holder.top.setVisibility(View.VISIBLE);
            if (position == getItemCount() - 1) {
                holder.bottom.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            }

            FenceData fenceData = fenceDatas.get(position);
            // The tag remembers which alarm style was last applied to this reused view, so the
            // drawable and colour are set only when the state differs; a fresh holder has no tag
            // and always gets styled.
            Boolean aBoolean=(Boolean)holder.radiu.getTag();
            if(aBoolean==null || aBoolean!=fenceData.alarm){
                if (fenceData.alarm) {
                    holder.radiu.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.device_mapiconshow), null, null, null);
                    holder.radiu.setTextColor(getResources().getColor(R.color.app_common_color));
                } else {
                    holder.radiu.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.device_hidden), null, null, null);
                    holder.radiu.setTextColor(getResources().getColor(R.color.common_text_black_color));
                }
                holder.radiu.setTag(fenceData.alarm);
            }
            holder.name.setText(fenceData.name);
            holder.address.setText(fenceData.addr);
            holder.radiu.setText(new StringBuilder("半径").append(fenceData.radius).append('米'));
            // The listener is detached while setChecked runs so binding does not fire
            // onCheckedChanged and send an alarm request to the server.
            holder.switchbutton.setOnCheckedChangeListener(null);
            holder.switchbutton.setChecked(fenceData.alarm);
            holder.switchbutton.setOnCheckedChangeListener(holder);
        }

        /**
         * Linear search by fence id; the first match is removed and later duplicates stay, while
         * no match leaves everything unchanged.
         */
        void deleteFence(int id){
            int count=getItemCount();
            if(count==0)return;
            for (int i=0;i<count;i++){
                if(fenceDatas.get(i).id==id){
                    notifyItemRemoved(i);
                    FenceActivity.this.fenceDatas.remove(i);
                    // Rebinds every row from i onward so the new last row gains its bottom
                    // decoration and the shifted rows redraw.
                    notifyItemRangeChanged(i,getItemCount());
                    updateNodata();
                    break;
                }
            }

        }

        @Override
        public int getItemCount() {
            return fenceDatas.size();
        }

    }

    /**
     * Same limit as updateNodata, so the editor cannot be opened for a sixth fence even if an add
     * button is still visible.
     */
    private void addFence(){
        if(fenceAdapter.getItemCount()>=MAX_FENCE_COUNT)return;
        editFence(null);
    }
    /**
     * A null fence means create mode and sends no "fence" extra; the device is always passed so
     * the editor knows which imei it serves.
     */
    private void editFence(FenceData fenceData){
        Intent intent=new Intent(this, FenceEditActivity.class);
        if(fenceData!=null){
            intent.putExtra("fence",fenceData);
        }
        intent.putExtra("device",deviceData);
        startActivityForResult(intent, 11);
    }

    /**
     * Holds one row's views. Row click opens the editor, long click asks before deleting, and the
     * switch sends an alarm change; each looks up its fence by getLayoutPosition at the moment of
     * the event.
     */
    final class FenceHollder extends RecyclerView.ViewHolder implements View.OnLongClickListener,CompoundButton.OnCheckedChangeListener {
        ImageView head;
        TextView radiu;
        TextView name;
        TextView address;
        Switch switchbutton;
        View top;
        View bottom;
        View divider;

        public FenceHollder(View itemView) {
            super(itemView);
            head=(ImageView)itemView.findViewById(R.id.fence_head_iamge);
            // Every row shows the same device thumbnail, so it is loaded once when the holder is
            // created, not on each bind.
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail,head,FileCacheForImage.Options.getDefaultHeadOptions(FenceActivity.this));
            radiu = (TextView) itemView.findViewById(R.id.fence_radiu);
            name = (TextView) itemView.findViewById(R.id.fence_name);
            address = (TextView) itemView.findViewById(R.id.fence_address);
            top = itemView.findViewById(R.id.fence_top);
            bottom = itemView.findViewById(R.id.fence_bottom);
            divider = itemView.findViewById(R.id.fence_divider);
            switchbutton = (Switch) itemView.findViewById(R.id.fence_switch_button);
            switchbutton.setOnCheckedChangeListener(this);
            itemView.findViewById(R.id.fence_layout).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    FenceData fenceData=fenceDatas.get(getLayoutPosition());
                    editFence(fenceData);
                }
            });
            itemView.findViewById(R.id.fence_layout).setOnLongClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            int position=getLayoutPosition();
            // Id and position both go into SetAlarm: the id for the server, the position for
            // updating the list entry and row when the reply comes.
            SetFenceAlarm(new SetAlarm(fenceDatas.get(position).id,position,b));
        }

        @Override
        public boolean onLongClick(View v) {
            // The fence is read only when the user confirms, using the holder's position at that
            // time.
            CommonDialog.Build(FenceActivity.this).setMessage("确定要删除围栏吗?").setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFence(fenceDatas.get(getLayoutPosition()));
                }
            }).showconfirm();
            return true;
        }
    }

    /**
     * Carried through the request as its extend value and cast back in the callback to find which
     * entry and row to update.
     */
    final class SetAlarm {
        int id;
        int position;
        boolean alarm;
        SetAlarm(int id, int position, boolean alarm) {
            this.id = id;
            this.position = position;
            this.alarm = alarm;
        }
    }

    /**
     * Sends the id and the alarm as 1 or 0 as command 7/50; a reply body of 0 means success and
     * only then is the stored flag changed. The row is rebound in every case, so on failure the
     * switch snaps back. For example, turning off a fence with alarm true and getting a nonzero
     * reply leaves alarm true and the switch turns on again.
     */
    private void SetFenceAlarm(SetAlarm setAlarm) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", setAlarm.id);
            jsonObject.put("alarm", setAlarm.alarm? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 7, 50, jsonObject.toString(), setAlarm, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    SetAlarm setAlarm=(SetAlarm)tcpResult.getExtend();
                    if(tcpResult.isSuccessed()) {
                        int res = Integer.parseInt(tcpResult.getContent());
                        if(res==0){
                            showMessage("设置成功");
                            fenceDatas.get(setAlarm.position).alarm=setAlarm.alarm;
                        }else{
                            showMessage("设置失败");
                        }
                    }else{
                        showMessage(tcpResult.getContent());
                    }
                    fenceAdapter.notifyItemChanged(setAlarm.position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
