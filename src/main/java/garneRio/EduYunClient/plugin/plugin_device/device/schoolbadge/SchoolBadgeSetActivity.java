/*
 * Settings screen for one device, passed in as the "device" extra and accepted only when its type
 * is 4. onCreate checks that extra, starts an asynchronous query that fills deviceEntity and the
 * switch, and then binds the views. update() works out which rows are enabled, and what the
 * binding header shows, from deviceData's status, bind_child_uid and main_user. Every row goes
 * through one click listener, which opens another screen, opens a confirm dialog that sends a TCP
 * command through setSchoolBadge, or runs the delete or unbind request. Results from child
 * selection and phone editing are written back into deviceData, and onRestart queries device info
 * again.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceTelSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.DeviceEntity;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.NetUtil;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MRelativeLayout;

public class SchoolBadgeSetActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * onActivityResult uses this code to recognise the reply from the child picker, and the next
     * code to recognise the reply from the phone-number editor.
     */
    private final int REQUEST_CODE_BING = 100;
    private final int REQUEST_CODE_SET_TEL = 200;
    /**
     * Starts as an empty entity, so a click on the phone or vibration row before the query returns
     * copies default fields instead of failing on null. getDeviceInfo's callback replaces the
     * whole object.
     */
    DeviceEntity deviceEntity = new DeviceEntity();

    /**
     * onCreate finishes unless this is non-null and of type 4, so the other methods read it
     * without null checks. onActivityResult and UnbindDevice change it in place.
     */
    DeviceData deviceData;

    MRelativeLayout set_modify_tel;
    MRelativeLayout set_release_bound;
    TextView bindLabelText;
    ImageView headImage;
    TextView nameText;
    TextView bindText;

    MRelativeLayout set_phone;
    MRelativeLayout set_zhengdong;
    MRelativeLayout set_fence;
    Switch stateButton;
    MRelativeLayout set_record;

    MRelativeLayout set_delete_device;
    MRelativeLayout set_restart;
    RelativeLayout set_device_show;
    MRelativeLayout set_close;
    MRelativeLayout set_find;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_badge_set);
        //先接收传递过来的信息data
        deviceData = getIntent().getParcelableExtra("device");
        // A missing extra and a wrong device type both show a message and close the screen before
        // any view is bound.
        if (deviceData != null) {
            if (deviceData.type != 4) {
                showMessage("不支持的设备");
                finish();
                return;
            }
        } else {
            showMessage("设备数据空");
            finish();
            return;
        }
        // The device info is requested before the views are bound, so the first update() reflects
        // only the data from the intent.
        getDeviceInfo();
        init();
    }


    private void init() {
        set_release_bound = findViewById(R.id.set_release_bound);
        set_device_show = findViewById(R.id.set_device_show);
        set_delete_device = findViewById(R.id.set_delete_device);
        set_release_bound.setOnClickListener(mUnDoubleClickListener);
        set_device_show.setOnClickListener(mUnDoubleClickListener);
        set_delete_device.setOnClickListener(mUnDoubleClickListener);

        bindLabelText = findViewById(R.id.set_release_bound_);
        headImage = findViewById(R.id.image_head);
        nameText = findViewById(R.id.text_name);
        bindText = findViewById(R.id.text_bind);

        set_phone = findViewById(R.id.set_phone);
        InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, "电话号码");
        set_zhengdong = findViewById(R.id.set_zhengdong);
        InitItem(set_zhengdong, R.drawable.vibration, R.drawable.vibration_gray, "震动灵敏度");
        set_fence = findViewById(R.id.set_fence);
        InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, "电子围栏");

        // The fence-alert row is hidden on this screen, although stateButton is still bound below
        // and getDeviceInfo still sets its checked state.
        findViewById(R.id.set_state).setVisibility(View.GONE);

        stateButton = findViewById(R.id.phone_state_switch_button);
        stateButton.setOnCheckedChangeListener(this);

        set_record = findViewById(R.id.set_record);
        InitItem(set_record, R.drawable.record, R.drawable.record_gray, "设备录音");

        set_restart = findViewById(R.id.set_restart);
        InitItem(set_restart, R.drawable.restart, R.drawable.restart_gray, "重启设备");
        set_modify_tel = findViewById(R.id.set_modify_tel);
        InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, "修改设备内手机号");

        set_close = findViewById(R.id.set_close);
        InitItem(set_close, R.drawable.device_remoteshutdown, R.drawable.device_remoteshutdowngray, "强制设备关机");
        set_find = findViewById(R.id.set_find);
        InitItem(set_find, R.drawable.find_green, R.drawable.find_gray, "寻找设备");
        // Applies the enabled states and the binding header from the intent data straight away,
        // without waiting for any network reply.
        update();
    }


    /**
     * Gives the item's text a left icon that switches with the item's enabled state: iconRes when
     * enabled, grayIconRes when disabled. The empty state set last is the fallback and must come
     * after the specific states, because StateListDrawable uses the first match.
     */
    private void InitItem(MRelativeLayout item, int iconRes, int grayIconRes, CharSequence text) {
        item.setOnClickListener(mUnDoubleClickListener);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(iconRes));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(grayIconRes));
        drawable.addState(new int[]{}, getResources().getDrawable(iconRes));
        TextView textView = item.findViewById(R.id.set_item_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        textView.setText(text);
    }

    private void update() {
        // Status 4 locks the bind/unbind row and the delete row; the next block also disables
        // every setting row for the same status.
        if (deviceData.status == 4) {
            set_release_bound.setEnabled(false);
            set_delete_device.setEnabled(false);
        } else {
            set_release_bound.setEnabled(true);
            set_delete_device.setEnabled(true);
        }
        // 设备可用、已绑定孩子且有主用户时才开放各项设置
        if (deviceData.status != 4 && deviceData.bind_child_uid != 0 && deviceData.main_user != 0) {
            set_phone.setEnabled(true);
            set_zhengdong.setEnabled(true);
            set_fence.setEnabled(true);
            set_record.setEnabled(true);
            set_restart.setEnabled(true);
            set_modify_tel.setEnabled(true);
            set_close.setEnabled(true);
            set_find.setEnabled(true);
        } else {
            set_phone.setEnabled(false);
            set_zhengdong.setEnabled(false);
            set_fence.setEnabled(false);
            set_record.setEnabled(false);
            set_restart.setEnabled(false);
            set_modify_tel.setEnabled(false);
            set_close.setEnabled(false);
            set_find.setEnabled(false);
        }

        // The same row serves both actions: its label reads "未绑定" while no child is bound and
        // "解除绑定" once one is, matching the branch in the click handler.
        if (deviceData.bind_child_uid == 0) {
            bindLabelText.setText("未绑定");
            headImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);
        } else {
            bindLabelText.setText("解除绑定");
            headImage.setVisibility(View.VISIBLE);
            // Loads the bound child's thumbnail into the header image, using the default
            // head-image options.
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail, headImage, FileCacheForImage.Options.getDefaultHeadOptions(this));
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(deviceData.bind_child_name);
            bindText.setVisibility(View.GONE);
        }

    }


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("GSM智能校徽设置");
    }


    /**
     * Every row that init and InitItem register ends up here; the handler dispatches on the
     * clicked view's id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    // Phone-number and vibration settings copy their fields from deviceEntity, and
                    // the imei from deviceData. If the info query has not returned yet, the other
                    // fields are the empty defaults.
                    case R.id.set_phone:
                        // 跳转到电话号码界面
                        PhoneNumberIntentData IntentData = new PhoneNumberIntentData();
                        IntentData.imei = deviceData.imei;
                        IntentData.sos1 = deviceEntity.sos1;
                        IntentData.sos2 = deviceEntity.sos2;
                        IntentData.sos3 = deviceEntity.sos3;
                        IntentData.center = deviceEntity.center;
                        IntentData.sos_count = deviceEntity.sos_count;
                        IntentData.center_count = deviceEntity.center_count;
                        IntentData.viberate = deviceEntity.viberate;
                        intent = new Intent(SchoolBadgeSetActivity.this, SetPhoneNumberActivity.class);
                        intent.putExtra("IntentData", IntentData);
                        startActivity(intent);
                        break;
                    case R.id.set_zhengdong:
                        // The vibration screen receives only the vibration value and the imei,
                        // reusing the phone-number data holder.
                        PhoneNumberIntentData IntentData1 = new PhoneNumberIntentData();
                        IntentData1.viberate = deviceEntity.viberate;
                        IntentData1.imei = deviceData.imei;
                        intent = new Intent(SchoolBadgeSetActivity.this, SetViberateActivity.class);
                        intent.putExtra("IntentData", IntentData1);
                        startActivity(intent);
                        break;
                    case R.id.set_fence:
                        intent = new Intent(SchoolBadgeSetActivity.this, FenceActivity.class);
                        // The fence screen is given the whole device record rather than a copied
                        // subset.
                        intent.putExtra("device", deviceData);
                        startActivity(intent);
                        break;
                    case R.id.set_record:
                        // Codes 6, 7, 8 and 9 go to setSchoolBadge only after the confirm button
                        // is pressed, one each for recording, restart, shutdown and find, as the
                        // dialog titles show. Dismissing a dialog sends nothing.
                        CommonDialog.Build(SchoolBadgeSetActivity.this).setTitle("设备录音").setMessage("确定要开启设备录音吗？开启后设备会自动录制一段10秒录音并自动上传至群组对讲组").setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSchoolBadge(6);
                            }
                        }).showconfirm();
                        break;
                    case R.id.set_restart:
                        CommonDialog.Build(SchoolBadgeSetActivity.this).setTitle("重启设备").setMessage("确定要重启设备吗？").setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSchoolBadge(7);
                            }
                        }).showconfirm();
                        break;
                    case R.id.set_modify_tel:
                        intent = new Intent(SchoolBadgeSetActivity.this, DeviceTelSetActivity.class);
                        intent.putExtra("device", deviceData);
                        // Started for a result so that the edited number can come back to
                        // onActivityResult under REQUEST_CODE_SET_TEL.
                        startActivityForResult(intent, REQUEST_CODE_SET_TEL);
                        break;
                    case R.id.set_close:
                        CommonDialog.Build(SchoolBadgeSetActivity.this).setTitle("强制设备关机").setMessage("确定要强制设备关机吗？").setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSchoolBadge(8);
                            }
                        }).showconfirm();
                        break;
                    case R.id.set_find:
                        CommonDialog.Build(SchoolBadgeSetActivity.this).setTitle("寻找设备").setMessage("确定要寻找设备吗？智能校徽将会报警一分钟，一分钟之后自动关闭报警铃声。").setConfirm("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setSchoolBadge(9);
                            }
                        }).showconfirm();
                        break;
                    case R.id.set_device_show:
                        // The loading indicator is dismissed in the callback whether the lookup
                        // succeeds or fails. A null info result shows "加载失败" instead of opening
                        // the detail screen.
                        showLoad();
                        DeviceInfo.getDeviceInfo(SchoolBadgeSetActivity.this, deviceData.imei, new DeviceInfo.onDeviceInfoListener() {
                            @Override
                            public void result(DeviceInfo info, String message) {
                                dismissLoad();
                                if (info == null) {
                                    showMessage("加载失败");
                                } else {
                                    Intent intent = new Intent(SchoolBadgeSetActivity.this, DeviceInfoActivity.class);
                                    intent.putExtra("info", info);
                                    intent.putExtra("show", true);
                                    startActivity(intent);
                                }
                            }
                        });
                        break;
                    case R.id.set_delete_device:
                        // The delete request starts only after confirmation, and DeleteDevice
                        // closes this screen if it succeeds.
                        CommonDialog.Build(SchoolBadgeSetActivity.this).setTitle("删除设备").setMessage("确定要删除设备吗？").setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeleteDevice();
                            }
                        }).showconfirm();
                        break;
                    case R.id.set_release_bound:
                        // With no child bound, the row opens the child picker for a result;
                        // otherwise it asks for confirmation before unbinding.
                        if (deviceData.bind_child_uid == 0) {
                            intent = new Intent(SchoolBadgeSetActivity.this, ChildrenActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("tab", true);
                            startActivityForResult(intent, REQUEST_CODE_BING);
                        } else {
                            CommonDialog.Build(SchoolBadgeSetActivity.this).setTitle(false).setTitle("解除绑定").setMessage("确定要取消绑定吗？").setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UnbindDevice();
                                }
                            }).showconfirm();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child screen leaves deviceData unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BING://选择了要绑定的孩子
                    if (data != null) {
                        // The picked child comes back under "love". Its id, name and images are
                        // copied into deviceData, and update() then enables the setting rows if
                        // the status is not 4 and main_user is nonzero.
                        ChildBean love = data.getParcelableExtra("love");
                        if (love != null) {
                            deviceData.bind_child_uid = love.uid_child;
                            deviceData.bind_child_name = love.real_name;
                            deviceData.img = love.img;
                            deviceData.img_thumbnail = love.img_thumbnail;
                            update();
                        }
                    }
                    break;
                case REQUEST_CODE_SET_TEL:
                    if (data != null) {
                        String tel = data.getStringExtra("tel");
                        // The new number is only stored in deviceData; nothing here displays it,
                        // but the next launch of the phone-editing screen receives it through
                        // deviceData.
                        if (tel != null) deviceData.tel = tel;
                    }
                    break;
            }
        }
    }

    /**
     * 删除设备
     */
    private void DeleteDevice() {
        // On success the screen closes without dismissing the loader; on failure the loader is
        // dismissed and the returned text is shown.
        showLoad();
        NetUtil.requestDelDevice(SchoolBadgeSetActivity.this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean successful, String result) {
                if (successful) {
                    finish();
                } else {
                    dismissLoad();
                    showMessage(result);
                }
            }
        });
    }

    /**
     * 解绑
     */
    private void UnbindDevice() {
        showLoad();
        NetUtil.requestUnbindDevice(SchoolBadgeSetActivity.this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean successful, String result) {
                dismissLoad();
                if (successful) {
                    showMessage("解除绑定成功");
                    // Only the child id is cleared. The stored name and images stay in deviceData,
                    // but update() hides them and disables the setting rows while the id is 0.
                    deviceData.bind_child_uid = 0;
                    update();
                } else {
                    showMessage(result);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from another screen, so the next phone or vibration launch
        // copies fresh values from deviceEntity.
        getDeviceInfo();
    }

    //拿到设备信息，方便后续对设备进行操作
    private void getDeviceInfo() {
        // When offline, only a message is shown, and deviceEntity keeps whatever it held before.
        if (!Utility.isNetworkAvailable(SchoolBadgeSetActivity.this)) {
            showMessage("网络异常");
        } else {
            DeviceEntity.getDeviceInfo(SchoolBadgeSetActivity.this, deviceData.imei, new DeviceEntity.onDeviceInfoListener() {
                @Override
                public void onDeviceInfo(DeviceEntity entity, String errorMessage) {
                    // A null error message means success: the returned entity replaces
                    // deviceEntity as a whole. Any other message is shown as it is.
                    if (errorMessage == null && TextUtils.isEmpty(errorMessage)) {
                        deviceEntity = entity;
                        // 设备电子围栏报警
                        if (deviceEntity.fencealert == 1) {
                            // fencealert equal to 1 checks the switch; any other value unchecks
                            // it. onCheckedChanged has an empty body, so these calls trigger
                            // nothing further.
                            stateButton.setChecked(true);
                        } else {
                            stateButton.setChecked(false);
                        }
                    } else {
                        showMessage(errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Registered on stateButton in init. With an empty body, a toggle, whether by the user or by
     * getDeviceInfo, changes only the switch's own state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Sends command 28 with the given subtype and a payload holding only the imei. No loading
     * indicator is shown, and a reply that is not successful produces no message.
     */
    private void setSchoolBadge(int type) {
        if (!Utility.isNetworkAvailable(SchoolBadgeSetActivity.this)) {
            showMessage("网络异常");
            return;
        } else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("imei", deviceData.imei);
                HostImpl.getHostInterface(SchoolBadgeSetActivity.this).startTcp(this, 28, type, jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult TcpReceipt) {
                        if (TcpReceipt.isSuccessed()) {
                            JSONObject jsonObject1;
                            try {
                                jsonObject1 = new JSONObject(TcpReceipt.getContent().toString());
                                String reason = jsonObject1.optString("reason");
                                // A non-empty reason takes precedence; otherwise res decides.
                                // Example: {"res":1} shows "操作成功", {"res":0} shows "操作失败", and
                                // {"res":1,"reason":"x"} shows "x".
                                if (!TextUtils.isEmpty(reason)) {
                                    showMessage(jsonObject1.optString("reason"));
                                } else {
                                    if (jsonObject1.optInt("res") == 1) {
                                        showMessage("操作成功");
                                    } else {
                                        showMessage("操作失败");
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON is only logged, and the user sees
                                // nothing.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
