/*
 * Lets the user choose a time window (the last 24 hours by default), a positioning filter and
 * whether to draw route lines, then fetches that device's footprint and opens PlayBackActivity
 * with it. onCreate reads the selected StudentsPoint and terminal type from the intent, builds the
 * views and the filter popup, and routes clicks to the listener returned by
 * getUnDoubleClickListener. On confirm, the span is checked and getFootPrintPoints sends a TCP
 * request with command 15/2. no_read_listener parses the reply into PosInfo points, marks where
 * each calendar day begins, and forwards them in a Bundle. dateStart, dateEnd, positionType and
 * the route checkboxes are shared between the pickers, the popup, the request and the reply
 * handler.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.PosInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.view.SelectTimePop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectTimeActivity extends BaseTitleActivity {
    private CheckBox checkbox_simulate_rout_yes, checkbox_simulate_rout_no;
    private TextView footprint_comfirm, tv_date_fpstart, tv_date_fpend, selecttime_postype_text, postype_pop_text;
    private LinearLayout ll_starttime, ll_endtime, selecttime_postype_panel, pop_text;
    private PopupWindow mPopup;
    private StudentsPoint studentsPoint; //当前设备点信息
    /**
     * Set to now and now minus 24 hours in initView, replaced by the time pickers, and read on
     * confirm for both the span check and the request.
     */
    Date dateStart, dateEnd;
    SelectTimePop selectTimePop;
    /**
     * Minute precision, used only for the on-screen labels; the request strings come from
     * StringFormatUtil instead.
     */
    SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Sent as position_type; the panel shows "卫星定位" for 1 and "全部定位" for 0, and the popup always
     * offers the other value.
     */
    private int positionType = 1;//定位类型
    private int terminalType = 0; //设备类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; studentsPoint stays null when the extra is absent, and
        // confirm then shows "未选择设备" instead of sending a request.
        getIntentData();
        setContentView(R.layout.activity_footprint_time_select);
        initView();
        selectTimePop = new SelectTimePop(this);

    }

    protected void getIntentData() {
        studentsPoint = getIntent().getParcelableExtra("garneRio.EduYunClient.map.StudentsPoint");
        terminalType = getIntent().getIntExtra("terminalType", 0);
    }

    private void initView() {
        tv_date_fpstart = findViewById(R.id.tv_date_fpstart);
        tv_date_fpend = findViewById(R.id.tv_date_fpend);
        footprint_comfirm = findViewById(R.id.footprint_comfirm);
        checkbox_simulate_rout_yes = findViewById(R.id.checkbox_simulate_rout_yes);
        checkbox_simulate_rout_no = findViewById(R.id.checkbox_simulate_rout_no);
        // Route drawing starts enabled; the two boxes behave as one exclusive choice through the
        // click handler.
        checkbox_simulate_rout_yes.setChecked(true);
        checkbox_simulate_rout_no.setChecked(false);
        ll_starttime = findViewById(R.id.ll_starttime);
        ll_endtime = findViewById(R.id.ll_endtime);
        selecttime_postype_panel = findViewById(R.id.selecttime_postype_panel);
        selecttime_postype_text = findViewById(R.id.selecttime_postype_text);
        selecttime_postype_text.setText(positionType == 1 ? "卫星定位" : "全部定位");
        dateEnd = new Date();
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, exactly the largest span confirm accepts, because
        // that check uses > rather than >=.
        dateStart = new Date(dateEnd.getTime() - 24 * 60 * 60 * 1000);
        tv_date_fpstart.setText(sformat.format(dateStart));
        tv_date_fpend.setText(sformat.format(dateEnd));
        footprint_comfirm.setOnClickListener(mUnDoubleClickListener);
        ll_starttime.setOnClickListener(mUnDoubleClickListener);
        ll_endtime.setOnClickListener(mUnDoubleClickListener);
        checkbox_simulate_rout_yes.setOnClickListener(mUnDoubleClickListener);
        checkbox_simulate_rout_no.setOnClickListener(mUnDoubleClickListener);
        selecttime_postype_panel.setOnClickListener(mUnDoubleClickListener);
        initpop();
    }

    /**
     * 定位类型弹窗
     */
    private void initpop() {
        // The popup content is inflated without a parent, so the PopupWindow's WRAP_CONTENT sizes
        // decide its size.
        pop_text = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_postype_pop, null);
        postype_pop_text = pop_text.findViewById(R.id.postype_pop_text);
        postype_pop_text.setText(positionType == 0 ? "卫星定位" : "全部定位");
        // Tapping the popup flips positionType between 0 and 1 and swaps both labels, so the panel
        // shows the current choice and the popup shows the alternative, then closes.
        pop_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionType == 0) {
                    positionType = 1;
                    postype_pop_text.setText("全部定位");
                    selecttime_postype_text.setText("卫星定位");
                } else {
                    positionType = 0;
                    postype_pop_text.setText("卫星定位");
                    selecttime_postype_text.setText("全部定位");
                }
                mPopup.dismiss();
            }
        });
        mPopup = new PopupWindow(pop_text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));//背景变透明
        // A focusable popup takes input focus while it is shown, so the back key closes it before
        // it reaches the activity.
        mPopup.setFocusable(true);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("足迹时间");
        setDefaultBack();
    }

    private void showDialog() {
        showLoad();
    }

    private void shutDialog() {
        dismissLoad();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Clicks from the six views registered in initView arrive here and are dispatched
                // by view id.
                switch (v.getId()) {
                    case R.id.footprint_comfirm: //足迹确认按钮点击事件
                        if (studentsPoint == null) {
                            showMessage("未选择设备");
                            return;
                        }
                        long mstartTime = dateStart.getTime();
                        long mendtime = dateEnd.getTime();
                        long result = mendtime - mstartTime;
                        // Rejects spans over 86,400,000 ms; for example, 00:00 to 00:00 the next
                        // day passes, while 00:00 to 00:01 the next day is refused.
                        if (result > 1000 * 60 * 60 * 24) {
                            showMessage("请选择24小时内的时间段进行查询！");
                            return;
                        }
                        // dateStart and dateEnd are reformatted for the server here, not taken
                        // from the labels.
                        getFootPrintPoints(positionType, studentsPoint.getImei(), StringFormatUtil.getDateTimeString(dateStart), StringFormatUtil.getDateTimeString(dateEnd));
                        break;
                    case R.id.checkbox_simulate_rout_yes:
                        // A CheckBox toggles itself on click, so tapping the already-checked box
                        // would uncheck it; forcing both states restores it and keeps exactly one
                        // box checked.
                        checkbox_simulate_rout_yes.setChecked(true);
                        checkbox_simulate_rout_no.setChecked(false);
                        break;
                    case R.id.checkbox_simulate_rout_no:
                        checkbox_simulate_rout_yes.setChecked(false);
                        checkbox_simulate_rout_no.setChecked(true);
                        break;
                    case R.id.selecttime_postype_panel:
                        // Tapping the panel again while the popup is open closes it instead of
                        // reopening it.
                        if (mPopup.isShowing()) {
                            mPopup.dismiss();
                        } else {
                            mPopup.showAsDropDown(selecttime_postype_panel, 0, 0);
                        }
                        break;
                    case R.id.ll_starttime:
                        // The picker opens at the current start value, and only its confirm
                        // callback changes dateStart and its label.
                        selectTimePop.SelectDataTime(SelectTimeActivity.this, dateStart, new SelectTimePop.OnComfirm() {
                            @Override
                            public void comfirm(Date datedate) {
                                dateStart = datedate;
                                tv_date_fpstart.setText(sformat.format(datedate));
                            }
                        });
                        break;
                    case R.id.ll_endtime:
                        selectTimePop.SelectDataTime(SelectTimeActivity.this, dateEnd, new SelectTimePop.OnComfirm() {
                            @Override
                            public void comfirm(Date datedate) {
                                dateEnd = datedate;
                                tv_date_fpend.setText(sformat.format(datedate));
                            }
                        });
                        break;
                }
            }
        };
    }

    /**
     * 获取当前设备足迹
     */
    private void getFootPrintPoints(int postype, String imei, String time_begin, String time_end) {
        // Returns before showDialog, so a missing time string never leaves the loading indicator
        // on screen.
        if (time_begin == null || time_end == null)
            return;
        showDialog();
        try {
            JSONObject json = new JSONObject();
            json.put("imei", imei); // 设备imei号
            json.put("time_begin", time_begin);
            json.put("time_end", time_end);
            json.put("position_type", postype); // 定位类型
            // Sends main command 15, sub-command 2; no_read_listener ignores any reply that does
            // not carry the same pair.
            HostImpl.getHostInterface(this).startTcp(this, 15, 2, json.toString(), no_read_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final onTcpListener no_read_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null) {
                showMessage("未知错误");
                return;
            }
            // Replies to other commands are ignored here, and the loading indicator stays up until
            // the 15/2 reply arrives.
            if (result.getMaincommond() != 15 || result.getSubcommond() != 2) {
                return;
            }
            shutDialog();
            if (result.isSuccessed()) {
                JSONArray array = null;
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    //获取轨迹回放数组
                    String mTPositionRepotLogRouteEntityResult = jsonObject.optString("mTPositionRepotLogRouteEntityResult");
                    String time_begin = jsonObject.optString("time_begin");
                    String time_end = jsonObject.optString("time_end");
                    String imei = jsonObject.optString("imei");

                    array = new JSONArray(mTPositionRepotLogRouteEntityResult);
                    ArrayList<PosInfo> footPrints = new ArrayList<PosInfo>();
                    for (int i = 0; i < array.length(); i++) {
                        PosInfo posInfo = new PosInfo();
                        JSONObject mapobj = array.getJSONObject(i);
                        try {
                            String mreport_time = mapobj.optString("report_time");
                            // Turns an ISO-style "T" separator into a space so the "yyyy-MM-dd
                            // HH:mm:ss" pattern can parse the value.
                            mreport_time = mreport_time.replace('T', ' ');
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date date = simpleDateFormat.parse(mreport_time);
                            // Stored as a 14-digit yyyyMMddHHmmss number, so comparing digits
                            // gives chronological order.
                            posInfo.reportTime = ConvertDateFormatToLong(date); //time是该设备定位的时间。即上报时间
                            //对比上一数据
                            if (footPrints.size() == 0) {
                                posInfo.isStartOfDay = true;    // 显示当天的东西
                            } else {
                                PosInfo lastInfo = footPrints.get(footPrints.size() - 1);
                                // Integer division by 1,000,000 drops the six HHmmss digits and
                                // leaves yyyyMMdd; for example, 12345678123456 becomes 12345678,
                                // so two reports compare equal only on the same calendar day.
                                long day = posInfo.reportTime / 1000000;
                                long lastDay = lastInfo.reportTime / 1000000;
                                if (day != lastDay) {
                                    posInfo.isStartOfDay = true;
                                } else {
                                    posInfo.isStartOfDay = false;
                                }
                            }
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                        // With org.json, optDouble returns NaN and optInt returns 0 when a key is
                        // missing, so incomplete points are kept with those values rather than
                        // skipped.
                        posInfo.baiduLat = mapobj.optDouble("lat_baidu");
                        posInfo.baiduLon = mapobj.optDouble("lng_baidu");
                        posInfo.IMEIName = mapobj.optString("name");
                        posInfo.address = mapobj.optString("addr");
                        posInfo.locationType = mapobj.optString("position_type");
                        posInfo.IMEI = mapobj.optString("imei"); // 设备唯一标识码
                        posInfo.powerOfBattery = mapobj.optInt("bat"); // 电池电量
                        posInfo.distanceToSchool = mapobj.optDouble("distance"); // 距离学校位置距离
                        posInfo.speed = mapobj.optDouble("spd"); // 速度
                        posInfo.stayTime = "";
                        // Following the inline note, io equal to 1 means inside the safe area; any
                        // other value, including a missing one, counts as outside.
                        posInfo.bInOrOut = (mapobj.optInt("io") == 1); // 1是安全区 0外
                        posInfo.isGPS = mapobj.optInt("type"); //是否为卫星定位
                        posInfo.iState = mapobj.optInt("status"); //设备状态
                        footPrints.add(posInfo);
                    }
                    // A successful reply with an empty route array shows a message and stays on
                    // this screen.
                    if (footPrints.size() <= 0) {
                        showMessage("当前时间段无路径回放，请重新选择！");
                    } else {
                        Bundle mbundle = new Bundle();
                        mbundle.putSerializable("foot_print", footPrints);
                        mbundle.putString("startTime", time_begin);
                        mbundle.putString("endTime", time_end);
                        mbundle.putString("imei", imei); // 设备的imei
                        // The route choice is read when the reply arrives, so a change made while
                        // the request is pending still takes effect.
                        mbundle.putBoolean("drawLines", checkbox_simulate_rout_yes.isChecked()); // 是否绘制路线
                        // The device and terminal type from the intent are passed on unchanged to
                        // PlayBackActivity.
                        mbundle.putParcelable("garneRio.EduYunClient.map.StudentsPoint", studentsPoint);
                        mbundle.putInt("terminalType", terminalType);
                        Intent intent = new Intent(SelectTimeActivity.this, PlayBackActivity.class);
                        intent.putExtras(mbundle);
                        startActivity(intent);
                    }
                } catch (JSONException mex) {
                    mex.printStackTrace();
                }
            } else {
                // For a failed request, the server's content text is shown to the user as is.
                showMessage(result.getContent());
            }
        }

    };

    /**
     * Builds the 14-digit yyyyMMddHHmmss number from Date's getters: getYear counts from 1900 and
     * getMonth from 0, hence the +1900 and +1. Zero padding keeps every field at a fixed width, so
     * 9:05:07 becomes "090507". Fourteen digits fit easily in a long.
     */
    protected long ConvertDateFormatToLong(Date date) {
        String strTime = new String();
        strTime = String.format(Locale.getDefault(), "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                date.getYear() + 1900,
                date.getMonth() + 1,
                date.getDate(),
                date.getHours(),
                date.getMinutes(),
                date.getSeconds()
        );
        return Long.parseLong(strTime);
    }
}
