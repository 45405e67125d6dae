/*
 * Configures a device's Wi-Fi through the host's TCP channel. On start it loads the current SSID
 * and password; the scan button asks the device for visible networks and lists them; the finish
 * button sends the chosen network with the typed password. All three requests go through
 * mHostInterface.startTcp with the device imei and the account tel. Each shows a loading indicator
 * until its callback runs and reports failure with a server-supplied reason or a default message.
 * The SSID field is read-only, and setWifi sends wifiData, which is set only by tapping a scanned
 * row, so a loaded SSID alone does not allow saving.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class WifiActivity extends BaseTitleActivity {
    DeviceData deviceData;
    EditText wifiEdit;
    EditText pwdEdit;

    ListView wifiList;
    WifiAdapter wifiAdapter;
    LinearLayout nodataLayout;

    /**
     * Scan results backing WifiAdapter; getWifi clears and refills the list, and row clicks read
     * it through getItem.
     */
    final List<WifiData> wifiDatas = new ArrayList<>();
    /**
     * Network picked from the list; it stays null until a row is tapped and must be set before
     * setWifi runs.
     */
    WifiData wifiData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
        // The SSID can only be filled from the server response or by tapping a scanned row, never
        // typed.
        wifiEdit.setEnabled(false);
        getUserSet();
    }

    private void init() {
        wifiEdit = findViewById(R.id.edit_wifi);
        pwdEdit = findViewById(R.id.edit_wifi_pwd);
        findViewById(R.id.scan_wifi).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.edit_finish).setOnClickListener(mUnDoubleClickListener);
        wifiList = findViewById(R.id.wifi_list);
        wifiAdapter = new WifiAdapter();
        wifiList.setAdapter(wifiAdapter);
        nodataLayout = findViewById(R.id.wifi_no_data);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("wifi设置");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.edit_finish:
                        String pwd = pwdEdit.getText().toString().trim();
                        // Only the password is read from the form; the SSID and MAC sent come from
                        // the selected row, not from the SSID field.
                        if (wifiData == null) {
                            showMessage("请选择wifi");
                            return;
                        }
                        setWifi(pwd);
                        break;
                    case R.id.scan_wifi:
                        getWifi();
                        break;
                }

            }
        };
    }

    class WifiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wifiDatas.size();
        }

        @Override
        public WifiData getItem(int position) {
            return wifiDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled, and the click listener is attached once per inflated view. The
         * listener finds its item through the holder's position, which is rewritten on every bind,
         * so a reused view always selects the item it currently shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(WifiActivity.this).inflate(R.layout.view_device_wifi_item, parent, false);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                viewHolder.divider_top = convertView.findViewById(R.id.divider_top);
                viewHolder.divider_buttom = convertView.findViewById(R.id.divider_bottom);
                viewHolder.icon = convertView.findViewById(R.id.wifi_icon);
                viewHolder.text = convertView.findViewById(R.id.wifi_name);
                convertView.setTag(viewHolder);
                convertView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View view) {
                        ViewHolder tag = (ViewHolder) view.getTag();
                        if (tag != null) {
                            wifiData = getItem(tag.position);
                            wifiEdit.setText(wifiData.wifi_name);
                        }
                    }
                });
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.position = position;
            // The top divider appears only on the first row, the bottom divider only on the last,
            // and the between-row divider on every row except the last. With 3 rows, row 0 shows
            // top and middle, row 1 middle only, and row 2 bottom only; a single row shows top and
            // bottom. Visibility is changed only when it differs from the current state.
            if (position == 0) {
                if (viewHolder.divider_top.getVisibility() != View.VISIBLE) {
                    viewHolder.divider_top.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewHolder.divider_top.getVisibility() != View.GONE) {
                    viewHolder.divider_top.setVisibility(View.GONE);
                }
            }
            if (position == getCount() - 1) {
                if (viewHolder.divider_buttom.getVisibility() != View.VISIBLE) {
                    viewHolder.divider_buttom.setVisibility(View.VISIBLE);
                }
                if (viewHolder.divider.getVisibility() != View.GONE) {
                    viewHolder.divider.setVisibility(View.GONE);
                }
            } else {
                if (viewHolder.divider_buttom.getVisibility() != View.GONE) {
                    viewHolder.divider_buttom.setVisibility(View.GONE);
                }
                if (viewHolder.divider.getVisibility() != View.VISIBLE) {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            }
            WifiData item = getItem(position);
            viewHolder.text.setText(item.wifi_name);

            return convertView;
        }
    }

    /**
     * Each field stays null when its key is missing or JSON null, so a row can show no name.
     */
    static class WifiData {
        String wifi_mac;
        String wifi_name;
        String wifi_rssi;

        WifiData(JSONObject jsonObject) {
            if (!jsonObject.isNull("wifi_mac"))
                wifi_mac = jsonObject.optString("wifi_mac");
            if (!jsonObject.isNull("wifi_name"))
                wifi_name = jsonObject.optString("wifi_name");
            if (!jsonObject.isNull("wifi_rssi"))
                wifi_rssi = jsonObject.optString("wifi_rssi");
        }
    }


    /**
     * position is the adapter position the view was last bound to; the row's click listener reads
     * it to pick the item.
     */
    class ViewHolder {
        int position;
        TextView text;
        ImageView icon;
        View divider_top;
        View divider_buttom;
        View divider;
    }

    /**
     * Must run after wifiDatas changes: it redraws the list and shows the empty-state layout when
     * there are no networks.
     */
    private void updateWifi() {
        wifiAdapter.notifyDataSetChanged();
        if (wifiAdapter.getCount() == 0) {
            nodataLayout.setVisibility(View.VISIBLE);
        } else {
            nodataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the saved settings. Success here requires "res" equal to 1, while the scan and save
     * calls check "retcode". Only non-null ssid and pwd values overwrite the fields. The outer
     * catch covers building and sending the request; parse errors inside the callback are printed
     * and leave the form unchanged.
     */
    private void getUserSet() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 98, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // On a transport failure the result content itself is shown as the message.
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            if (res == 1) {
                                if (!jsonObject.isNull("wifi_ssid"))
                                    wifiEdit.setText(jsonObject.optString("wifi_ssid"));
                                if (!jsonObject.isNull("wifi_pwd"))
                                    pwdEdit.setText(jsonObject.optString("wifi_pwd"));
                            } else {
                                String retmsg = jsonObject.isNull("reason") ? "获取设置失败" : jsonObject.getString("reason");
                                showMessage(retmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getWifi() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 83, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // A retcode of 1 replaces the whole list. Any other value keeps the
                            // previous list and shows retmsg, or a default text when it is absent.
                            int retcode = jsonObject.optInt("retcode");
                            if (retcode == 1) {
                                // Clearing first means a successful reply without a wifi_host
                                // array empties the list and shows the no-data layout.
                                wifiDatas.clear();
                                JSONArray jsonArray = jsonObject.optJSONArray("wifi_host");
                                if (jsonArray != null) {
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        wifiDatas.add(new WifiData(jsonArray.getJSONObject(i)));
                                    }
                                }
                                updateWifi();
                            } else {
                                String retmsg = jsonObject.isNull("retmsg") ? "获取wifi失败" : jsonObject.getString("retmsg");
                                showMessage(retmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the chosen network with wifi_enable fixed to 1; the finish handler has already checked
     * that wifiData is non-null. A retcode of 1 shows a completion notice and closes the screen.
     * Any other code keeps the screen open with retmsg or a default message, so the user can
     * retry.
     */
    private void setWifi(String pwd) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("wifi_enable", 1);
            jsonObject.put("wifi_ssid", wifiData.wifi_name);
            jsonObject.put("wifi_pwd", pwd);
            jsonObject.put("wifi_mac", wifiData.wifi_mac);
            jsonObject.put("tel", BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 82, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int retcode = jsonObject.optInt("retcode");
                            if (retcode == 1) {
                                showMessage("设置已完成，若手表仍未连接Wifi，请确认密码是否正确");
                                finish();
                            } else {
                                String retmsg = jsonObject.isNull("retmsg") ? "设置失败" : jsonObject.getString("retmsg");
                                showMessage(retmsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
