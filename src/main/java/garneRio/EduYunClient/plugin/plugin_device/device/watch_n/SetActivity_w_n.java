/*
 * Shows the settings screen for one watch, passed in the "device" extra, as rows that open further
 * screens or send TCP requests. onCreate checks the extra, and init wires the rows. init then
 * calls update, which enables or greys the rows from the device's status, bound child and main
 * user, and then getParam, which fetches the shutdown switch state and today's step count. Clicks
 * are handled by a switch on the view id. The binding and phone-number screens are started for a
 * result, and onActivityResult writes their answers into the shared deviceData before calling
 * update again. The switch, shutdown, unbind and delete actions each show a loader and report the
 * server's answer.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceTelSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.NetUtil;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MRelativeLayout;

/*手表型号n的设置*/
public class SetActivity_w_n extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Device record shared by the whole screen: every request reads it, each child screen receives
     * it, and it is changed in place after binding, unbinding or a phone-number change.
     */
    DeviceData deviceData;
    MRelativeLayout set_phone;
    MRelativeLayout set_remind;
    MRelativeLayout set_time;
    MRelativeLayout set_fence;
    MRelativeLayout set_health;
    MRelativeLayout set_wifi;
    MRelativeLayout set_model;
    MRelativeLayout set_modify_tel;
    MRelativeLayout set_enable_close;
    /**
     * Toggling this switch sends a request, so code that sets it programmatically detaches its
     * listener first.
     */
    Switch enableButton;
    MRelativeLayout set_close;
    MRelativeLayout set_release_bound;
    TextView healthText;
    ImageView headImage;
    TextView nameText;
    TextView bindLabelText;
    TextView bindText;

    RelativeLayout set_device_show;
    MRelativeLayout set_delete_device;

    /**
     * Today's step count from getParam; it stays null until that reply arrives, and
     * updateHealthStep draws nothing while it is null.
     */
    private Integer step_number;
    /**
     * Request codes matched in onActivityResult to tell the child-binding screen's answer from the
     * phone-number screen's answer.
     */
    private final int REQUEST_CODE_BING = 100;
    private final int REQUEST_CODE_SET_TEL = 200;
    /**
     * Colours resolved once in onCreate and used for the spans on the step-count label.
     */
    int colorgray;
    int colorOrange;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set_w_n);
        deviceData = getIntent().getParcelableExtra("device");
        // A missing extra finishes the screen and returns, so init never touches a null
        // deviceData.
        if (deviceData == null) {
            showMessage("设备数据空");
            finish();
            return;
        }
        // Only devices of type 2 are accepted; any other type is rejected the same way.
        if (deviceData.type != 2) {
            showMessage("type error");
            finish();
            return;
        }
        Resources res = getResources();
        colorgray = res.getColor(R.color.common_text_grey_color);
        colorOrange = res.getColor(R.color.app_common_color);
        // init runs after the colours are resolved, because it ends in update and getParam, and
        // both paths reach updateHealthStep.
        init();
    }

    private void init() {
        set_phone = (MRelativeLayout) findViewById(R.id.set_phone);
        InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, "电话号码");

        set_remind = (MRelativeLayout) findViewById(R.id.set_remind);
        InitItem(set_remind, R.drawable.device_remind_n, R.drawable.device_remind_ngray, "定时提醒");

        set_time = (MRelativeLayout) findViewById(R.id.set_time);
        InitItem(set_time, R.drawable.device_nodisturb_n, R.drawable.device_nodisturb_ngray, "免打扰时段");

        set_fence = (MRelativeLayout) findViewById(R.id.set_fence);
        InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, "电子围栏");

        set_health = (MRelativeLayout) findViewById(R.id.set_health);
        InitItem(set_health, R.drawable.device_health, R.drawable.device_healthgray, "健康计步");
        // Kept so updateHealthStep can rewrite this row's label with the step count.
        healthText = (TextView) set_health.findViewById(R.id.set_item_text);
        // The health row only displays data: it has no case in the click switch, so tapping it
        // does nothing.
        set_health.findViewById(R.id.set_item_arrow).setVisibility(View.GONE);

        set_wifi = (MRelativeLayout) findViewById(R.id.set_wifi);
        InitItem(set_wifi, R.drawable.device_wifi, R.drawable.device_wifigray, "wifi设置");

        set_model = (MRelativeLayout) findViewById(R.id.set_model);
        InitItem(set_model, R.drawable.device_remindtype, R.drawable.device_remindtypegray, "提醒方式");

        set_modify_tel = (MRelativeLayout) findViewById(R.id.set_modify_tel);
        InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, "修改设备内手机号");

        set_enable_close = (MRelativeLayout) findViewById(R.id.set_enable_close);
        // The switch is wired to this activity's onCheckedChanged, which sends the on/off request.
        enableButton = (Switch) findViewById(R.id.phone_enable_close_switch_button);
        enableButton.setOnCheckedChangeListener(this);

        set_close = (MRelativeLayout) findViewById(R.id.set_close);
        InitItem(set_close, R.drawable.device_falloffalarm, R.drawable.device_falloffalarmgray, "强制手表关机");
        // No arrow, because this row opens a confirmation dialog instead of another screen.
        set_close.findViewById(R.id.set_item_arrow).setVisibility(View.GONE);


        // The unbind row does not go through InitItem; update sets its label text from the bound
        // state.
        set_release_bound = (MRelativeLayout) findViewById(R.id.set_release_bound);
        set_release_bound.setOnClickListener(mUnDoubleClickListener);
        headImage = (ImageView) findViewById(R.id.image_head);
        nameText = (TextView) findViewById(R.id.text_name);
        bindLabelText = (TextView) findViewById(R.id.set_release_bound_);
        bindText = (TextView) findViewById(R.id.text_bind);

        set_device_show = (RelativeLayout) findViewById(R.id.set_device_show);
        set_device_show.setOnClickListener(mUnDoubleClickListener);

        set_delete_device = (MRelativeLayout) findViewById(R.id.set_delete_device);
        set_delete_device.setOnClickListener(mUnDoubleClickListener);
        // update first paints the rows from the extra, then getParam asks the server for the live
        // switch state and step count.
        update();
        getParam();
    }

    /**
     * Sets up a row: it attaches the click listener, sets the label, and gives the label a left
     * icon that switches between the normal and grey image with the enabled state.
     */
    private void InitItem(MRelativeLayout item, int resid, int res_enablegray, CharSequence text) {
        item.setOnClickListener(mUnDoubleClickListener);
        final StateListDrawable selector = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so order matters: enabled gives
        // the normal icon, disabled gives the grey one, and the empty set matches anything as a
        // fallback.
        selector.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(resid));
        selector.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(res_enablegray));
        selector.addState(new int[]{}, getResources().getDrawable(resid));
        TextView text_view = (TextView) item.findViewById(R.id.set_item_text);
        text_view.setCompoundDrawablesWithIntrinsicBounds(selector, null, null, null);
        text_view.setText(text);
    }

    /**
     * Recomputes which rows are enabled and the bound-child header from deviceData; it is called
     * at start and after binding or unbinding changes.
     */
    private void update() {
        // Status 4 only blocks unbinding and deleting here; the other rows are handled by the
        // wider check below.
        if (deviceData.status == 4) {//在封禁状态下，不可点解绑
            set_release_bound.setEnabled(false);
            set_delete_device.setEnabled(false);
        } else {
            set_release_bound.setEnabled(true);
            set_delete_device.setEnabled(true);
        }
        // Every feature row also needs a bound child and a nonzero main_user. For example, status
        // 1 with bind_child_uid 0 disables these rows but leaves the unbind row enabled, and that
        // row then acts as the bind entry.
        if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {//封禁状态、未绑定或main_user为0时禁用
            set_phone.setEnabled(false);
            set_remind.setEnabled(false);
            set_time.setEnabled(false);
            set_fence.setEnabled(false);
            set_health.setEnabled(false);
            set_wifi.setEnabled(false);
            set_model.setEnabled(false);
            set_modify_tel.setEnabled(false);
            set_enable_close.setEnabled(false);
            set_close.setEnabled(false);
        } else {
            set_phone.setEnabled(true);
            set_remind.setEnabled(true);
            set_time.setEnabled(true);
            set_fence.setEnabled(true);
            set_health.setEnabled(true);
            set_wifi.setEnabled(true);
            set_model.setEnabled(true);
            set_modify_tel.setEnabled(true);
            set_enable_close.setEnabled(true);
            set_close.setEnabled(true);
        }

        // Repaints the step label so its colours match the enabled state just set.
        updateHealthStep();

        // Unbound: the header hides the photo and name and shows the bindText view instead.
        if (deviceData.bind_child_uid == 0) {
            bindLabelText.setText("未绑定");
            headImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);
        } else {
            bindLabelText.setText("解除绑定");
            headImage.setVisibility(View.VISIBLE);
            // Loads the child's thumbnail into the header, using the default head-image options.
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail, headImage,
                    FileCacheForImage.Options.getDefaultHeadOptions(this));
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(deviceData.bind_child_name);
            bindText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the label "健康计步（N步）" with coloured spans; it returns early while step_number is null.
     */
    private void updateHealthStep() {
        if (step_number == null)
            return;
        if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {//封禁状态、未绑定或main_user为0时全部置灰
            // The prefix is five characters, so index 4 is the opening bracket and the digits
            // start at index 5.
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("健康计步（");
            stringBuilder.append(String.valueOf(step_number)).append("步）");
            ForegroundColorSpan span = new ForegroundColorSpan(colorgray);
            // Disabled case: everything from the bracket to the end is grey.
            stringBuilder.setSpan(span, 4, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            healthText.setText(stringBuilder);
        } else {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("健康计步（");
            stringBuilder.append(String.valueOf(step_number)).append("步）");
            ForegroundColorSpan span = new ForegroundColorSpan(colorgray);
            // Enabled case, traced for 1234 steps: the text "健康计步（1234步）" has length 11. The
            // bracket [4,5) is grey, "1234步" [5,10) is orange and the closing bracket [10,11) is
            // grey.
            stringBuilder.setSpan(span, 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span1 = new ForegroundColorSpan(colorOrange);
            stringBuilder.setSpan(span1, 5, stringBuilder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span2 = new ForegroundColorSpan(colorgray);
            stringBuilder.setSpan(span2, stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            healthText.setText(stringBuilder);
        }
    }

    /**
     * Title bar shows a back button and the "手表设置" title.
     */
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("手表设置");
    }

    /**
     * Returns a new listener that switches on the clicked view's id. Each screen it starts gets
     * deviceData under "device", and ids with no case do nothing.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.set_phone:
                        startActivity(new Intent(SetActivity_w_n.this, TelSetNActivity.class)
                                .putExtra("device", deviceData));
                        break;
                    case R.id.set_remind:
                        startActivity(new Intent(SetActivity_w_n.this, ScheduleActivity.class)
                                .putExtra("device", deviceData));
                        break;
                    case R.id.set_time:
                        startActivity(new Intent(SetActivity_w_n.this, NoDisturbActivity.class)
                                .putExtra("device", deviceData));
                        break;
                    case R.id.set_fence:
                        startActivity(new Intent(SetActivity_w_n.this, FenceActivity.class)
                                .putExtra("device", deviceData));
                        break;
                    case R.id.set_wifi:
                        startActivity(new Intent(SetActivity_w_n.this, WifiActivity.class)
                                .putExtra("device", deviceData));
                        break;
                    case R.id.set_model:
                        startActivity(new Intent(SetActivity_w_n.this, RemindTypeActivity.class)
                                .putExtra("device", deviceData));
                        break;
                    case R.id.set_modify_tel:
                        // Started for a result so the new phone number can be copied back into
                        // deviceData.
                        startActivityForResult(new Intent(SetActivity_w_n.this, DeviceTelSetActivity.class)
                                .putExtra("device", deviceData), REQUEST_CODE_SET_TEL);
                        break;
                    case R.id.set_close:
                        // The shutdown request is sent only after the user confirms the dialog.
                        CommonDialog.Build(SetActivity_w_n.this)
                                .setTitle(false)
                                .setMessage("确定要强制手表关机吗？")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeDevice();
                                    }
                                }).showconfirm();
                        break;
                    case R.id.set_release_bound:
                        // With no child bound, this row opens the child list for a result instead
                        // of offering to unbind; the return ends the handler.
                        if (deviceData.bind_child_uid == 0) {//跳转绑定子女
                            startActivityForResult(new Intent(SetActivity_w_n.this, ChildrenActivity.class)
                                    .putExtra("device", deviceData)
                                    .putExtra("tab", true), REQUEST_CODE_BING);
                            return;
                        }
                        // Unbinding also waits for confirmation; UnbindDevice updates the screen
                        // when it succeeds.
                        CommonDialog.Build(SetActivity_w_n.this)
                                .setTitle(false)
                                .setTitle("解除绑定")
                                .setMessage("确定要取消绑定吗？")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UnbindDevice();
                                    }
                                }).showconfirm();
                        break;
                    case R.id.set_device_show:
                        // The loader shows before the async lookup and is dismissed first in the
                        // callback on both outcomes.
                        showLoad();
                        DeviceInfo.getDeviceInfo(SetActivity_w_n.this, deviceData.imei, new DeviceInfo.onDeviceInfoListener() {
                            @Override
                            public void result(DeviceInfo deviceInfo, String errorMessage) {
                                dismissLoad();
                                // A null DeviceInfo means the lookup failed; otherwise its result
                                // is passed on with "show" set to true.
                                if (deviceInfo == null)
                                    showMessage("加载失败");
                                else {
                                    Intent intent = new Intent(SetActivity_w_n.this, DeviceInfoActivity.class);
                                    intent.putExtra("info", deviceInfo);
                                    intent.putExtra("show", true);
                                    startActivity(intent);
                                }
                            }
                        });
                        break;
                    case R.id.set_delete_device:
                        // Deleting waits for confirmation; DeleteDevice closes this screen when it
                        // succeeds.
                        CommonDialog.Build(SetActivity_w_n.this)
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
        // Cancelled or failed child screens are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BING:
                    if (data != null) {
                        // The binding screen returns the chosen child under "love"; a null child
                        // leaves deviceData unchanged.
                        ChildBean childBean = data.getParcelableExtra("love");
                        if (childBean != null) {//绑定成功
                            deviceData.bind_child_uid = childBean.uid_child;
                            deviceData.bind_child_name = childBean.real_name;
                            deviceData.img = childBean.img;
                            deviceData.img_thumbnail = childBean.img_thumbnail;
                            // bind_child_uid is now nonzero, so update can re-enable the rows, as
                            // long as status is not 4 and main_user is nonzero, and it shows the
                            // child's photo and name.
                            update();
                        }
                    }
                    break;
                case REQUEST_CODE_SET_TEL:
                    if (data != null) {//修改手机号成功
                        // Only the stored number changes, since no view here shows it; later
                        // screens get the new number through deviceData.
                        String tel = data.getStringExtra("tel");
                        if (tel != null)
                            deviceData.tel = tel;
                    }
                    break;
            }
        }
    }

    /**
     * Android also calls this when setChecked changes the state in code, which is why the other
     * methods detach the listener before they set the switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.enableClose(isChecked);
    }


    /**
     * 一键开关机，通过tcp实现
     */
    private void enableClose(final boolean enable) {
        // The payload carries the watch's imei, the signed-in user's tel from BaseData, and status
        // 1 for on or 0 for off. The enable flag is also passed to startTcp along with the
        // payload.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", BaseData.getInstance(this).tel);
            jsonObject.put("status", enable ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 7, 85,
                    jsonObject.toString(), enable, new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // The loader is dismissed before any branch, so it goes away on every
                            // outcome, including parse errors.
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    int retcode = jsonObject.optInt("retcode");
                                    // Only retcode 1 counts as success; optInt gives 0 when the
                                    // key is missing, so a reply without retcode is treated as a
                                    // failure.
                                    if (retcode == 1)
                                        showMessage("设置成功");
                                    else {//失败，还原
                                        // The listener is detached so that reverting the switch
                                        // does not call onCheckedChanged again and send a second
                                        // request.
                                        enableButton.setOnCheckedChangeListener(null);
                                        // Sets the switch to the opposite of the Boolean carried
                                        // by the result's extend value.
                                        enableButton.setChecked((Boolean) result.getExtend() ? false : true);
                                        enableButton.setOnCheckedChangeListener(SetActivity_w_n.this);
                                        // The server's retmsg is shown when present, otherwise a
                                        // generic failure text.
                                        String message = jsonObject.isNull("retmsg") ? "设置失败" : jsonObject.getString("retmsg");
                                        showMessage(message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A transport failure reverts the switch the same way and shows
                                // the result content as the message.
                                enableButton.setOnCheckedChangeListener(null);
                                enableButton.setChecked(!(Boolean) result.getExtend());
                                enableButton.setOnCheckedChangeListener(SetActivity_w_n.this);
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*获取配置参数如一键关机状态，当天健康步数等*/
    private void getParam() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 86,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    // The listener is detached so that showing the fetched state
                                    // does not send a switch request.
                                    enableButton.setOnCheckedChangeListener(null);
                                    // A missing status reads as 0, so the switch is shown off.
                                    enableButton.setChecked(jsonObject.optInt("status") == 1);
                                    enableButton.setOnCheckedChangeListener(SetActivity_w_n.this);
                                    // A missing today_step also reads as 0, and once this is set
                                    // updateHealthStep stops returning early.
                                    step_number = jsonObject.optInt("today_step");
                                    updateHealthStep();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On a transport failure only the message is shown; step_number
                                // stays null, so the health label keeps its plain text.
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the shutdown request with the same imei and tel payload as enableClose, but with no
     * status field.
     */
    private void closeDevice() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 84,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    int retcode = jsonObject.optInt("retcode");
                                    // Failure here only shows a message, since no switch needs to
                                    // be reverted.
                                    if (retcode == 1)
                                        showMessage("关机成功");
                                    else {
                                        // Shutdown changed no switch, so nothing is reverted.
                                        String message = jsonObject.isNull("retmsg") ? "关机失败" : jsonObject.getString("retmsg");
                                        showMessage(message);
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
     * On success the screen finishes and the loader is not dismissed first; on failure the loader
     * closes and the error message is shown.
     */
    private void DeleteDevice() {
        showLoad();
        NetUtil.requestDelDevice(this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean result, String errorMessage) {
                if (result) {//删除成功
                    finish();
                } else {
                    dismissLoad();
                    showMessage(errorMessage);
                }
            }
        });
    }

    /**
     * Unbinds through NetUtil; the loader is dismissed on both outcomes before the message is
     * shown.
     */
    private void UnbindDevice() {
        showLoad();
        NetUtil.requestUnbindDevice(this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean result, String errorMessage) {
                dismissLoad();
                if (result) {//解除绑定成功
                    showMessage("解除绑定成功");
                    // Only the child uid is cleared. That is enough for update to show "未绑定", hide
                    // the photo and name, and disable the feature rows.
                    deviceData.bind_child_uid = 0;
                    update();
                } else {
                    showMessage(errorMessage);
                }
            }
        });
    }

}
