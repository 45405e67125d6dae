/*
 * Hub screen for a device's phone settings: shows how many whitelist and family numbers are set
 * against limits of 6 and 10 (16 in total) and opens WhiteTelWatchActivity (request 11) or
 * CareTelWatchActivity (request 12). The fetched lists are kept in public static fields so
 * CareTelWatchActivity can show the family list without fetching again. Both fields are cleared
 * and nulled in onDestroy. Counts are fetched on create and again whenever the family screen
 * returns; the whitelist screen reports its new count directly.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.data.CareData_watch_G;
import garneRio.EduYunClient.plugin.plugin_device.device.data.WhiteTelData;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TelSetGActivity extends BaseTitleActivity{
    /*==========控件============*/
    RelativeLayout whiteButton;
    RelativeLayout careButton;
    TextView allNumber;
    TextView whiteNumber;
    TextView careNumber;
    /*==========变量============*/
    public static List<WhiteTelData> whiteLists;
    /**
     * Shared with CareTelWatchActivity; null means not loaded yet or already cleared, and that
     * screen then fetches on its own.
     */
    public static List<CareData_watch_G> careTelDatas;

    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_watch);
        deviceData = getIntent().getParcelableExtra("device");
        if(deviceData==null){
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        getPhoneCount();
    }

    @Override
    public void onDestroy() {
        // Static fields outlive this activity, so both lists are emptied and nulled to keep one
        // device's numbers from reaching the next screen opened.
        if(whiteLists!=null){
            whiteLists.clear();
            whiteLists = null;
        }
        if(careTelDatas!=null){
            careTelDatas.clear();
            careTelDatas = null;
        }
        super.onDestroy();
    }


    /**
     * Nulling the list makes the next CareTelWatchActivity fetch fresh data instead of reusing it.
     */
    public static void clearcarelist(){
        if(careTelDatas!=null){
            careTelDatas.clear();
            careTelDatas = null;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("电话设置");
        setDefaultBack();
    }

    private void init(){
        whiteButton = (RelativeLayout) findViewById(R.id.phone_set_white_button);
        whiteButton.setOnClickListener(mUnDoubleClickListener);
        careButton = (RelativeLayout) findViewById(R.id.phone_set_care_button);
        careButton.setOnClickListener(mUnDoubleClickListener);
        allNumber = (TextView) findViewById(R.id.phone_set_all_number);
        whiteNumber = (TextView) findViewById(R.id.phone_set_white_number);
        careNumber = (TextView) findViewById(R.id.phone_set_care_number);
        // Placeholder counts shown until the fetches in getPhoneCount return.
        allNumber.setText("(0/16)");
        whiteNumber.setText("0/6");
        careNumber.setText("0/10");
    }

    /**
     * A null list counts as 0, so a total can be shown before the other fetch has returned.
     */
    private  int getwhiteNum(){
        if(whiteLists==null)
            return 0;
        return whiteLists.size();
    }
    private  int getcareNum(){
        if(careTelDatas==null)
            return 0;
        return careTelDatas.size();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The whitelist screen returns its count in "number"; with 4 numbers and 3 family entries
        // the total reads "(7/16)". The cached whitelist is dropped because it no longer matches
        // that count.
        if(resultCode==RESULT_OK && requestCode == 11 && data!=null){
            int wnum = data.getIntExtra("number",0);
            whiteNumber.setText(wnum+"/6");
            int allnum = wnum + getcareNum();
            allNumber.setText("("+allnum+"/16)");
            if(whiteLists!=null){
                whiteLists.clear();
                whiteLists = null;
            }
        }else if(requestCode == 12){
            getPhoneCount();
        }
    }

    //通过设备获取白名单和亲情号码个数，用户每次进次界面都重新调用相应api
    private void getPhoneCount(){
        // The two fetches are independent, and each callback adds its own size to the other list's
        // current size. If 3 family entries arrive before the whitelist, the total first reads
        // "(3/16)", then "(5/16)" once 2 whitelist entries arrive. A null result leaves the labels
        // unchanged.
        CareData_watch_G.getCareTel(this, deviceData,new CareData_watch_G.CareTelListener() {
            @Override
            public void result(List<CareData_watch_G> carelist, String errMsg) {
                if(carelist!=null){
                    if(careTelDatas == null){
                        careTelDatas = new ArrayList<>();
                    }else{
                        careTelDatas.clear();
                    }
                    // The received entries are copied into the shared list, which is created on
                    // first use and emptied on later fetches.
                    careTelDatas.addAll(carelist);
                    careNumber.setText(carelist.size()+"/10");
                    allNumber.setText("("+(carelist.size() + getwhiteNum())+"/16)");
                }
            }
        });
        WhiteTelData.getWhiteTel(this, deviceData, new WhiteTelData.WhiteTelListener() {
            @Override
            public void result(List<WhiteTelData> whitelists, String errMsg) {
                if(whitelists!=null){
                    if(whiteLists==null){
                        whiteLists = new ArrayList<>();
                    }else{
                        whiteLists.clear();
                    }
                    whiteLists.addAll(whitelists);
                    whiteNumber.setText(whitelists.size()+"/6");
                    allNumber.setText("("+(whitelists.size()+getcareNum())+"/16)");
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each target screen gets the same device extra, and its request code selects how
        // onActivityResult refreshes the counts.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()){
                    case R.id.phone_set_white_button:
                        intent = new Intent(TelSetGActivity.this, WhiteTelWatchActivity.class);
                        intent.putExtra("device",deviceData);
                        startActivityForResult(intent,11);
                        break;
                    case R.id.phone_set_care_button:
                        intent = new Intent(TelSetGActivity.this, CareTelWatchActivity.class);
                        intent.putExtra("device",deviceData);
                        startActivityForResult(intent,12);
                        break;
                }
            }
        };
    }
}
