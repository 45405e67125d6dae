/*
 * Shows and edits a watch device's white-list of phone numbers, with at most six rows, and saves
 * it over TCP. Rows come from TelSetGActivity.whiteLists when that static list is not null, and
 * otherwise from a pull-to-refresh load through WhiteTelData.getWhiteTel. whiteLists holds the
 * rows being edited, which the adapter, the text watchers and identity results all write into.
 * whiteListsBase keeps the list as loaded, and checkRightEnable compares the two to turn the
 * title's save button on or off. Saving validates the non-empty numbers, sends them, and on a
 * reply with res 2 finishes with RESULT_OK and a "number" extra.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.data.WhiteTelData;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class WhiteTelWatchActivity extends BaseTitleActivity{
    /**
     * Row cap: WhiteAdapter.add refuses a new row once whiteLists reaches this size, and the click
     * handler quotes this value in its message.
     */
    private final int MAX_WHITW_LIST=6;
    /**
     * Count label format; init fills %d with 0 and WhiteAdapter.refresh fills it with the adapter
     * count.
     */
    private final String TEL_FORMATE="添加的[%d个电话]";
    /**
     * Rows being edited, holding copies rather than the loaded objects; the adapter displays this
     * list and saveWhiteTel reads it.
     */
    final List<WhiteTelData> whiteLists=new ArrayList<>();
    /**
     * Loaded entries kept as the baseline that checkRightEnable compares the edited rows against.
     */
    final List<WhiteTelData> whiteListsBase=new ArrayList<>();
    /**
     * Device from the "device" intent extra; its imei goes into the save request and into each
     * newly added row.
     */
    DeviceData deviceData;
    XRefreshView swipeRefreshLayout;
    NoScrollListView telListView;
    LinearLayout nodataLayout;
    RelativeLayout textLayout;
    Button addButton;
    TextView telNumber;
    WhiteAdapter telAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_white_tel_watch);
        deviceData=getIntent().getParcelableExtra("device");
        // Without a device the activity finishes before init, so none of the view fields are ever
        // assigned.
        if (deviceData==null){
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        // A null static list triggers a refresh, whose onRefresh calls getWhiteTel; otherwise the
        // rows are seeded without a network call.
        if (TelSetGActivity.whiteLists==null) {
            swipeRefreshLayout.startRefresh();
        }else {
            whiteLists.clear();
            // The edited list holds copies of the entries, so typing into a row changes neither
            // whiteListsBase nor the TelSetGActivity list.
            for (WhiteTelData data:TelSetGActivity.whiteLists){
                whiteLists.add(new WhiteTelData(data));
            }
            whiteListsBase.clear();
            // The baseline holds the same objects as the TelSetGActivity list, while the edited
            // rows above are separate copies.
            whiteListsBase.addAll(TelSetGActivity.whiteLists);
            telAdapter.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 matches the startActivityForResult call in getView; a missing "index"
        // defaults to -1, which updatephonename ignores.
        if (resultCode==RESULT_OK&&requestCode==11&&data!=null){
            int index=data.getIntExtra("index",-1);
            String indenity=data.getStringExtra("identity");
            telAdapter.updatephonename(index,indenity);
        }
    }
    private void init() {
        swipeRefreshLayout=(XRefreshView) findViewById(R.id.tel_swipe_layout);
        swipeRefreshLayout.setNestedScrollView(R.id.tel_scroll_view);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getWhiteTel();
            }
        });

        telListView=(NoScrollListView)findViewById(R.id.white_listview);
        telAdapter=new WhiteAdapter();
        telListView.setAdapter(telAdapter);
        nodataLayout=(LinearLayout)findViewById(R.id.white_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(mUnDoubleClickListener);
        textLayout=(RelativeLayout) findViewById(R.id.alarm_text_layout);
        addButton=(Button)findViewById(R.id.white_add);
        addButton.setOnClickListener(mUnDoubleClickListener);
        telNumber=(TextView)findViewById(R.id.tel_number);
        // The label reads zero until the first refresh replaces it.
        telNumber.setText(String.format(Locale.getDefault(),TEL_FORMATE,0));
    }

    /**
     * Switches between the empty-state layout and the list. The visibility checks flip the layouts
     * only when the state actually changes, while the add button is shown again for any non-empty
     * list.
     */
    private void updateNodata(){
        if (telAdapter.getCount()==0){
            if (nodataLayout.getVisibility()!=View.VISIBLE) {
                textLayout.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
        }else{
            if (nodataLayout.getVisibility()!=View.GONE) {
                textLayout.setVisibility(View.VISIBLE);
                nodataLayout.setVisibility(View.GONE);
            }
            addButton.setVisibility(View.VISIBLE);
        }
    }

    public void getWhiteTel(){
        // Hidden while loading; after a successful load, refresh calls updateNodata, which shows
        // it again when rows exist.
        addButton.setVisibility(View.GONE);
        WhiteTelData.getWhiteTel(this, deviceData, new WhiteTelData.WhiteTelListener() {
            @Override
            public void result(List<WhiteTelData> results, String result) {
                swipeRefreshLayout.stopRefresh();
                // A null list marks a failed load, and the accompanying string is shown as the
                // message.
                if (results==null){
                    showMessage(result);
                }else {
                    whiteLists.clear();
                    // The edited list holds copies, so typing leaves the loaded numbers in
                    // whiteListsBase as they were.
                    for (WhiteTelData data:results){
                        whiteLists.add(new WhiteTelData(data));
                    }
                    whiteListsBase.clear();
                    whiteListsBase.addAll(results);
                    telAdapter.refresh();
                    // Right after a load the edited rows equal the baseline, so there is nothing
                    // to save.
                    setRightEnabled(false);
                }
            }
        });
    }

    /**
     * Enables save according to the differences between the rows and the baseline. With an empty
     * baseline, save is enabled only if some row has a non-empty number. Otherwise every baseline
     * entry is compared with every row, and the first differing pair enables save; an empty
     * baseline number counts as differing only from a non-empty row. Example: baseline ["123"]
     * with rows ["123"] disables save, but rows ["123", ""] enable it because "123" differs from
     * "". If there are no rows, the inner loop never runs and save stays disabled.
     */
    private void checkRightEnable(){
        if (whiteListsBase.isEmpty()){
            for (WhiteTelData data:whiteLists){//如果原数据为空则检测新数据是否为空，都为空则权限暗淡，否则显示
                if (!TextUtils.isEmpty(data.tel)){
                    setRightEnabled(true);
                    return;
                }
            }
            setRightEnabled(false);
        }else{//如果原数据不为空，则新旧号码有不同时启用保存按钮，否则为灰色
            for (WhiteTelData data0:whiteListsBase){
                for (WhiteTelData data1:whiteLists){
                    if (TextUtils.isEmpty(data0.tel)){
                        if (!TextUtils.isEmpty(data1.tel)) {
                            setRightEnabled(true);
                            return;
                        }
                    }else {
                        if (!data0.tel.equals(data1.tel)) {
                            setRightEnabled(true);
                            return;
                        }
                    }
                }
            }
            setRightEnabled(false);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("白名单");
        setDefaultBack();
        setTitleRight("保存");
        // Save starts disabled; only checkRightEnable or a load changes it.
        setRightEnabled(false);
    }

    @Override
    public void onClickRight() {
        // Empty numbers are allowed and later dropped. The first non-empty number that fails
        // isValidNumber stops the save, and the message gives its position as indexOf plus one.
        for (WhiteTelData data:whiteLists){
            if (!TextUtils.isEmpty(data.tel)&&!StringFormatUtil.isValidNumber(data.tel)){
                showMessage("白名单"+(whiteLists.indexOf(data)+1)+"手机号码错误！");
                return;
            }
        }
        saveWhiteTel();
    }

    /**
     * Builds {"imei", "mt_white": [...]} from the rows with a non-empty number only, and counts
     * them in effectiveCount. For example, rows ["123", "", "456"] give two array entries and a
     * count of 2.
     */
    private void saveWhiteTel(){
        try {
            JSONObject object=new JSONObject();
            object.put("imei",deviceData.imei);
            int effectiveCount=0;
            JSONArray array=new JSONArray();
            for (WhiteTelData data:whiteLists){
                if (!TextUtils.isEmpty(data.tel)){
                    effectiveCount++;
                    JSONObject obj = new JSONObject();
                    obj.put("id", data.id);
                    obj.put("imei", data.imei);
                    obj.put("tel", data.tel);
                    obj.put("phoneid", data.phoneid);
                    obj.put("phonename", data.phonename);
                    array.put(obj);
                }
            }
            object.put("mt_white",array);
            showLoad();
            // effectiveCount is passed with the request; the reply callback runs dismissLoad
            // before checking the outcome.
            mHostInterface.startTcp(this, 7, 15, object.toString(), effectiveCount,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()){
                                try {
                                    JSONObject object=new JSONObject(result.getContent());
                                    // Only a res of 2 counts as saved; any other value leaves the
                                    // screen open so the user can retry.
                                    if (object.getInt("res")==2){
                                        showMessage("保存成功");
                                        Intent intent=new Intent();
                                        // The reply's extend value is parsed as an int and handed
                                        // back to the caller under "number".
                                        intent.putExtra("number",Integer.parseInt(result.getExtend().toString()));
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }else {
                                        showMessage("保存失败");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else {
                                // When the TCP call fails, its content is shown as the message.
                                showMessage(result.getContent());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int vid=v.getId();
                switch (vid){
                    // The empty-state button and the add button both add a blank row through the
                    // adapter.
                    case R.id.nodata_add:
                    case R.id.white_add:
                        if (!telAdapter.add()){
                            showMessage("最多只能添加"+MAX_WHITW_LIST+"条白名单");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Copies typed text into the row whose index is stored in the EditText's tag, then rechecks
     * the save button.
     */
    final class MyTextWatcher implements TextWatcher{
        EditText editText;
        MyTextWatcher(EditText edit){
            editText=edit;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Integer integer=(Integer) editText.getTag();
            // The tag is null while getView fills the field programmatically, so that fill is
            // ignored; the range check skips indexes that no longer exist.
            if (integer!=null&&integer>=0&&integer<whiteLists.size()) {
                whiteLists.get(integer).tel = s.toString();
                checkRightEnable();
            }
        }
    }

    /**
     * Backed directly by the activity's whiteLists, so getCount is its size and rows are addressed
     * by position.
     */
    final class WhiteAdapter extends BaseAdapter {

        public boolean add(){
            if (whiteLists.size()>=MAX_WHITW_LIST){
                return false;
            }
            // The new row carries only the device imei; its number starts empty until the user
            // types.
            whiteLists.add(new WhiteTelData(deviceData.imei));
            notifyDataSetChanged();
            updateNodata();
            return true;
        }

        /**
         * Sets the identity name chosen in SelectIdentityActivity; out-of-range indexes, including
         * the -1 default, are dropped.
         */
        void updatephonename(int index,String name){
            if (index<0||index>=whiteLists.size()){
                return;
            }
            whiteLists.get(index).phonename=name;
            notifyDataSetChanged();
            updateNodata();
        }

        /**
         * Unlike add and updatephonename, this also rewrites the count label.
         */
        void refresh(){
            notifyDataSetChanged();
            telNumber.setText(String.format(Locale.getDefault(),TEL_FORMATE,getCount()));
            updateNodata();
        }

        @Override
        public int getCount() {
            return whiteLists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WhiteHoldler holdler;
            // Listeners are attached once per inflated view and read the position from tags, so a
            // recycled view always acts on the row it currently shows.
            if (convertView==null){
                holdler=new WhiteHoldler();
                convertView= LayoutInflater.from(WhiteTelWatchActivity.this).inflate(R.layout.item_watch_white_tel,parent,false);
                holdler.button=(IdentityTextView)convertView.findViewById(R.id.item_button);
                holdler.button.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Integer integer=(Integer) v.getTag();
                        if (integer!=null){
                            Intent intent=new Intent(WhiteTelWatchActivity.this,SelectIdentityActivity.class);
                            intent.putExtra("index",integer);
                            intent.putExtra("device",deviceData);
                            startActivityForResult(intent,11);
                        }
                    }
                });
                holdler.edit=(EditText) convertView.findViewById(R.id.item_tel_edit);
                holdler.edit.addTextChangedListener(new MyTextWatcher(holdler.edit));
                holdler.divider=convertView.findViewById(R.id.item_divider);
                holdler.bottom=convertView.findViewById(R.id.item_bottom);
                convertView.setTag(holdler);
            }else{
                holdler=(WhiteHoldler)convertView.getTag();
            }
            // Only the last row hides its divider and shows the bottom view.
            if (getCount()-1==position){
                holdler.divider.setVisibility(View.GONE);
                holdler.bottom.setVisibility(View.VISIBLE);
            }else{
                holdler.divider.setVisibility(View.VISIBLE);
                holdler.bottom.setVisibility(View.GONE);
            }
            WhiteTelData telData=whiteLists.get(position);
            // The position stored here is sent to SelectIdentityActivity as "index" and comes back
            // in onActivityResult.
            holdler.button.setTag(Integer.valueOf(position));
            if (TextUtils.isEmpty(telData.phonename)) {
                holdler.button.clearIdentity();
            }else {
                holdler.button.setIdentity(telData.phonename);
            }
            // 清空tag，避免setText触发的回调改写数据
            holdler.edit.setTag(null);
            holdler.edit.setText(telData.tel);
            // The tag is restored only after setText, so later user edits write to this row's
            // position.
            holdler.edit.setTag(Integer.valueOf(position));
            return convertView;
        }

        final class WhiteHoldler{
            View bottom,divider;
            IdentityTextView button;
            EditText edit;
        }
    }

}
