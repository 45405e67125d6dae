/*
 * Edits a class or group address, with place suggestions from Baidu location search. onCreate
 * starts a location fix; that fix fills the field only when no address came in and nothing has
 * been typed, and it records the current city. Each non-blank text change runs searchInCity in
 * that city, and the results fill AddressAdapter; tapping a suggestion or the clear icon sets the
 * field and empties the list. "完成" either returns the text as "classAddr" when creating a class,
 * or sends it to the server as command 20/9, then on success updates the two notice screens,
 * refreshes the class or group list and closes.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.PoiInfo;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;

public class ClassSettingNoticeEditAddressActivity extends BaseTitleActivity implements
        BaiduMapLocalUtils.onBaiduMapLocalLocationListener, BaiduMapLocalUtils.onBaiduMapLocalSearchCityListener{
    private EditText classAddressText;
    /**
     * 是否创建班级
     */
    private boolean isCreate = false;
    /**
     * 班级编号
     */
    private int classID;
    /**
     * 设置班级地址
     */
    private String classAddr;
    /**
     * 区分 班级 还是 群组
     * 1：班级，其他：群组
     */
    private int pageIdentify;
    private ImageView clear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_notice_edit_address);
        init();
        // Location starts after init because the location callback writes into classAddressText
        // and the adapter must exist for search results.
        BaiduMapLocalUtils.getInstance(this).startLocation(this);
    }

    /**
     * list holds the latest search results and is the same object handed to the adapter, so
     * clearing it empties the visible suggestions. city stays "" until the first location fix, so
     * earlier searches pass an empty city. keywords keeps the last non-blank trimmed text for use
     * when rows are bound.
     */
    List<PoiInfo> list = new ArrayList<>();
    private String city = "";//城市
    private String keywords = "";//关键字搜索
    @Override
    public void onBaiduMapLocalLocation(BDLocation bdLocation) {
        if(bdLocation!=null && !TextUtils.isEmpty(bdLocation.getAddrStr())){
            String address = bdLocation.getAddrStr();
            // Only an empty incoming address in an empty field is replaced by the current location,
            // so an existing or typed address is never overwritten.
            if(StringFormatUtil.isStringEmpty(classAddr) && TextUtils.isEmpty(classAddressText.getText())){
                // 去掉地址前面的国家名
                int countryIndex = address.indexOf("中国");
                // Strips everything up to and including "中国", two characters long. For "中国X省Y路"
                // the index is 0 and the result is "X省Y路"; an address without it is kept whole.
                classAddr = countryIndex >= 0 ? address.substring(countryIndex + 2, address.length()) : address;
                classAddressText.setText(classAddr);
            }
            // The city is updated on every fix, even when the field is not filled.
            city = bdLocation.getCity();
        }
    }

    @Override
    public void onBaiduMapLocalSearchCity(List<PoiInfo> data) {
        // The callback's list replaces the field, so later clear() calls act on the same object
        // the adapter shows.
        list = data;
        addressAdapter.setInfoList(list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void getIntentData(){
        classID = getIntent().getIntExtra("classID", 0);
        // The incoming address uses the extra key "addr", and on create mode the result goes back
        // under "classAddr".
        classAddr = getIntent().getStringExtra("addr");
        isCreate = getIntent().getBooleanExtra("isCreate", false);
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    RecyclerView addressList;
    AddressAdapter addressAdapter;

    private void init(){
        addressList = (RecyclerView)findViewById(R.id.class_setting_notice_edit_address_list);
        addressList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(linearLayoutManager);
        addressAdapter = new AddressAdapter();
        addressList.setAdapter(addressAdapter);
        addressList.setItemAnimator(new DefaultItemAnimator());


        classAddressText = (EditText) findViewById(R.id.class_setting_notice_edit_address);
        MTextUtil.wipe_Emoji(classAddressText);
        Utility.cancelNewline(classAddressText);
        // Only a non-empty incoming address is pre-filled, which leaves the field empty for the
        // location callback to fill.
        if(!StringFormatUtil.isStringEmpty(classAddr)){
            classAddressText.setText(classAddr);
        }
        classAddressText.addTextChangedListener(new MTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Blank text returns early, so clearing the field starts no search and keeps the
                // previous keywords. Setting the text from code, as the location and suggestion
                // handlers do, also runs this watcher and starts a new search.
                String keyWord = s.toString().trim();
                if(TextUtils.isEmpty(keyWord)){
                    return;
                }
                keywords = keyWord;
                // The search is asynchronous; results arrive in onBaiduMapLocalSearchCity.
                BaiduMapLocalUtils.getInstance(ClassSettingNoticeEditAddressActivity.this).searchInCity(keywords, city, ClassSettingNoticeEditAddressActivity.this);
            }
        });
        clear = findViewById(R.id.class_setting_notice_edit_address_clear);
        clear.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_setting_notice_edit_class_address_title));
        setDefaultBack();
        setTitleRight("完成");
    }

    /**
     * 完成编辑
     */
    @Override
    public void onClickRight() {
        // With no network nothing is returned or sent, and only "网络异常" is shown.
        if(Utility.isNetworkAvailable(this)) {
            // In create mode there is no class on the server yet, so the text is handed back to
            // the caller with RESULT_OK and no request is made.
            if(isCreate) {
                Intent intent = new Intent();
                intent.putExtra("classAddr", classAddressText.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }else{
                requestClassSettingUpdateClassAddress();
            }
        }else{
            showMessage("网络异常");
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.class_setting_notice_edit_address_clear:{
                        classAddressText.setText("");
                        // The list is null-checked, then cleared and re-set, so the suggestion
                        // rows disappear along with the text.
                        if (list != null) {
                            list.clear();
                            addressAdapter.setInfoList(list);
                            addressAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * 修改班级地址
     */
    private void requestClassSettingUpdateClassAddress() {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", classID);
            json.put("login_user_id", BaseData.getInstance(this).uid);
            json.put("addr", classAddressText.getText().toString());
            json.put("type", 5);
            showLoad();
            // Same command pair 20/9 that the listener filters on.
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, json.toString(), requestclass_settingupdate_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final onTcpListener requestclass_settingupdate_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (result.getMaincommond() == 20 && result.getSubcommond() == 9) {
                // A failed reply shows the server's content string as it is.
                if (!result.isSuccessed()){
                    showMessage(result.getContent());
                    return;
                }
                operationFun(result);
            }
        }
    };

    private void operationFun(TcpResult result) {
        if (result.getMaincommond() == 20) {
            operationFunForClass(result);
        }
    }
    /**
     * 处理修改地址的结果
     * @param result 异步处理结果
     */
    private void operationFunForClass(TcpResult result) {
        if (result.getSubcommond() == 9) {
            try {
                JSONObject js = new JSONObject(result.getContent());
                // optInt gives 0 for a missing or non-numeric "res", which is treated as failure.
                int state = js.optInt("res");
                if (state == 0) {
                    showMessage("修改失败");
                } else {
                    showMessage("修改成功");
                    ClassSettingActivity.setNeedUpdate(true);
                    // ClassSettingNoticeEditActivity.setUpdateAddress uses that screen's static
                    // instance, set when it was created.
                    ClassSettingNoticeEditActivity.setUpdateAddress(classAddressText.getText().toString());
                    ClassSettingNoticeActivity.setUpdateAddress(classAddressText.getText().toString());
                    if(pageIdentify==1) {
                        groupImpl.requestClasses(this,listener);
                    }else{
                        groupImpl.requestGroups(this,listener);
                    }
                    // The screen closes only on success; on failure it stays open so the user can
                    // try again.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    onRequestListener listener = new onRequestListener() {
        @Override
        public void onResult(boolean success, String content) {
            if(!success){
                showMessage(content);
            }
        }
    };

    /**
     * setInfoList keeps a reference to the passed list, not a copy, and getItemCount reports 0
     * while no list has been set.
     */
    final class AddressAdapter extends RecyclerView.Adapter<AddressHollder>{

        List<PoiInfo> addresslist;

        public void setInfoList(List<PoiInfo> list){
            this.addresslist = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return addresslist == null ? 0 : addresslist.size();
        }

        @Override
        public void onBindViewHolder(AddressHollder holder, int position) {
            // With 3 items, position 2 gives 2 + 1 == 3, so it is the last row.
            boolean isLast = (position + 1) == getItemCount();
            holder.initHolder(addresslist.get(position), isLast);
        }

        @Override
        public AddressHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHollder(LayoutInflater.from(ClassSettingNoticeEditAddressActivity.this).inflate(R.layout.item_class_address_list, parent, false));
        }
    }

    /**
     * addr holds the text built by the latest initHolder call, so a recycled row's click uses the
     * item it currently shows.
     */
    final class AddressHollder extends RecyclerView.ViewHolder{
        private TextView address;
        private View divider;
        private View padding;
        private String addr;

        public AddressHollder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.class_setting_address_divider);
            padding = itemView.findViewById(R.id.class_setting_address_padding);
            address = (TextView) itemView.findViewById(R.id.class_setting_address_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Writing addr into the field runs the text watcher, and the list is then
                    // cleared so the suggestions close.
                    classAddressText.setText(addr);
                    if (list != null) {
                        list.clear();
                        addressAdapter.setInfoList(list);
                        addressAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        public void initHolder(PoiInfo item, boolean isLast){
            addr = "";
            if (!TextUtils.isEmpty(item.address)) {
                // The POI's address is prepended only when the typed keywords contain it. For
                // example, keywords "Main St 5", address "Main St" and name "Library" give "Main
                // StLibrary", with no separator; otherwise only the name is used.
                if(keywords.contains(item.address)) {
                    addr = addr + item.address;
                }
            }
            if (!TextUtils.isEmpty(item.name)) {
                addr += item.name;
            }

            // The last row shows the divider and hides the padding; every other row does the
            // reverse.
            if (isLast) {
                divider.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
                padding.setVisibility(View.VISIBLE);
            }

            address.setText(addr);
        }
    }
}
