/*
 * Shows and drives the settings screen for one device that arrives as a "device" parcelable, using
 * its numeric type to choose which rows to show, title and wire. init builds the rows once, then
 * update sets their enabled state and the bound-child header from deviceData. That object is the
 * shared state: child screens receive it, and onActivityResult and the unbind callback change it
 * and then call update again. Remote actions (shutdown, hands-free, ring mode, unbind, delete) go
 * through mHostInterface.startTcp or helper classes and report back in callbacks that dismiss the
 * loading indicator and show a message.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.alarm.AlarmActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.buddy.BuddyActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.clock.ClockActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.data.ModelData_watch_C;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.silence.SilenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.card.TelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.NetUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.ModelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.RemindActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.TelSetCActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MRelativeLayout;

public class DeviceSetActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes that match the startActivityForResult calls in the click handler to the cases
     * in onActivityResult; each value must stay distinct.
     */
    private final int REQUEST_CODE_BING = 100;
    private final int REQUEST_CODE_SET_TEL = 200;
    private final int REQUEST_CODE_SET_MODEL = 300;
    /**
     * Device being configured, read from the launching intent; every row handler passes this same
     * object on, and results from child screens are written back into it.
     */
    DeviceData deviceData;
    /**
     * Hands-free switch; it is bound only for types 1 and 6, so it stays null for other types and
     * every callback checks it before use.
     */
    Switch stateButton;
    TextView bindLabelText, bindText, nameText;
    ImageView headImage;
    MRelativeLayout set_release_bound;
    RelativeLayout set_device_show;
    /**
     * Feature rows, each looked up in init for every known type and then either given an icon and
     * text or hidden; update toggles only the rows the current type shows.
     */
    MRelativeLayout set_clock, set_time, set_remind, set_modify_tel, set_delete_device,
            set_phone, set_state, set_fence, set_alarm, set_buddy, set_model, set_close;
    TextView modelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);
        // The screen cannot work without device data, so a missing extra shows a message and
        // closes at once; the return keeps init from dereferencing a null deviceData.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
    }

    /**
     * Binds the three rows every type shares, then lets the device type pick the title and which
     * feature rows are built or hidden. The last step hands off to update for the enabled states.
     */
    private void init() {
        set_release_bound = (MRelativeLayout) findViewById(R.id.set_release_bound);
        set_device_show = (RelativeLayout) findViewById(R.id.set_device_show);
        set_delete_device = (MRelativeLayout) findViewById(R.id.set_delete_device);
        set_release_bound.setOnClickListener(mUnDoubleClickListener);
        set_device_show.setOnClickListener(mUnDoubleClickListener);
        set_delete_device.setOnClickListener(mUnDoubleClickListener);
        bindLabelText = (TextView) findViewById(R.id.set_release_bound_);
        headImage = (ImageView) findViewById(R.id.image_head);
        nameText = (TextView) findViewById(R.id.text_name);
        bindText = (TextView) findViewById(R.id.text_bind);
        // Type codes 1 and 6 share a layout, as do 5 and 99999; any other code falls to default
        // and closes the screen.
        switch (deviceData.type){
            case 1:
            case 6:
                setTitleMiddle("学生证设置");
                set_phone = (MRelativeLayout) findViewById(R.id.set_phone);
                InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, "电话号码");
                set_fence = (MRelativeLayout) findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, "电子围栏");
                set_time = (MRelativeLayout) findViewById(R.id.set_time);
                InitItem(set_time, R.drawable.device_nodisturb, R.drawable.device_nodisturbgray, "免打扰时段");
                set_clock = (MRelativeLayout) findViewById(R.id.set_clock);
                InitItem(set_clock, R.drawable.device_alarmclock, R.drawable.device_alarmclockgray, "闹钟");
                set_alarm = (MRelativeLayout) findViewById(R.id.set_alarm);
                // Rows this type does not support are hidden with GONE, which also removes their
                // space, rather than left visible but disabled.
                set_alarm.setVisibility(View.GONE);
                set_buddy = (MRelativeLayout) findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind = (MRelativeLayout) findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model = (MRelativeLayout) findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel = (MRelativeLayout) findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, "修改设备内手机号");
                set_close = (MRelativeLayout) findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                // Only this branch binds the hands-free switch and registers the activity as its
                // listener, so onCheckedChanged can fire only for types 1 and 6.
                set_state = (MRelativeLayout) findViewById(R.id.set_state);
                stateButton = (Switch) findViewById(R.id.phone_state_switch_button);
                stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                // Reads the current switch position from the device right away, so the switch
                // matches the device before the user touches it.
                getPhoneCount();
                break;
            case 3://watch_g
                setTitleMiddle("手表设置");
                set_phone = (MRelativeLayout) findViewById(R.id.set_phone);
                InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, "电话号码");
                set_fence = (MRelativeLayout) findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, "电子围栏");
                set_time = (MRelativeLayout) findViewById(R.id.set_time);
                InitItem(set_time, R.drawable.device_nodisturb, R.drawable.device_nodisturbgray, "免打扰时段");
                set_clock = (MRelativeLayout) findViewById(R.id.set_clock);
                InitItem(set_clock, R.drawable.device_alarmclock, R.drawable.device_alarmclockgray, "闹钟");
                set_alarm = (MRelativeLayout) findViewById(R.id.set_alarm);
                InitItem(set_alarm, R.drawable.device_falloffalarm, R.drawable.device_falloffalarmgray, "脱落报警");
                set_buddy = (MRelativeLayout) findViewById(R.id.set_buddy);
                InitItem(set_buddy, R.drawable.device_shake, R.drawable.device_shakegray, "摇一摇小伙伴");
                set_remind = (MRelativeLayout) findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model = (MRelativeLayout) findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel = (MRelativeLayout) findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, "修改设备内手机号");
                set_close = (MRelativeLayout) findViewById(R.id.set_close);
                InitItem(set_close, R.drawable.device_remoteshutdown, R.drawable.device_remoteshutdowngray, "远程关机");
                set_state = (MRelativeLayout) findViewById(R.id.set_state);
                // For this type the whole hands-free row is hidden and stateButton is never bound,
                // so it stays null.
                set_state.setVisibility(View.GONE);
                break;
            case 5:
            case 99999:
                setTitleMiddle("云伴设置");
                set_phone = (MRelativeLayout) findViewById(R.id.set_phone);
                // This type keeps only the fence row among the feature rows; every other feature
                // row is hidden.
                set_phone.setVisibility(View.GONE);
                set_fence = (MRelativeLayout) findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, "电子围栏");
                set_time = (MRelativeLayout) findViewById(R.id.set_time);
                set_time.setVisibility(View.GONE);
                set_clock = (MRelativeLayout) findViewById(R.id.set_clock);
                set_clock.setVisibility(View.GONE);
                set_alarm = (MRelativeLayout) findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy = (MRelativeLayout) findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind = (MRelativeLayout) findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model = (MRelativeLayout) findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel = (MRelativeLayout) findViewById(R.id.set_modify_tel);
                set_modify_tel.setVisibility(View.GONE);
                set_close = (MRelativeLayout) findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                set_state = (MRelativeLayout) findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);
                break;
            case 8://watch_c
                setTitleMiddle("手表设置");
                set_phone = (MRelativeLayout) findViewById(R.id.set_phone);
                InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, "电话号码");
                set_fence = (MRelativeLayout) findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, "电子围栏");
                set_time = (MRelativeLayout) findViewById(R.id.set_time);
                set_time.setVisibility(View.GONE);
                set_clock = (MRelativeLayout) findViewById(R.id.set_clock);
                set_clock.setVisibility(View.GONE);
                set_alarm = (MRelativeLayout) findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy = (MRelativeLayout) findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind = (MRelativeLayout) findViewById(R.id.set_remind);
                InitItem(set_remind, R.drawable.device_remind, R.drawable.device_remindgray, "定时提醒");
                set_model = (MRelativeLayout) findViewById(R.id.set_model);
                InitItem(set_model, R.drawable.device_alarmclock, R.drawable.device_alarmclockgray, "手表响铃方式");
                set_modify_tel = (MRelativeLayout) findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, "修改设备内手机号");
                set_close = (MRelativeLayout) findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                set_state = (MRelativeLayout) findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);
                // The ring-mode label sits inside the set_model row's own layout, so it is found
                // through that row rather than the activity. It is made visible because the row
                // only shows it for this type.
                modelText = (TextView) set_model.findViewById(R.id.set_item_extend_text);
                modelText.setVisibility(View.VISIBLE);
                // Starts the async ring-mode lookup; until it returns, modelText keeps its layout
                // text and the model field stays null.
                getModel_watch_c();
                break;
            // Unknown types close the screen, but finish() does not stop this method, so update
            // still runs next. It then touches only the shared rows and the header, which were
            // bound before the switch.
            default:
                showMessage("错误：未知设备");
                finish();
                break;
        }
        update();
    }

    /**
     * Builds one settings row. iconRes is the normal icon, grayIconRes the grey icon, and the row
     * text changes icon as the row is enabled or disabled.
     */
    private void InitItem(MRelativeLayout view, int iconRes, int grayIconRes, CharSequence text) {
        view.setOnClickListener(mUnDoubleClickListener);
        // StateListDrawable uses the first entry whose state set matches. The enabled icon comes
        // first, then the grey one for the negated state_enabled, and the empty set last as a
        // catch-all. Moving the empty set earlier would make it match every state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(iconRes));
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(grayIconRes));
        stateListDrawable.addState(new int[]{}, getResources().getDrawable(iconRes));
        // Each row layout must contain a TextView with id set_item_text, or the cast and calls
        // below fail.
        TextView item = (TextView) view.findViewById(R.id.set_item_text);
        item.setCompoundDrawablesWithIntrinsicBounds(stateListDrawable, null, null, null);
        item.setText(text);
    }

    /**
     * Turns deviceData into UI state. It can run again after a bind or unbind changes the data, so
     * every row it touches is set explicitly to enabled or disabled rather than only disabled.
     */
    private void update() {
        // Status 4 locks the unbind and delete rows for every device type, before any
        // type-specific rule applies.
        if (deviceData.status == 4) {
            set_release_bound.setEnabled(false);
            set_delete_device.setEnabled(false);
        } else {
            set_release_bound.setEnabled(true);
            set_delete_device.setEnabled(true);
        }
        // Each case toggles only the rows init left visible for that type. A row left out here
        // keeps its layout default.
        switch (deviceData.type) {
            case 1:
            case 6:
                // Feature rows need all three: status other than 4, a bound child and a non-zero
                // main_user. For example, a device with status 1, bind_child_uid 0 and main_user 5
                // has every feature row disabled.
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_time.setEnabled(false);
                    set_clock.setEnabled(false);
                    set_state.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                } else {
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_time.setEnabled(true);
                    set_clock.setEnabled(true);
                    set_state.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }
                break;
            case 3://watch_g
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_time.setEnabled(false);
                    set_clock.setEnabled(false);
                    set_alarm.setEnabled(false);
                    set_buddy.setEnabled(false);
                    set_close.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                } else {
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_time.setEnabled(true);
                    set_clock.setEnabled(true);
                    set_alarm.setEnabled(true);
                    set_buddy.setEnabled(true);
                    set_close.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }
                break;
            case 5://云伴
            case 99999:
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_fence.setEnabled(false);
                } else {
                    set_fence.setEnabled(true);
                }
                break;
            case 8://watch_c
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_remind.setEnabled(false);
                    set_model.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                } else {
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_remind.setEnabled(true);
                    set_model.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }
                break;
        }
        // The header either shows the "unbound" text alone, or the child's avatar and name with
        // the unbind label. The two groups swap visibility so only one shows at a time.
        if (deviceData.bind_child_uid == 0) {
            bindLabelText.setText("未绑定");
            headImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);
        } else {
            bindLabelText.setText("解除绑定");
            headImage.setVisibility(View.VISIBLE);
            // The avatar loads from img_thumbnail with the default head options; after an unbind
            // this branch is skipped, so a stale thumbnail is simply hidden.
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail, headImage,
                    FileCacheForImage.Options.getDefaultHeadOptions(this));
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(deviceData.bind_child_name);
            bindText.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * Click dispatch for every row registered with mUnDoubleClickListener, switching on the view
     * id. Most feature rows check the device type again before opening a screen, and unsupported
     * types get a "not supported" message.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.set_release_bound:
                        // With no child bound, the release row acts as a bind action and opens the
                        // child picker with the "tab" flag set. The chosen child comes back
                        // through onActivityResult under REQUEST_CODE_BING.
                        if (deviceData.bind_child_uid == 0) {
                            Intent intent = new Intent(DeviceSetActivity.this, ChildrenActivity.class)
                                    .putExtra("device", deviceData).putExtra("tab", true);
                            startActivityForResult(intent, REQUEST_CODE_BING);
                        } else {
                            // With a child bound, unbinding goes through a confirm dialog; only
                            // the confirm button runs UnbindDevice.
                            CommonDialog.Build(DeviceSetActivity.this)
                                    .setTitle(false)
                                    .setTitle("解除绑定")
                                    .setMessage("确定要取消绑定吗？")
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UnbindDevice();
                                        }
                                    }).showconfirm();
                        }
                        break;
                    case R.id.set_clock:
                        if(deviceData.type == 3 || deviceData.type == 1 || deviceData.type == 6)
                            startActivity(new Intent(DeviceSetActivity.this, ClockActivity.class).putExtra("device", deviceData));
                        else{
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_phone:
                        // Each phone-capable type has its own phone-number screen. Types 5 and
                        // 99999 hide this row, so the default branch is reached only if the row
                        // were shown.
                        switch (deviceData.type)
                        {
                            case 3:
                                startActivity(new Intent(DeviceSetActivity.this, TelSetGActivity.class).putExtra("device", deviceData));
                                break;
                            case 8:
                                startActivity(new Intent(DeviceSetActivity.this, TelSetCActivity.class).putExtra("device", deviceData));
                                break;
                            case 1:
                            case 6:
                                startActivity(new Intent(DeviceSetActivity.this, TelActivity.class).putExtra("device", deviceData));
                                break;
                            default:
                                showMessage("该设备不支持该功能");
                                break;
                        }
                        break;
                    case R.id.set_fence:
                        // Fence has no type check because every type init accepts keeps the fence
                        // row visible.
                        startActivity(new Intent(DeviceSetActivity.this, FenceActivity.class).putExtra("device", deviceData));
                        break;
                    case R.id.set_time://免打扰时段
                        if(deviceData.type == 3 || deviceData.type == 1 || deviceData.type == 6)
                            startActivity(new Intent(DeviceSetActivity.this, SilenceActivity.class).putExtra("device", deviceData));
                        else{
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_model:
                        if(deviceData.type == 8)
                        {
                            Intent intent = new Intent(DeviceSetActivity.this, ModelActivity.class).putExtra("device", deviceData);
                            // The cached ring mode is passed only once getModel_watch_c has
                            // delivered it; before that, ModelActivity starts with no "model"
                            // extra.
                            if(model != null)intent.putExtra("model", model);
                            startActivityForResult(intent, REQUEST_CODE_SET_MODEL);
                        }else {
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_buddy:
                        if (deviceData.type == 3)
                            startActivity(new Intent(DeviceSetActivity.this, BuddyActivity.class).putExtra("device", deviceData));
                        else {
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_alarm:
                        if (deviceData.type == 3)
                            startActivity(new Intent(DeviceSetActivity.this, AlarmActivity.class).putExtra("device", deviceData));
                        else {
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_close:
                        // Remote shutdown is allowed only for type 3 and always goes through a
                        // confirm dialog before closeDevice sends the command.
                        if (deviceData.type == 3) {
                            CommonDialog.Build(DeviceSetActivity.this)
                                    .setTitle("远程关机")
                                    .setMessage("确定要远程关闭手表吗？")
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            closeDevice();
                                        }
                                    }).showconfirm();
                        }
                        else {
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_remind:
                        if(deviceData.type == 8)
                            startActivity(new Intent(DeviceSetActivity.this, RemindActivity.class).putExtra("device", deviceData));
                        else {
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_modify_tel:
                        // These four types may change the phone number stored in the device. The
                        // new number comes back under REQUEST_CODE_SET_TEL.
                        if(deviceData.type == 8 || deviceData.type == 3
                                || deviceData.type == 1 || deviceData.type == 6) {
                            Intent intent = new Intent(DeviceSetActivity.this, DeviceTelSetActivity.class).putExtra("device", deviceData);
                            startActivityForResult(intent, REQUEST_CODE_SET_TEL);
                        }
                        else {
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_device_show:
                        // Device info is fetched fresh on each tap rather than taken from
                        // deviceData. The loader is dismissed in the callback whether or not the
                        // fetch succeeded, and a null info shows a failure message.
                        showLoad();
                        DeviceInfo.getDeviceInfo(DeviceSetActivity.this, deviceData.imei, new DeviceInfo.onDeviceInfoListener() {
                            @Override
                            public void result(DeviceInfo info, String msg) {
                                dismissLoad();
                                if(info == null)showMessage("加载失败");
                                else {
                                    Intent intent = new Intent(DeviceSetActivity.this, DeviceInfoActivity.class)
                                            .putExtra("info", info).putExtra("show", true);
                                    startActivity(intent);
                                }
                            }
                        });
                        break;
                    case R.id.set_delete_device:
                        CommonDialog.Build(DeviceSetActivity.this)
                                .setTitle("删除设备")
                                .setMessage("确定要删除设备吗？")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DeleteDevice();
                                    }
                                }).showconfirm();
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled child screen, are ignored, so
        // deviceData keeps its values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BING: {
                    if (data != null) {
                        // The picked child arrives under the "love" key. Its uid, name and images
                        // are copied into deviceData, then update re-enables the feature rows and
                        // shows the header for the new binding.
                        ChildBean bean = data.getParcelableExtra("love");
                        if (bean != null) {
                            deviceData.bind_child_uid = bean.uid_child;
                            deviceData.bind_child_name = bean.real_name;
                            deviceData.img = bean.img;
                            deviceData.img_thumbnail = bean.img_thumbnail;
                            update();
                        }
                    }
                    break;
                }
                case REQUEST_CODE_SET_TEL:
                    if (data != null) {
                        String tel = data.getStringExtra("tel");
                        // Only deviceData changes here; no view shows the number. Screens opened
                        // later get the new tel because they receive this same object.
                        if (tel != null) deviceData.tel = tel;
                    }
                    break;
                case REQUEST_CODE_SET_MODEL:
                    if (data != null) {
                        ModelData_watch_C model = data.getParcelableExtra("model");
                        if(model != null ){
                            // On the first result the returned object is kept whole. After that
                            // only its model field is copied into the cached object, so the other
                            // fields loaded earlier by getModel_watch_c are kept.
                            if (this.model == null) this.model = model;
                            else this.model.model = model.model;
                            setModel();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fires for user toggles of the hands-free switch. Code that sets the switch itself removes
     * this listener first, so those changes send no request.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateHandsfree(isChecked);
    }

    /**
     * Sends the shutdown command with the device imei as JSON and shows a loader until the reply
     * arrives.
     */
    private void closeDevice() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);

            showLoad();
            mHostInterface.startTcp(this,
                    7, 59,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                // A successful reply carries an integer: 0 means the device shut
                                // down and any other value is reported as a failure. For a failed
                                // request, its content is shown as the message.
                                int s = Integer.parseInt(result.getContent());
                                if (s == 0) {
                                    showMessage("远程关机成功");
                                } else {
                                    showMessage("远程关机失败");
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the device's hands-free status without a loader and sets the switch from the
     * "status" field of the JSON reply. A missing field reads as 0 and leaves the switch off.
     */
    private void getPhoneCount(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            mHostInterface.startTcp(this,
                    7, 49,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject json = new JSONObject(result.getContent());
                                    if(stateButton != null){
                                        // The listener is removed while the value is set;
                                        // otherwise setChecked would call onCheckedChanged and
                                        // send a hands-free update back to the device.
                                        stateButton.setOnCheckedChangeListener(null);
                                        stateButton.setChecked(json.optInt("status") != 0);
                                        stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //手表响铃方式
    ModelData_watch_C model;
    /**
     * Loads the current ring mode for the imei, caches it in model and shows it; a null result
     * leaves both the field and the label unchanged.
     */
    private void getModel_watch_c(){
        ModelData_watch_C.getModel(this, deviceData.imei, new ModelData_watch_C.ModelListener() {
            @Override
            public void result(ModelData_watch_C model, String msg) {
                if(model != null){
                    DeviceSetActivity.this.model = model;
                    setModel();
                }
            }
        });
    }
    /**
     * Maps the ring-mode code to label text: 0, 1 and 2 each have their own text, and any other
     * value, such as 3 or -1, shows the ring-plus-vibrate text. Without the label (non-type-8
     * devices) or a loaded model it does nothing.
     */
    private void setModel(){
        if(modelText != null && model != null){
            switch (model.model){
                case 0:
                    modelText.setText("不提示");
                    break;
                case 1:
                    modelText.setText("响铃");
                    break;
                case 2:
                    modelText.setText("振动");
                    break;
                default:
                    modelText.setText("响铃+振动");
                    break;
            }
        }
    }

    /**
     * Sends the new hands-free value with the imei and passes h to startTcp as well. In the
     * callback, result.getExtend() is cast to boolean to roll the switch back if the change fails.
     */
    private void updateHandsfree(final boolean h) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("hf", h);

            showLoad();
            mHostInterface.startTcp(this,
                    7, 19,
                    jsonObject.toString(), h, new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                int s = Integer.parseInt(result.getContent());
                                // Here a reply of 2 counts as success, unlike the shutdown reply
                                // where 0 does.
                                if (s == 2) {
                                    showMessage("免提设置成功");
                                } else {
                                    showMessage("免提设置失败");
                                    if(stateButton != null){
                                        stateButton.setOnCheckedChangeListener(null);
                                        // On failure the switch is set to the opposite of the
                                        // extended value, with the listener removed first, so the
                                        // rollback does not send another request.
                                        stateButton.setChecked(!(boolean) result.getExtend());
                                        stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                                    }
                                }
                            } else {
                                // A failed request rolls the switch back the same way before
                                // showing the error content.
                                if(stateButton != null){
                                    stateButton.setOnCheckedChangeListener(null);
                                    stateButton.setChecked(!(boolean) result.getExtend());
                                    stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                                }
                                showMessage(result.getContent());
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to delete the device. On success the screen closes without dismissing the
     * loader; on failure the loader is dismissed and the error message shown.
     */
    private void DeleteDevice(){
        showLoad();
        NetUtil.requestDelDevice(this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean ok, String msg) {
                if(ok){finish();}
                else {
                    dismissLoad();
                    showMessage(msg);
                }
            }
        });
    }

    /**
     * Asks the server to remove the child binding. On success only bind_child_uid is reset to 0,
     * which is enough for update to disable the feature rows and show the unbound header.
     */
    private void UnbindDevice(){
        showLoad();
        NetUtil.requestUnbindDevice(this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean ok, String msg) {
                dismissLoad();
                if(ok){
                    showMessage("解除绑定成功");
                    deviceData.bind_child_uid = 0;
                    update();
                }
                else showMessage(msg);
            }
        });
    }
}
