/*
 * Lists a device's do-not-disturb periods fetched from the server over the host's TCP channel, and
 * lets the user switch each one on or off or open an editor to add or change one. Pull-to-refresh
 * runs getSilence, which rebuilds the shared silenceDatas list that the adapter reads. Each switch
 * change goes through UpdateSilence, whose callback either keeps the new limiter value or rebinds
 * the row to undo the change. The editor is started with request code 11, and its result either
 * removes one row by id or triggers a full reload.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.silence;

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

public class SilenceActivity extends BaseTitleActivity {

    /**
     * Required device from the "device" extra; its imei keys the list request and it is passed on
     * to every editor launch.
     */
    DeviceData deviceData;

    XRefreshView swipeRefreshLayout;
    RecyclerView silenceRecyclerView;
    LinearLayout nodataLayout;
    ImageView rightView;
    SilenceAdapter silenceAdapter;
    /**
     * Backing list shared by the adapter, the fetch and the toggle handlers; adapter positions
     * index straight into it, so adding or removing rows is followed by an adapter notify call.
     */
    final List<SilenceData> silenceDatas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence);
        deviceData = getIntent().getParcelableExtra("device");
        if(deviceData == null){
            showMessage("设备数据空");
            finish();
            // Returning here skips init, so no views or listeners are wired for an activity that
            // is already finishing.
            return;
        }
        init();
    }

    private void init(){
        swipeRefreshLayout = findViewById(R.id.time_swipe_layout);
        // The refresh listener below is the only caller of getSilence, so the list is loaded only
        // through a refresh, both at start and after the editor asks for a reload.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.time_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                getSilence();
            }
        });

        silenceRecyclerView = findViewById(R.id.time_recyclerview);
        silenceRecyclerView.setHasFixedSize(true);
        silenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        silenceAdapter = new SilenceAdapter();
        silenceRecyclerView.setAdapter(silenceAdapter);
        // 使用默认动画会造成change闪烁
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        silenceRecyclerView.setItemAnimator(animator);
        // 设置缓存池的缓存总数
        silenceRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        nodataLayout = findViewById(R.id.silence_nodata);
        // The empty-state view has its own add button, which opens the same editor as the title's
        // add icon.
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
    }

    /**
     * Pairs a row position with the switch state the user chose; it is sent along with the update
     * request and read back in the callback, so the reply can be applied to the right row.
     */
    static final class SilenceUpdate{
        int position;
        boolean check;
        SilenceUpdate(int position, boolean check){
            this.position = position;
            this.check = check;
        }
    }


    @Override
    public void initTitle() {
        setTitleMiddle("免打扰时段设置");
        setDefaultBack();
        setRightView();
    }

    @Override
    public void onClickRight() {
        add();
    }

    private void setRightView(){
        // The icon is built once and reused, because updateNodata removes and re-adds it whenever
        // the list turns empty or non-empty.
        if(rightView == null){
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 covers both adding and editing. Example: an editor result with id 5
        // calls remove(5) and drops that row with no network call; a result with no extra reads as
        // 0 and reloads the whole list.
        if(resultCode == RESULT_OK && requestCode == 11){
            //返回的id不为0，则删除对应项，否则刷新
            int id = 0;
            if(data != null){
                id = data.getIntExtra("id", 0);
            }
            if(id == 0){
                swipeRefreshLayout.startRefresh();
            }else{
                silenceAdapter.remove(id);
            }
        }
    }

    final class SilenceAdapter extends RecyclerView.Adapter<SilenceHollder>{
        @Override
        public int getItemCount() {
            return silenceDatas.size();
        }

        @Override
        public void onBindViewHolder(SilenceHollder holder, int position) {
            SilenceData data = silenceDatas.get(position);
            holder.time.setText(DataFormat.getTimeString(data.time_begin)+'-'+DataFormat.getTimeString(data.time_end));
            holder.week.setText(DataFormat.getWeekString(data.days));
            // The listener is detached before setChecked so that binding a recycled row, or
            // rebinding after a failed update, does not fire onCheckedChanged and send an unwanted
            // update to the server.
            holder.switchbutton.setOnCheckedChangeListener(null);
            // Any non-zero limiter shows as on.
            holder.switchbutton.setChecked(data.limiter != 0);
            holder.switchbutton.setOnCheckedChangeListener(holder);
        }

        @Override
        public SilenceHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SilenceHollder(LayoutInflater.from(SilenceActivity.this).inflate(
                    R.layout.item_silence, parent, false));
        }

        void remove(int id){
            if(silenceDatas.isEmpty()){
                return;
            }
            // Only the first row with a matching id is removed; an id not in the list leaves
            // everything unchanged.
            for(int i = 0;i < silenceDatas.size(); ++i){
                if(id == silenceDatas.get(i).id){
                    silenceDatas.remove(i);
                    notifyItemRemoved(i);
                    // Rows after the removed one shift up by one position, so they are rebound as
                    // well.
                    notifyItemRangeChanged(i, getItemCount() - i);
                    updateNodata();
                    break;
                }
            }
        }
    }

    final class SilenceHollder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{
        TextView time, week;
        Switch switchbutton;

        SilenceHollder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time_time);
            week = itemView.findViewById(R.id.time_week);
            switchbutton = itemView.findViewById(R.id.time_switch_button);
            switchbutton.setOnCheckedChangeListener(this);

            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(SilenceActivity.this, SilenceEditActivity.class);
                    // getLayoutPosition is read at click time, so the record sent is the one the
                    // row shows now, even after earlier removals.
                    intent.putExtra("silence", silenceDatas.get(getLayoutPosition()));
                    intent.putExtra("device", deviceData);
                    startActivityForResult(intent, 11);
                }
            });
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs only for user changes, since binding detaches this listener around setChecked;
            // the position is captured here and carried through the request.
            UpdateSilence(new SilenceUpdate(getLayoutPosition(), isChecked));
        }
    }

    /**
     * Shows the empty view and hides the title add icon when there are no rows, and does the
     * reverse otherwise; the visibility checks stop it from removing or re-adding the icon when
     * nothing has changed.
     */
    private void updateNodata(){
        if(silenceAdapter.getItemCount() == 0){
            if(nodataLayout.getVisibility() != View.VISIBLE){
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();
            }
        }else{
            if(nodataLayout.getVisibility() != View.GONE){
                nodataLayout.setVisibility(View.GONE);
                setRightView();
            }
        }
    }

    private void getSilence(){
        try {
            JSONObject request = new JSONObject();
            request.put("imei", deviceData.imei);
            mHostInterface.startTcp(SilenceActivity.this, 7, 25, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    swipeRefreshLayout.stopRefresh();
                    // On failure the current rows stay as they are and the returned content is
                    // shown as the message.
                    if(result.isSuccessed()){
                        try {
                            // Clearing first makes each successful reply replace the previous rows
                            // instead of adding to them.
                            silenceDatas.clear();
                            JSONObject object = new JSONObject(result.getContent());
                            // If "mt_silence" is missing, optJSONArray returns null and the
                            // list is treated as empty.
                            JSONArray array = object.optJSONArray("mt_silence");
                            final int size = array == null ? 0 : array.length();
                            for(int i = 0;i < size;++i){
                                silenceDatas.add(new SilenceData(array.optJSONObject(i)));
                            }
                            silenceAdapter.notifyDataSetChanged();
                            updateNodata();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void UpdateSilence(SilenceUpdate param){
        try {
            // The full stored record is sent with only limiter taken from the switch, so the other
            // fields go back to the server unchanged.
            SilenceData data = silenceDatas.get(param.position);
            JSONObject mt_silence = new JSONObject();
            mt_silence.put("id", data.id);
            mt_silence.put("imei", data.imei);
            mt_silence.put("day", data.days);
            mt_silence.put("time_begin", data.time_begin);
            mt_silence.put("time_end", data.time_end);
            mt_silence.put("limiter", param.check ? 1 : 0);
            JSONObject request = new JSONObject();
            request.put("mt_silence", mt_silence);
            request.put("type", 1);
            showLoad();
            // param is passed to startTcp and cast back from result.getExtend() in the callback,
            // which ties the reply to the toggled row.
            mHostInterface.startTcp(SilenceActivity.this, 7, 26, request.toString(), param, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    SilenceUpdate update = (SilenceUpdate) result.getExtend();
                    if(result.isSuccessed()){
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            // A res of 2 is treated as success; the switch already shows the new
                            // state, so only the stored limiter is updated and no rebind is
                            // needed.
                            if(res == 2){
                                showMessage("操作成功");
                                silenceDatas.get(update.position).limiter = update.check ? 1 : 0;
                            }else{
                                showMessage("操作失败");
                                // Rebinding the row sets the switch from the unchanged limiter,
                                // undoing the user's toggle.
                                silenceAdapter.notifyItemChanged(update.position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                        // Same rollback when the request itself fails.
                        silenceAdapter.notifyItemChanged(update.position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike a row click, no "silence" extra is sent here, only the device.
     */
    private void add(){
        Intent intent = new Intent(SilenceActivity.this, SilenceEditActivity.class);
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, 11);
    }
}
