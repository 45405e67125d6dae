/*
 * Shows the family numbers bound to the device passed in the "device" extra, putting the entry
 * whose IsOwner is nonzero in a separate admin panel and the rest in a list adapter. On create it
 * reuses the list cached in TelSetGActivity.careTelDatas when present; otherwise it starts a pull
 * refresh whose listener calls getCareTel, and the result goes through parseData. An identity
 * button opens SelectIdentityActivity with request code 11 and an index: -2 for the owner, or the
 * list position otherwise. onActivityResult writes the chosen identity back into adminData or the
 * matching list entry.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.data.CareData_watch_G;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class CareTelWatchActivity extends BaseTitleActivity{
    XRefreshView swipeRefreshLayout;
    LinearLayout nodataLayout;
    Button inviteButton;
    RelativeLayout textLayout;
    LinearLayout adminPanel;
    TextView telNumber;
    ImageView adminHead;
    TextView adminTel;
    IdentityTextView adminSet;
    NoScrollListView telListView;
    CareTelAdapter telAdapter;
    /**
     * Owner entry built by parseData; stays null until a list containing an owner arrives, which
     * is why the owner click handler checks for null.
     */
    CareData_watch_G adminData;
    /**
     * Holds only non-owner entries; the adapter reads it by position, and those positions are the
     * indexes sent to SelectIdentityActivity.
     */
    final List<CareData_watch_G> careTelDatas = new ArrayList<>();
    DeviceData deviceData;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_care_tel_watch);
        // Without a device nothing can be fetched, so the activity finishes; the return keeps init
        // and the fetch from running.
        deviceData = getIntent().getParcelableExtra("device");
        if(deviceData==null){
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        // The parent screen fills this static list in its getPhoneCount and nulls it on destroy.
        // init must run first because it installs the refresh listener that startRefresh triggers,
        // which then calls getCareTel.
        if(TelSetGActivity.careTelDatas == null)
            swipeRefreshLayout.startRefresh();
        else
            parseData(TelSetGActivity.careTelDatas);
    }



    @Override
    public void initTitle() {
        setTitleMiddle("家人");
        setDefaultBack();
    }

    /**
     * A non-empty list fills the screen; a null or empty one shows the no-data layout and hides
     * the count, admin panel and invite button.
     */
    private void parseData(List<CareData_watch_G> list){
        if(list!=null && !list.isEmpty()){
            textLayout.setVisibility(View.VISIBLE);
            // The count includes the owner, so three entries, one of them the owner, read
            // "添加的[3位家人]" while the list shows two rows.
            telNumber.setText(new StringBuilder("添加的[").append(list.size()).append("位家人]"));
            nodataLayout.setVisibility(View.GONE);
            inviteButton.setVisibility(View.VISIBLE);
            // Cleared before refilling so a second refresh does not append duplicates.
            careTelDatas.clear();
            for(CareData_watch_G data : list){
                // Each entry with a nonzero IsOwner replaces adminData, so if several arrive the
                // last one is shown.
                if(data.IsOwner!=0){//当前设备的所有者
                    adminData = new CareData_watch_G(data);
                    adminPanel.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(adminData.PhoneName)){
                        adminSet.clearIdentity();
                    }else{
                        adminSet.setIdentity(adminData.PhoneName);
                    }
                    adminTel.setText(StringFormatUtil.getSeparateMobileNumber(adminData.PhoneNumber));
                    FileCacheForImage.DisplayImage(adminData.Img, adminHead, FileCacheForImage.Options.getDefaultHeadOptions(this));
                }else {
                    CareData_watch_G copy = new CareData_watch_G(data);
                    careTelDatas.add(copy);
                }

            }
            // One notify after the loop redraws the list once with the rebuilt data.
            telAdapter.notifyDataSetChanged();
        }else{
            textLayout.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
            adminPanel.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and listeners; must run before parseData or startRefresh, which use these
     * fields.
     */
    private void init(){
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.tel_swipe_layout);
        swipeRefreshLayout.setNestedScrollView(R.id.tel_scroll_view);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // Both a manual pull and the startRefresh in onCreate arrive here, so every fetch goes
        // through getCareTel.
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getCareTel();
            }
        });

        telNumber = (TextView) findViewById(R.id.tel_number);
        telNumber.setText("添加的[0位家人]");
        adminPanel = (LinearLayout) findViewById(R.id.admin_layout);
        LinearLayout ll_care_tel = (LinearLayout) findViewById(R.id.tel_admin);
        adminHead = (ImageView) ll_care_tel.findViewById(R.id.item_head);
        adminTel = (TextView) ll_care_tel.findViewById(R.id.item_tel);
        // The admin row reuses the item layout, so its button has id item_button; clicks on it
        // reach the shared listener, whose item_button case handles only the owner. List rows get
        // their own listener in getView instead.
        adminSet = ll_care_tel.findViewById(R.id.item_button);
        adminSet.setOnClickListener(mUnDoubleClickListener);
        inviteButton = (Button) findViewById(R.id.tel_invite);
        inviteButton.setOnClickListener(mUnDoubleClickListener);

        telListView = (NoScrollListView) findViewById(R.id.tel_listview);
        telAdapter = new CareTelAdapter();
        telListView.setAdapter(telAdapter);

        nodataLayout = (LinearLayout) findViewById(R.id.tel_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(mUnDoubleClickListener);

        textLayout = (RelativeLayout) findViewById(R.id.care_text_layout);
    }

    /**
     * stopRefresh runs first so the spinner ends on both success and failure; a null list counts
     * as failure, shows errMsg and leaves the current display unchanged.
     */
    public void getCareTel(){
        CareData_watch_G.getCareTel(this, deviceData,new CareData_watch_G.CareTelListener() {
            @Override
            public void result(List<CareData_watch_G> carelist, String errMsg) {
                swipeRefreshLayout.stopRefresh();
                if(carelist==null){
                    showMessage(errMsg);
                }else{
                    parseData(carelist);
                }
            }
        });
    }

    /**
     * index is a position in careTelDatas; SelectIdentityActivity is expected to return it in the
     * "index" extra so the result can be matched back to the row.
     */
    private void selectedIdentity(int index){
        Intent intent = new Intent(this,SelectIdentityActivity.class);
        intent.putExtra("device",deviceData);
        intent.putExtra("index",index);
        intent.putExtra("phone",careTelDatas.get(index).PhoneNumber);
        startActivityForResult(intent,11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 is shared by the owner and the list rows; the returned index tells them
        // apart.
        if(resultCode==RESULT_OK && requestCode== 11 && data!=null){
            int index = data.getIntExtra("index",-1);
            String updatename = data.getStringExtra("identity");
            // -2 marks the owner; a missing index defaults to -1, which updatephonename ignores as
            // out of range.
            if(index == -2){
                adminData.PhoneName = updatename;
                // An empty identity is stored in adminData, but the label keeps its previous text.
                if(!TextUtils.isEmpty(adminData.PhoneName)){
                    adminSet.setIdentity(adminData.PhoneName);
                }
            }else
                telAdapter.updatephonename(index,updatename);
        }
    }

    /**
     * Renders careTelDatas directly; getView reads entries from that list by position rather than
     * through getItem.
     */
    final class CareTelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return careTelDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        void updatephonename(int index,String newname){
            // Bounds check drops -1 and any index left stale by a refresh that shortened the list.
            if(index>=0 && index<careTelDatas.size()){
                careTelDatas.get(index).PhoneName = newname;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the holder is stored in the row's tag so recycled rows skip
            // findViewById.
            CareTelHolder holder;
            if(convertView==null){
                holder = new CareTelHolder();
                convertView = LayoutInflater.from(CareTelWatchActivity.this).inflate(R.layout.item_watch_care_tel,parent,false);
                holder.head = (ImageView) convertView.findViewById(R.id.item_head);
                holder.tel = (TextView) convertView.findViewById(R.id.item_tel);
                holder.button = convertView.findViewById(R.id.item_button);

                // The listener is attached once per inflated row, so the position is read from the
                // button's tag at click time; getView resets that tag on every bind.
                holder.button.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Integer index = (Integer) v.getTag();
                        if(index!=null){
                            selectedIdentity(index);
                        }
                    }
                });
                holder.divider = convertView.findViewById(R.id.item_divider);
                holder.bottom = convertView.findViewById(R.id.item_bottom);
                convertView.setTag(holder);
            }else{
                holder = (CareTelHolder) convertView.getTag();
            }

            // Only the last row hides its divider and shows the bottom view; with 3 entries that
            // is position 2.
            if(getCount()-1==position){
                holder.divider.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.VISIBLE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.GONE);
            }

            CareData_watch_G dat = careTelDatas.get(position);
            holder.button.setTag(position);
            if(TextUtils.isEmpty(dat.PhoneName)){
                holder.button.clearIdentity();
            }else{
                holder.button.setIdentity(dat.PhoneName);
            }
            holder.tel.setText(StringFormatUtil.getSeparateMobileNumber(dat.PhoneNumber));
            if(TextUtils.isEmpty(dat.Img)){
                holder.head.setTag(null);
                holder.head.setImageDrawable(ResourcesUtil.getInstance(CareTelWatchActivity.this).getDefaultHeadDrawable());
            }else{
                // The head's tag holds the image URL last requested for this view, so rebinding
                // the same entry does not start another download. Clearing the tag when there is
                // no image makes a recycled view download again when it later shows an entry with
                // an image.
                String old = (String) holder.head.getTag();
                if(TextUtils.isEmpty(old) || !old.equals(dat.Img)){
                    holder.head.setTag(dat.Img);
                    FileCacheForImage.DownloadImage(dat.Img,holder.head,new FileCacheForImage.SimpleDownCaCheListener(ResourcesUtil.getInstance(CareTelWatchActivity.this).getDefaultHeadDrawable()));
                }
            }
            return convertView;
        }

        final class CareTelHolder {
            ImageView head;
            TextView tel;
            IdentityTextView button;
            View divider;
            View bottom;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Both invite ids open InviteActivity; item_button here comes only from the admin row and
        // opens the identity picker with index -2.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()){
                    case R.id.nodata_add:
                    case R.id.tel_invite:
                        intent = new Intent(CareTelWatchActivity.this,InviteActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.item_button:
                    {
                        // With no owner in the data there is nothing to edit, so the click does
                        // nothing.
                        if(adminData!=null) {
                            intent = new Intent(CareTelWatchActivity.this, SelectIdentityActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("index", -2);
                            intent.putExtra("phone", adminData.PhoneNumber);
                            startActivityForResult(intent, 11);
                        }
                        break;}
                }
            }
        };
    }


}
