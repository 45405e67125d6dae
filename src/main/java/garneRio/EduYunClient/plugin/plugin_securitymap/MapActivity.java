/*
 * Shows where a parent's tracked devices are on a map and offers per-device actions such as
 * calling, voice chat, footprints and panorama. The flow runs initData → getCarePersonList (TCP
 * 15/8) → _MDM_MAP_MSG case 8, which rebuilds parentCarePerson and then calls updatePosInfo →
 * getChildPoint (TCP 15/1) → case 1, which parses points into studentsPoints, draws markers in
 * setChildPoint, picks the selected point and shows its info window and button panel. Replies to
 * every request arrive through the shared no_read_listener, which routes them by main command.
 * While resumed, a timer re-polls every 30 seconds. The phone's own fixes arrive in
 * onReceiveLocation, and a set of shared boolean flags makes each kind of map centering happen
 * once per data round.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.ScanUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.Panorama.PanoramaActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.ListMarkers;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.ParentCarePersonInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.dbutil.EduYunMapPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.SelectTimeActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.BaiduMapUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.MapLocationUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.MapOverlayManager;
import garneRio.EduYunClient.plugin.plugin_securitymap.view.RadarView;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * The activity registers itself as the marker and map click listener in initView; button clicks
 * are dispatched by view id in getUnDoubleClickListener.
 */
public class MapActivity extends BaseTitleActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {


    /**
     * Request code for DeviceListActivity; onActivityResult only acts on this value.
     */
    private final static int CHANGE_DEVICE = 100;
    /**
     * Comes from the "device" intent extra or from the device list result. When it is non-null,
     * the care-list reply hides the title's right button, so the device cannot be switched from
     * here.
     */
    private DeviceData mDevice;
    private BaiduMap mBaiduMap;
    private MapView security_mapview;
    private MapLocationUtil locationUtil;//定位
    private LinearLayout map_btns_yunban;
    private LinearLayout map_btns_T7;
    private LinearLayout map_btns_nodevice;
    private LinearLayout map_btns_watch_panel;
    /*手表控制按钮*/
    private RelativeLayout map_btn_location_watch;
    private RelativeLayout map_btn_footprint_watch;
    private RelativeLayout map_btn_sendvoice_watch;
    private RelativeLayout map_btn_call_watch;
    private RelativeLayout map_btn_guard_watch;
    private RelativeLayout map_btn_find_watch;
    private RelativeLayout map_btn_realmap_watch;
    private RelativeLayout map_btn_more;
    private ImageView more;
    private LinearLayout map_btns_watch;
    private LinearLayout map_btns_watch_more;
    private LinearLayout map_badge_btns;
    private LinearLayout map_btns_Gring;
    private RelativeLayout map_badge_btn_location;
    private RelativeLayout map_badge_btn_voice;
    private RelativeLayout map_badge_btn_call;
    private RelativeLayout map_badge_btn_guard;

    /*寻找孩子*/
    private PopupWindow findwatchPop;
    private RelativeLayout mPopLayout;
    private RadarView mRadarView;
    /*云伴*/
    private RelativeLayout map_btn_location_yunban;
    private RelativeLayout map_btn_footprint_yunban;
    private RelativeLayout map_btn_realmap_yunban;
    /*C网T7*/
    private RelativeLayout map_btn_location_T7;
    private RelativeLayout map_btn_footprint_T7;
    private RelativeLayout map_btn_call_T7;
    private RelativeLayout map_btn_realmap_T7;
    /*无绑定设备*/
    private Button map_btn_scan;
    private Button map_btn_about;
    /**
     * Points accumulated across position replies. An incoming point replaces any entry with the
     * same uid_child or IMEI. The list is null until the first sub command 1 reply, which also
     * comes before any marker can be clicked.
     */
    private List<StudentsPoint> studentsPoints;
    /**
     * Point whose device the user is acting on. It is replaced by the fresh object with the same
     * IMEI on each setChildPoint, and it is read directly by the call, chat, footprint and
     * panorama actions.
     */
    private StudentsPoint selectStudentsPoint = null;
    private holderInfoWindow mholderInfoWindow;
    /**
     * Position of the first point that got a marker in the last setChildPoint call; used for first
     * centering and as an anchor for zoom-to-span.
     */
    private LatLng centerLocation;
    /**
     * Phone's own position. It is null after initData until the next fix, and while it is null the
     * info window shows "--" as the distance.
     */
    private LatLng myLocation;
    /**
     * Markers from the current setChildPoint pass, looked up by avatar URL (title) when an image
     * finishes and by position when a marker is clicked.
     */
    private ListMarkers childMarkers = new ListMarkers();//孩子位置标记集合

    /**
     * Marker whose coordinates equal the selected point's; set in setChildPoint and cleared by
     * refreshAll.
     */
    public static Marker selectMarker;
    /**
     * Whether the info window should be shown again by the next position reply or location fix. A
     * tap that hides the window turns it off, and marker selection or refreshAll turns it back on.
     */
    private boolean needShowInfo = true;
    /**
     * Target IMEI and child uid. It stays null when no device extra was given until updatePosInfo
     * adopts the first care-list entry, and it is set back to null when the target has no
     * position.
     */
    private ActivityMapIntentData data; //目标唯一IMEI
    /**
     * Created in onResume and cancelled and nulled in onPause and onDestroy, so at most one
     * polling timer exists at a time.
     */
    private Timer mtimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the layout exists; the request is asynchronous and its outcome arrives in
        // onRequestPermissionsResult, which restarts location and reloading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkLocationPermission();
        setContentView(R.layout.activity_map_device);
        // Without this extra, data stays null and the first IMEI-bearing care-list entry becomes
        // the target.
        mDevice = getIntent().getParcelableExtra("device");
        if (mDevice != null) {
            data = new ActivityMapIntentData();
            data.imei = mDevice.imei;
            data.selectChild_uid = mDevice.bind_child_uid;
        }
        initView();
        initData();
    }

    /**
     * Request code 1 here is the value onRequestPermissionsResult matches on.
     */
    private void checkLocationPermission() {
        int checkCallPhonePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (checkCallPhonePermission == PackageManager.PERMISSION_DENIED) {//没有权限 去申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On grant, the location client is restarted and the load is run again, because the start
        // in initView ran without permission; on denial the screen closes after a message.
        if (requestCode == 1) {
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                locationUtil.LocationStart();              //去请求定位
                initData();
            } else {
                showMessage("请打开定位权限再使用安全定位");
                finish();
            }
        }
    }

    /**
     * Set true by initData and never cleared, so every onResume re-requests the care list. Because
     * onCreate runs initData first, the first resume sends a second care-list request on top of
     * that one.
     */
    private boolean needRefresh = false;

    /**
     * Binds every panel and button, sets up the map and starts the phone location client; all
     * buttons share one click listener whose handling is keyed on view id.
     */
    private void initView() {

        security_mapview = (MapView) findViewById(R.id.security_mapview);
        map_btns_watch_panel = (LinearLayout) findViewById(R.id.map_btns_watch_panel);
        map_btns_watch = (LinearLayout) findViewById(R.id.map_btns_watch);
        map_btns_watch_more = (LinearLayout) findViewById(R.id.map_btns_more_panel);
        map_badge_btns = (LinearLayout) findViewById(R.id.map_badge_btns_watch_panel);
        map_badge_btn_location = (RelativeLayout) findViewById(R.id.map_badge_btn_location);
        map_badge_btn_voice = (RelativeLayout) findViewById(R.id.map_badge_btn_voice_group);
        map_badge_btn_call = (RelativeLayout) findViewById(R.id.map_badge_btn_call);
        map_badge_btn_guard = (RelativeLayout) findViewById(R.id.map_badge_btn_footprint);
        //手表
        map_btn_location_watch = (RelativeLayout) findViewById(R.id.map_btn_location_watch);
        map_btn_footprint_watch = (RelativeLayout) findViewById(R.id.map_btn_footprint_watch);
        map_btn_sendvoice_watch = (RelativeLayout) findViewById(R.id.map_btn_voice_watch);
        map_btn_call_watch = (RelativeLayout) findViewById(R.id.map_btn_call_watch);
        map_btn_guard_watch = (RelativeLayout) findViewById(R.id.map_btn_guard_watch);
        map_btn_find_watch = (RelativeLayout) findViewById(R.id.map_btn_find_watch);
        map_btn_realmap_watch = (RelativeLayout) findViewById(R.id.map_btn_realmap_watch);
        map_btn_more = (RelativeLayout) findViewById(R.id.map_btn_more);
        more = (ImageView) findViewById(R.id.map_btn_more_image);
        map_btn_location_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_sendvoice_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_call_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_guard_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_find_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_more.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_location.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_voice.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_call.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_guard.setOnClickListener(mUnDoubleClickListener);
        //云伴
        map_btns_yunban = (LinearLayout) findViewById(R.id.map_btns_yunban_panel);
        map_btn_location_yunban = (RelativeLayout) findViewById(R.id.map_btn_location_yunban);
        map_btn_footprint_yunban = (RelativeLayout) findViewById(R.id.map_btn_footprint_yunban);
        map_btn_realmap_yunban = (RelativeLayout) findViewById(R.id.map_btn_realmap_yunban);
        map_btn_location_yunban.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_yunban.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_yunban.setOnClickListener(mUnDoubleClickListener);

        //c网T7
        map_btns_T7 = (LinearLayout) findViewById(R.id.map_btns_T7_panel);
        map_btn_location_T7 = (RelativeLayout) findViewById(R.id.map_btn_location_T7);
        map_btn_footprint_T7 = (RelativeLayout) findViewById(R.id.map_btn_footprint_T7);
        map_btn_call_T7 = (RelativeLayout) findViewById(R.id.map_btn_call_T7);
        map_btn_realmap_T7 = (RelativeLayout) findViewById(R.id.map_btn_realmap_T7);
        map_btn_location_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_call_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_T7.setOnClickListener(mUnDoubleClickListener);
        //无绑定设备
        map_btns_nodevice = (LinearLayout) findViewById(R.id.map_btns_nodevice);
        map_btn_scan = (Button) findViewById(R.id.map_btn_scan);
        map_btn_about = (Button) findViewById(R.id.map_btn_about);
        map_btn_about.setOnClickListener(mUnDoubleClickListener);
        map_btn_scan.setOnClickListener(mUnDoubleClickListener);
        // The Gring panel's buttons are bound by id only; only the panel itself is kept in a
        // field, because changeControl and resetbtns need it.
        initGringView();
        /*初始化地图相关*/
        mBaiduMap = security_mapview.getMap();
        // Starts at zoom level 15 until a centering or zoom-to-span call changes the view.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build());
        mBaiduMap.setMapStatus(mapStatusUpdate);
        security_mapview.showZoomControls(false);//隐藏缩放按钮
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setOnMarkerClickListener(this);//点击标记监听
        mBaiduMap.setOnMapClickListener(this);//点击地图监听
        // NORMAL mode keeps the camera still while the blue location dot moves; the null icon uses
        // the SDK's default marker.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        locationUtil = new MapLocationUtil(this);
        // Fixes are forwarded to the activity's own onReceiveLocation, which keeps the location
        // dot, distances and first-fix centering in one place.
        locationUtil.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                MapActivity.this.onReceiveLocation(bdLocation);
            }
        });
        locationUtil.LocationStart();              //去请求定位
    }


    /**
     * Registers the Gring panel buttons with the shared click listener by view id.
     */
    private void initGringView() {
        map_btns_Gring = (LinearLayout) findViewById(R.id.map_btns_Gring_panel);
        findViewById(R.id.map_btn_call_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_footprint_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_Grouptalk_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btns_location_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_realmap_Gring).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 寻找儿童手表PopuWindow
     */
    private void showfindWatchPop() {
        if (findwatchPop == null) {
            findwatchPop = new PopupWindow(this);
            findwatchPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            findwatchPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            findwatchPop.setBackgroundDrawable(new ColorDrawable(0));
            mPopLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_map_find_watch, null);
            mRadarView = (RadarView) mPopLayout.findViewById(R.id.map_RadarView);
            mRadarView.setSearching(true);
            findwatchPop.setContentView(mPopLayout);
            findwatchPop.setFocusable(true);
            ((TextView) mPopLayout.findViewById(R.id.map_find_watch_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findwatchPop.isShowing()) {
                        findwatchPop.dismiss();
                    }
                }
            });
        }
        // Anchored to the map_top view at bottom centre with no offset; since the popup is
        // full-screen, the anchor only supplies the window token.
        findwatchPop.showAtLocation((View) findViewById(R.id.map_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Clears the phone position and re-arms every one-shot centering flag, so the next data round
     * can center and zoom again, then starts the chain with a care-list request.
     */
    private void initData() {
        myLocation = null;
        firstMylocation = true;
        isFirstLocation = true;
        firstcenterlocation = true;
        needRefresh = true;
        getCarePersonList();           //获取被关注人列表
    }

    /**
     * Shows exactly one button panel for the terminal type. Types 1/6/8 use the T7 panel, 2 the
     * Gring panel, 3 the watch panel, 4 the badge panel, and 5/99999 the yunban panel; any other
     * value, such as 0 or -1, shows the no-device panel. resetbtns hides every panel first.
     */
    private void changeControl(int controlType) {
        resetbtns();
        switch (controlType) {
            case 1:
            case 6:
            case 8:
                map_btns_T7.setVisibility(View.VISIBLE);
                break;
            case 2:
                map_btns_Gring.setVisibility(View.VISIBLE);
                break;
            case 3:
                map_btns_watch_panel.setVisibility(View.VISIBLE);
                break;
            case 4:
                map_badge_btns.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 99999:
                map_btns_yunban.setVisibility(View.VISIBLE);
                break;

            default:
                map_btns_nodevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all six device panels. The watch "more" sub-panel is left as it is, and its open state
     * is tracked separately in ispop.
     */
    private void resetbtns() {
        map_btns_watch_panel.setVisibility(View.GONE);
        map_btns_yunban.setVisibility(View.GONE);
        map_btns_T7.setVisibility(View.GONE);
        map_btns_nodevice.setVisibility(View.GONE);
        map_btns_Gring.setVisibility(View.GONE);
        map_badge_btns.setVisibility(View.GONE);
    }

    private InfoWindow mInfoWindow;
    private View infoView;
    /**
     * Position of the last shown info window. onMarkerClick compares it with the clicked marker to
     * detect a second tap; markers are never placed at (0,0), so the initial value matches no
     * marker.
     */
    private LatLng infoLL = new LatLng(0, 0);

    /**
     * Java evaluates the arguments left to right, so getInfoWindowView has inflated infoView
     * before infoView.getHeight() is read for the window's y offset.
     */
    private void showInfoWindow(StudentsPoint s) {
        LatLng b = new LatLng(s.getLat_baidu(), s.getLng_baidu());
        infoLL = b;
        mInfoWindow = new InfoWindow(getInfoWindowView(s), b, infoView.getHeight());
        mBaiduMap.showInfoWindow(mInfoWindow);                              //显示InfoWindow
        //文本气泡
        mInfoWindow = new InfoWindow(getInfoWindowView(s), b, infoView.getHeight());
        mBaiduMap.showInfoWindow(mInfoWindow);                              //显示InfoWindow
    }

    /**
     * One view is inflated once and reused for every point, with its holder kept in the view tag;
     * each call refills all fields from the given point and returns the same view.
     */
    private View getInfoWindowView(StudentsPoint s) {
        if (infoView == null) {
            mholderInfoWindow = new holderInfoWindow();
            infoView = LayoutInflater.from(this).inflate(R.layout.view_map_info, null);
            mholderInfoWindow.iv_info_power = (ImageView) infoView.findViewById(R.id.iv_info_power);
            mholderInfoWindow.tv_info_address = (TextView) infoView.findViewById(R.id.tv_info_address);
            mholderInfoWindow.tv_info_distance = (TextView) infoView.findViewById(R.id.tv_info_distance);
            mholderInfoWindow.tv_info_power = (TextView) infoView.findViewById(R.id.tv_info_power);
            mholderInfoWindow.tv_info_time = (TextView) infoView.findViewById(R.id.tv_info_time);
            mholderInfoWindow.tv_info_terminal_type = (TextView) infoView.findViewById(R.id.tv_info_terminal_type);
            mholderInfoWindow.tv_info_child_name = (TextView) infoView.findViewById(R.id.tv_info_child_name);
            mholderInfoWindow.map_info_postype_lbs_line = infoView.findViewById(R.id.map_info_postype_lbs_line);
            mholderInfoWindow.map_info_postype_gps_line = infoView.findViewById(R.id.map_info_postype_gps_line);

            mholderInfoWindow.map_info_postype_gps_text = (TextView) infoView.findViewById(R.id.map_info_postype_gps_text);
            mholderInfoWindow.map_info_postype_lbs_text = (TextView) infoView.findViewById(R.id.map_info_postype_lbs_text);
            mholderInfoWindow.tv_info_postype = (TextView) infoView.findViewById(R.id.tv_info_postype);
            mholderInfoWindow.map_info_postype_lbs = (LinearLayout) infoView.findViewById(R.id.map_info_postype_lbs);
            mholderInfoWindow.map_info_postype_gps = (LinearLayout) infoView.findViewById(R.id.map_info_postype_gps);

            mholderInfoWindow.tv_info_highfre_btn = (TextView) infoView.findViewById(R.id.tv_info_highfre_btn);
            mholderInfoWindow.tv_info_highfre_text = (TextView) infoView.findViewById(R.id.tv_info_highfre_text);

            mholderInfoWindow.map_info_postype_lbs.setOnClickListener(mUnDoubleClickListener);
            mholderInfoWindow.map_info_postype_gps.setOnClickListener(mUnDoubleClickListener);
            mholderInfoWindow.tv_info_highfre_btn.setOnClickListener(mUnDoubleClickListener);

            infoView.setTag(mholderInfoWindow);
        } else
            mholderInfoWindow = (holderInfoWindow) infoView.getTag();


        // positionType 0 (LBS) highlights the LBS tab in orange and greys the GPS tab; any other
        // value does the reverse.
        if (positionType == 0) {
            mholderInfoWindow.map_info_postype_lbs_line.setBackgroundResource(R.color.orange_button_normal);
            mholderInfoWindow.map_info_postype_gps_line.setBackgroundResource(R.color.stroke_light);

            mholderInfoWindow.map_info_postype_gps_text.setTextColor(getResources().getColor(R.color.map_text_gray));
            mholderInfoWindow.map_info_postype_lbs_text.setTextColor(getResources().getColor(R.color.orange_button_normal));
        } else {
            mholderInfoWindow.map_info_postype_gps_line.setBackgroundResource(R.color.orange_button_normal);
            mholderInfoWindow.map_info_postype_lbs_line.setBackgroundResource(R.color.stroke_light);

            mholderInfoWindow.map_info_postype_gps_text.setTextColor(getResources().getColor(R.color.orange_button_normal));
            mholderInfoWindow.map_info_postype_lbs_text.setTextColor(getResources().getColor(R.color.map_text_gray));
        }

        String distance = "";
        if (myLocation != null) {
            double dis = DistanceUtil.getDistance(
                    myLocation,
                    new LatLng(s.getLat_baidu(), s.getLng_baidu()));
            // Under 1000 m the metres are truncated to an integer, otherwise kilometres are shown
            // with two decimals; 850.7 gives "850m" and 1234.5 gives "1.23km".
            distance = dis < 1000 ? (int) dis + "m" : new DecimalFormat("######0.00").format(dis / 1000) + "km";

        } else
            distance = "--";

        String s_type = "";
        // Terminal types without a case here, such as 4 or 0, get an empty label.
        switch (s.getTerminalType()) {
            case 1:
            case 6:
                s_type = "(学生证)";
                break;
            case 2:
                s_type = "(G网-智能手环)";
                break;
            case 3:
                s_type = "(手表)";
                break;
            case 8:
                s_type = "(C网-手表)";
                break;
            case 5:
            case 99999:
                s_type = "(云伴)";
                break;
        }

        mholderInfoWindow.tv_info_child_name.setText(s.getChild_name());
        mholderInfoWindow.tv_info_terminal_type.setText(s_type);

        // The high-frequency controls exist only for terminal type 2; every other type has both
        // hidden.
        if (s.getTerminalType() == 2) {

            if (s.getIs_hfl_button_on() == 1) {
                mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.VISIBLE);
                mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
            } else {
                mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.GONE);

                // A zero remaining time hides the countdown text.
                if (s.getRest_hfl_time() != 0) {
                    mholderInfoWindow.tv_info_highfre_text.setVisibility(View.VISIBLE);
                    int rest_time = s.getRest_hfl_time() / 60 + 1;
                    int standard_time = s.getStandard_hfl_time_lenth() / 60;

                    // Seconds become whole minutes plus one, capped at the standard length; with
                    // rest 125 and standard 600 the text says 3 minutes, and with rest 600 the 11
                    // is capped to 10.
                    rest_time = rest_time > standard_time ? standard_time : rest_time;

                    mholderInfoWindow.tv_info_highfre_text.setText("高频定位模式将在" + rest_time + "分钟后停止");
                } else
                    mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
            }
        } else {
            mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.GONE);
            mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
        }


        // Reserves more lines for longer addresses: over 22 characters gets 3 lines, 12 to 22 gets
        // 2.
        if (s.getAddr().length() > 22)
            mholderInfoWindow.tv_info_address.setMinLines(3);
        else if (s.getAddr().length() > 11)
            mholderInfoWindow.tv_info_address.setMinLines(2);

        mholderInfoWindow.tv_info_address.setText(s.getAddr() + " (" + s.getPosition_type() + ")");
        distance = "|  距我" + distance;
        // The parser has already turned 'T' into a space, so the first space splits date from
        // time, turning "A B" into "A  |  B".
        mholderInfoWindow.tv_info_time.setText(s.getReport_time().replaceFirst(" ", "  |  ") + "  ");
        mholderInfoWindow.tv_info_distance.setText(distance);
        mholderInfoWindow.tv_info_power.setText(s.getBat() + "%");
        // Battery icon bands: above 75, above 50, above 25, above 0, and 0 or less; for example 60
        // gets the three-bar icon and 0 gets the fourth icon.
        if (s.getBat() > 75)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryall);
        else if (s.getBat() > 50)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batterythree);
        else if (s.getBat() > 25)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batterytwo);
        else if (s.getBat() > 0)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryone);
        else
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryfour);
        mholderInfoWindow.tv_info_postype.setText("定位类型: " + s.getPosition_type());
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return infoView;
    }

    /**
     * Care-list entries that have an IMEI, rebuilt by sortPersentCare on each sub command 8 reply.
     * updatePosInfo may append the intent device when it is missing, and posCount does not change
     * when it does.
     */
    private final List<ParentCarePersonInfo> parentCarePerson = new ArrayList<>();
    /**
     * Stays true until zoom-to-span has run. Case 1 also uses it so that it centers on the
     * selected point only before that.
     */
    private boolean isFirstLocation = true;

    /**
     * Asks the server (main 15, sub 8) for the children linked to this account; the reply is
     * handled in _MDM_MAP_MSG case 8.
     */
    private void getCarePersonList() {
        try {
            JSONObject PersonInfoobj = new JSONObject();
            PersonInfoobj.put("uid", BaseData.getInstance(this).uid);
            mHostInterface.startTcp(this, 15, 8, PersonInfoobj.toString(), PersonInfoobj.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once the map has been centered on the selected point; it then blocks centering on the
     * phone and the zoom-to-span until refreshAll clears it.
     */
    private boolean hasPosinfo = false;
    /**
     * Limits centering on the phone's fix to once per initData.
     */
    private boolean firstMylocation = true;
    /**
     * Limits centering on the first marker, used when nothing is selected, to once per initData.
     */
    private boolean firstcenterlocation = true;
    /**
     * Whether the info window is treated as open; set when it is shown and cleared when a tap or
     * an empty round hides it.
     */
    private boolean isShowInfo = false;

    /**
     * Resetting checkCount makes the reply to the request sent below count as 1, which triggers
     * the end-of-round handling. If data is null and the care list is empty, no request is sent.
     */
    private void updatePosInfo() {
        checkCount = 0;
        if (data != null) {
            boolean flag = false;
            for (ParentCarePersonInfo info : parentCarePerson) {
                // The target IMEI is looked up in the care list; if it is absent, a synthetic
                // entry is appended so the same IMEI is still queried.
                if (!TextUtils.isEmpty(info.imei) && info.imei.equals(data.imei)) {
                    getChildPoint(positionType, info.imei);
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                ParentCarePersonInfo info = new ParentCarePersonInfo();
                info.uid_child = data.selectChild_uid;
                info.imei = data.imei;
                parentCarePerson.add(info);
                getChildPoint(positionType, info.imei);
            }
        } else {
            if (parentCarePerson.size() > 0) {
                ParentCarePersonInfo info = parentCarePerson.get(0);
                // With no target, the first care-list entry is adopted, so later calls take the
                // branch above.
                data = new ActivityMapIntentData();
                data.imei = info.imei;
                data.selectChild_uid = info.uid_child;
                //更新位置信息
                getChildPoint(positionType, info.imei);
            }
        }
    }

    /**
     * Requests positions (main 15, sub 1) with type 3 for a specific IMEI or type 0 when the IMEI
     * is empty; child_uid is always 0, and position_type carries the GPS/LBS choice.
     */
    private void getChildPoint(int selectType, String IMEI) {
        try {
            final JSONObject phoneobj = new JSONObject();
            if (!TextUtils.isEmpty(IMEI)) {
                phoneobj.put("child_uid", 0);
                phoneobj.put("type", 3);
                phoneobj.put("imei", IMEI);
            } else {
                phoneobj.put("child_uid", 0);
                phoneobj.put("type", 0);
                phoneobj.put("imei", IMEI);
            }
            phoneobj.put("position_type", selectType);
            HostImpl.getHostInterface(this).startTcp(this,
                    15,
                    1,
                    phoneobj.toString(),
                    no_read_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The timer is stopped first so no queued refresh touches the map after it is destroyed.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        locationUtil.LocationStop();
        security_mapview.onDestroy();
        super.onDestroy();
    }

    /**
     * Each resume creates a fresh timer, because onPause cancels the previous one and a cancelled
     * Timer cannot be rescheduled.
     */
    @Override
    public void onResume() {
        super.onResume();
        security_mapview.onResume();
        if (needRefresh) {
            getCarePersonList();           //获取被关注人列表
        }
        mtimer = new Timer();
        // The first tick comes 30 s after resume, and then one every 30 s.
        mtimer.schedule(new MyTimer(), 30000, 30000);
    }

    @Override
    public void onPause() {
        super.onPause();
        security_mapview.onPause();
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }


    /**
     * Draws one marker per point with non-zero coordinates, refreshes the selected point to the
     * newest object with its IMEI, and finds the marker at the selected position. A null list
     * leaves everything untouched; an empty list clears the marker list and the selection.
     */
    private void setChildPoint(List<StudentsPoint> cpl) {
        if (cpl == null) {
            return;
        }
        childMarkers.clear();
        if (cpl.size() == 0) {
            selectStudentsPoint = null;
            return;
        }
        for (int i = 0; i < cpl.size(); i++) {
            StudentsPoint s = cpl.get(i);
            // The selection is carried over by IMEI even for points without coordinates, so it
            // tracks the newest data for that device.
            if (selectStudentsPoint != null)
                if (selectStudentsPoint.getImei().equals(s.getImei()))
                    selectStudentsPoint = s;
            // 无定位信息的点不加标记
            if (s.getLat_baidu() != 0 && s.getLng_baidu() != 0) {
                if (selectStudentsPoint != null)
                    if (selectStudentsPoint.getImei().equals(s.getImei()))
                        selectStudentsPoint = s;

                LatLng latlng = new LatLng(s.getLat_baidu(), s.getLng_baidu());
                // The first point that gets a marker becomes centerLocation, which the
                // zoom-to-span filter and the first-marker centering use.
                if (childMarkers.size() == 0)
                    centerLocation = latlng;

                // A new view per marker; the download callback captures it, redraws it with the
                // avatar and regenerates the icon of every marker whose title equals the URL, so
                // children that share an avatar all update.
                View view = LayoutInflater.from(this).inflate(R.layout.view_map_marker, null);
                final CircleImageView imageView = (CircleImageView) view.findViewById(R.id.map_marker_avatar);
                imageView.setImageResource(R.drawable.growth_default_head);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latlng)
                        .icon(BitmapDescriptorFactory.fromView(view))
                        .zIndex(9);
                Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
                // The avatar URL is stored as the title so the image callback can find its
                // markers.
                marker.setTitle(s.getAvatar());
                childMarkers.add(marker);

                FileCacheForImage.DownloadImage(s.getAvatar(), imageView, new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onStarted(View v, String url) {
                        if (v instanceof ImageView)
                            ((CircleImageView) v).setImageResource(R.drawable.growth_default_head);
                    }

                    @Override
                    public void onFailed(View v, String url) {
                        if (v instanceof ImageView)
                            ((CircleImageView) v).setImageResource(R.drawable.growth_default_head);
                    }

                    @Override
                    public void onCompleted(View v, Bitmap bitmap, String url, String msg) {
                        ((CircleImageView) v).setImageBitmap(bitmap);
                        for (int i = 0; i < childMarkers.size(); i++) {
                            if (childMarkers.get(i).getTitle().equals(url))
                                childMarkers.get(i).setIcon(BitmapDescriptorFactory.fromView(view));
                        }
                    }
                });

                // The target device's point is selected here and a default-terminal request (main
                // 7, sub 74) is sent on every reply that contains it.
                if (data != null && data.imei != null && s.getImei().equals(data.imei)) {
                    selectStudentsPoint = s;
                    requestSetChildDefaultTerminal(s.getImei(), Long.valueOf(s.getUid_child()));
                }
            }
        }
        // Positions are matched by exact double equality; if several markers share the selected
        // coordinates, the last one wins.
        if (childMarkers != null && selectStudentsPoint != null)
            for (int i = 0; i < childMarkers.size(); i++) {
                if (childMarkers.get(i).getPosition().latitude == selectStudentsPoint.getLat_baidu() && childMarkers.get(i).getPosition().longitude == selectStudentsPoint.getLng_baidu()) {
                    selectMarker = childMarkers.get(i);
                }
            }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("安全定位");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        if (posCount > 0) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("from_map", true);
            startActivityForResult(intent, CHANGE_DEVICE);
        }
    }

    /**
     * Number of care-list entries with an IMEI; 0 shows the no-device panel and the timer then
     * polls the care list instead of positions.
     */
    private int posCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case CHANGE_DEVICE:
                mDevice = data.getParcelableExtra("device");
                if (this.data == null) {
                    this.data = new ActivityMapIntentData();
                }
                this.data.imei = mDevice.imei;
                this.data.selectChild_uid = mDevice.bind_child_uid;
                mBaiduMap.hideInfoWindow();
                resetbtns();
                refreshAll();
                getCarePersonList();
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (StudentsPoint s : studentsPoints) {
            LatLng temp = new LatLng(s.getLat_baidu(), s.getLng_baidu());
            if (marker.getPosition().latitude == temp.latitude && marker.getPosition().longitude == temp.longitude) {
                selectStudentsPoint = s;
                if (infoLL.longitude == marker.getPosition().longitude && infoLL.latitude == marker.getPosition().latitude && isShowInfo) {
                    mBaiduMap.hideInfoWindow();
                    isShowInfo = false;
                    needShowInfo = false;
                    resetbtns();
                } else {
                    showInfoWindow(selectStudentsPoint);
                    isShowInfo = true;
                    needShowInfo = true;
                    changeControl(selectStudentsPoint.getTerminalType());
                    //点击头像,偏移中心点
                    Double offsetlat = selectStudentsPoint.getLat_baidu();
                    BaiduMapUtil.setMapCenter(new LatLng(offsetlat + 0.0000000001, selectStudentsPoint.getLng_baidu()), mBaiduMap);
                    BaiduMapUtil.setMapCenter(new LatLng(offsetlat, selectStudentsPoint.getLng_baidu()), mBaiduMap);
                }
            }
        }
        return false;
    }

    /**
     * Runs releaseInfowindowRun one second after a round ends.
     */
    private Handler mMapHandler = new Handler();
    /**
     * True from a GPS/LBS tab tap until one second after that round's reply, so taps on the map
     * cannot close the window while it is refreshed.
     */
    private boolean postTypeChange = false;

    private Runnable releaseInfowindowRun = new Runnable() {
        @Override
        public void run() {
            postTypeChange = false;
        }
    };

    @Override
    public void onMapClick(LatLng latLng) {
        if (!postTypeChange) {
            mBaiduMap.hideInfoWindow();
            isShowInfo = false;
            needShowInfo = false;
            if (posCount != 0)
                resetbtns();
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null || mBaiduMap == null) {
            return;
        }
        // A coordinate equal to Double.MIN_VALUE is treated as no valid fix and ignored.
        if (bdLocation.getLatitude() == Double.MIN_VALUE || bdLocation.getLongitude() == Double.MIN_VALUE) {
            return;
        }
        MyLocationData locData = new MyLocationData
                .Builder()
                .accuracy(bdLocation.getRadius())             //设置定位数据的精度信息，单位：米
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);
        // Each fix updates the distance shown in the info window on its next refresh.
        myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // The map centers on the phone only once, and only if no device point has centered it yet.
        if (firstMylocation && !hasPosinfo && firstcenterlocation) {
            BaiduMapUtil.setMapCenter(myLocation, mBaiduMap);
            firstMylocation = false;
        }
        // Fits all child points plus my location into view once per refresh. It waits until this
        // round's single position reply is in (checkCount == 1) and until no selected point
        // has already centered the map. centerLocation is the first marked point, so the filter
        // skips any point that shares its latitude or its longitude.
        if (!hasPosinfo && (checkCount == 1) && isFirstLocation && childMarkers.size() != 0) {
            List<LatLng> points = new ArrayList<>();
            for (StudentsPoint studentsPoint : studentsPoints) {
                if (studentsPoint.getLat_baidu() != 0 && studentsPoint.getLng_baidu() != 0 && studentsPoint.getLat_baidu() != centerLocation.latitude && studentsPoint.getLng_baidu() != centerLocation.longitude)
                    points.add(new LatLng(studentsPoint.getLat_baidu(), studentsPoint.getLng_baidu()));
            }
            // Both the phone position and centerLocation are passed alongside the filtered points,
            // so the span covers all of them.
            BaiduMapUtil.ZoomToSpan(this, points, new LatLng(myLocation.latitude, myLocation.longitude), centerLocation, new MapOverlayManager(mBaiduMap));
            isFirstLocation = false;
        }
        // While needShowInfo is on, each fix re-shows the window so the distance stays current.
        // When it is off but the window is still open, only terminal type 8 refreshes.
        if (selectStudentsPoint != null) {
            if (needShowInfo) {
                showInfoWindow(selectStudentsPoint);
                isShowInfo = true;
            } else if (isShowInfo) {
                if (selectStudentsPoint != null && selectStudentsPoint.getTerminalType() == 8) {
                    showInfoWindow(selectStudentsPoint);
                    isShowInfo = true;
                }
            }
        }
    }

    /**
     * Open state of the watch "more" sub-panel; open shows the panel and turns the arrow 180
     * degrees.
     */
    private boolean ispop = false;


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.map_btn_scan:  //扫描设备
                        ScanUtil.scanDevice(MapActivity.this);
                        break;
                    case R.id.map_btn_about://关于设备
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = "file:///android_asset/customer/introduction.html";
                        data.title = "智能穿戴";
                        RightOper rightOper = new RightOper();
                        rightOper.rightTitle = "商城";
                        rightOper.nextTitle = "商城";
                        // The right-hand button of the web page opens the mall list for this user
                        // with defaultsel 1 and type 0.
                        rightOper.rightUrl = "/mall/productlist.html?" + "uid=" + BaseData.getInstance(MapActivity.this).uid + "&defaultsel=" + 1 + "&type=" + 0;
                        rightOper.rightOperType = 1;
                        data.rights.add(rightOper);
                        WebViewActivity.webActivity(MapActivity.this, data);
                        break;
                    case R.id.map_btn_location_watch://定位
                    case R.id.map_badge_btn_location:
                    case R.id.map_btn_location_T7:
                    case R.id.map_btn_location_yunban:
                    case R.id.map_btns_location_Gring:
                        toLocation();
                        break;
                    case R.id.map_btn_footprint_watch:
                    case R.id.map_btn_footprint_Gring:
                    case R.id.map_badge_btn_footprint:
                    case R.id.map_btn_footprint_yunban://查看足迹
                    case R.id.map_btn_footprint_T7:
                        toSeletime();
                        break;

                    // The badge voice button opens group type 1 and the Gring group-talk button
                    // opens type 0, both for the point's group_id.
                    case R.id.map_badge_btn_voice_group:
                        toGroupSpeaking(4);
                        break;
                    case R.id.map_btn_Grouptalk_Gring:
                        toGroupSpeaking(0);
                        break;
                    case R.id.map_btn_voice_watch: //对讲
                        sendVoice();
                        break;
                    case R.id.map_btn_guard_watch: //守护
                        requestHeadSetWatch();
                        break;
                    case R.id.map_btn_find_watch: //寻找手表
                        // The radar popup opens as soon as the request is sent; the search reply
                        // only shows a message on failure.
                        CommonDialog.Build(MapActivity.this)
                                .setTitle("提示")
                                .setMessage("手表将响铃1分钟，按手表上的任意键静音")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestSearchWatch();
                                        showfindWatchPop();
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.map_btn_realmap_Gring:
                    case R.id.map_btn_realmap_yunban://手持实景监控
                    case R.id.map_btn_realmap_T7:
                    case R.id.map_btn_realmap_watch:
                        toPanorama();
                        break;
                    case R.id.map_btn_call_watch:
                    case R.id.map_badge_btn_call:
                    case R.id.map_btn_call_T7:
                    case R.id.map_btn_call_Gring:
                        toCall();
                        break;
                    // Toggles the sub-panel and keeps ispop and the arrow rotation in step with
                    // it.
                    case R.id.map_btn_more://更多
                        if (ispop) {
                            map_btns_watch_more.setVisibility(View.GONE);
                            more.setRotation(0);
                            ispop = false;
                        } else {
                            map_btns_watch_more.setVisibility(View.VISIBLE);
                            more.setRotation(180);
                            ispop = true;
                        }
                        break;
                    // Switching to LBS: cancel any pending release, block map-tap hiding and
                    // re-request positions with positionType 0; the tab colours change when the
                    // reply redraws the window.
                    case R.id.map_info_postype_lbs:
                        positionType = 0;
                        mMapHandler.removeCallbacks(releaseInfowindowRun);
                        isShowInfo = true;
                        postTypeChange = true;
                        //重新获取单个信息
                        updatePosInfo();
                        break;
                    case R.id.map_info_postype_gps:
                        positionType = 1;
                        isShowInfo = true;
                        mMapHandler.removeCallbacks(releaseInfowindowRun);
                        postTypeChange = true;
                        updatePosInfo();
                        break;
                    case R.id.tv_info_highfre_btn:
                        // The dialog states the standard length in whole minutes (seconds / 60);
                        // confirming sends the high-frequency request (main 7, sub 97).
                        CommonDialog.Build(MapActivity.this).setMessage("高频定位模式开启后，持续" + selectStudentsPoint.getStandard_hfl_time_lenth() / 60 + "分钟，持续时间内会记录更多的定位点，但手表的耗电量会增加，确定开启吗？")
                                .setConfirm("开启", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestSetModeToEmergency();
                                    }
                                }).showconfirm();
                        break;
                }
            }
        };
    }

    /**
     * Type 4 (badge) opens chat group type 1, and any other value opens type 0; the class id is
     * the selected point's group_id.
     */
    private void toGroupSpeaking(int type) {
        ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
        if (type == 4) {
            intentData.groupType = 1;
        } else {
            intentData.groupType = 0;
        }
        intentData.classID = selectStudentsPoint.getGroup_id();
        intentData.backMessageCenter = false;
        Intent intent_class = new Intent(MapActivity.this, ChatActivity.class);
        intent_class.putExtra("IntentData", intentData);
        startActivity(intent_class);
    }

    /**
     * Passes only the selected point's coordinates to the panorama screen.
     */
    private void toPanorama() {
        Intent intent = new Intent(this, PanoramaActivity.class);
        ActivityPanoramaIntentData dataP = new ActivityPanoramaIntentData();
        dataP.lat = selectStudentsPoint.getLat_baidu();
        dataP.lon = selectStudentsPoint.getLng_baidu();
        intent.putExtra("IntentData", dataP);
        startActivity(intent);
    }

    //定位Code
    private void toLocation() {
        if (selectStudentsPoint != null) {
            BaiduMapUtil.setMapCenter(new LatLng(selectStudentsPoint.getLat_baidu(), selectStudentsPoint.getLng_baidu()), mBaiduMap);
            showInfoWindow(selectStudentsPoint);
        } else
            showMessage("未选择设备");
    }

    //跳转到选择取点时间
    private void toSeletime() {
        Intent intent = new Intent(MapActivity.this, SelectTimeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("garneRio.EduYunClient.map.StudentsPoint", selectStudentsPoint);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //拨打电话
    private void toCall() {
        TelUtils.startDial(MapActivity.this, selectStudentsPoint.getTel());
    }

    /**
     * The chat target id is "t_" plus the IMEI lower-cased with the default locale.
     */
    private void sendVoice() {
        ActivityWatchChatIntentData data = new ActivityWatchChatIntentData();
        data.uid_target = "t_" + selectStudentsPoint.getImei().toLowerCase(Locale.getDefault());
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("IntentData", data);
        startActivity(intent);
    }


    /*手表操作*/
    private void requestSearchWatch() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", selectStudentsPoint.getImei());
            mHostInterface.startTcp(this, 7, 71, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (!tcpResult.isSuccessed()) {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the device (main 7, sub 61) to start guarding; on res 0 the reply in _MDM_CONFIG_MSG
     * dials the number of the point with the returned IMEI.
     */
    private void requestHeadSetWatch() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", selectStudentsPoint.getImei());
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("system", 1);
            showMessage("正在启用监护功能，请稍候……");
            mHostInterface.startTcp(this, 7, 61, json.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent from setChildPoint each time the target's point is marked; success needs no handling in
     * _MDM_CONFIG_MSG.
     */
    private void requestSetChildDefaultTerminal(String imei, long child_uid) {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", imei);
            json.put("uid_child", child_uid);
            mHostInterface.startTcp(this, 7, 74, json.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the device IMEI and the user's phone number (main 7, sub 97); the reply is handled in
     * _MDM_CONFIG_MSG case 97.
     */
    private void requestSetModeToEmergency() {
        try {
            JSONObject SetModeToEmergency = new JSONObject();
            SetModeToEmergency.put("imei", selectStudentsPoint.getImei());
            SetModeToEmergency.put("tel", BaseData.getInstance(MapActivity.this).tel);
            mHostInterface.startTcp(MapActivity.this, 7, 97, SetModeToEmergency.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***************************************************************************/

    final onTcpListener no_read_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            if (!tcpResult.isSuccessed()) {
                changeControl(-1);
                showMessage(tcpResult.getContent());
                return;
            }

            switch (tcpResult.getMaincommond()) {
                case 7:  //手表功能
                    _MDM_CONFIG_MSG(tcpResult);
                    break;
                case 15:  //安全定位
                    _MDM_MAP_MSG(tcpResult);
                    break;
            }
        }
    };

    /**
     * Sub 1 carries position points and sub 8 the care list; other sub commands are ignored.
     */
    private void _MDM_MAP_MSG(TcpResult result) {
        switch (result.getSubcommond()) {
            case 1:
                // Incremented before parsing. A reply that fails to parse still counts toward
                // the round, so the end-of-round handling below still runs.
                checkCount++;
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    JSONArray arraypoint = jsonObject.getJSONArray("position");

                    // Kept across rounds, so points from earlier replies stay marked until
                    // replaced.
                    if (studentsPoints == null)
                        studentsPoints = new ArrayList<>();
                    for (int i = 0; i < arraypoint.length(); i++) {
                        StudentsPoint studentsPoint = new StudentsPoint();
                        JSONObject point = arraypoint.getJSONObject(i);

                        // Each incoming point removes at most one older entry, matched by
                        // uid_child or else by IMEI. A uid match also copies the new IMEI into
                        // that child's care-list entry.
                        for (int j = 0; j < studentsPoints.size(); j++) {
                            if (studentsPoints.get(j).getUid_child().equals(point.optString("uid_child"))) {

                                for (int i1 = 0; i1 < parentCarePerson.size(); i1++) {
                                    if (parentCarePerson.get(i1).uid_child == Integer.valueOf(point.optString("uid_child"))) {
                                        parentCarePerson.get(i1).imei = point.optString("imei");
                                        break;
                                    }
                                }

                                studentsPoints.remove(j);
                                break;
                            } else if (studentsPoints.get(j).getImei().equals(point.optString("imei"))) {
                                studentsPoints.remove(j);
                                break;
                            }
                        }
                        studentsPoint.setAddr(point.optString("addr"));
                        studentsPoint.setClass_id(point.optString("class_id"));
                        studentsPoint.setClass_name(point.optString("class_name"));
                        studentsPoint.setDistance(point.optInt("distance"));
                        studentsPoint.setGrade_id(point.optString("grade_id"));
                        studentsPoint.setGrade_name(point.optString("grade_name"));
                        studentsPoint.setGrade_type_id(point.optString("grade_type_id"));
                        studentsPoint.setImei(point.optString("imei"));
                        studentsPoint.setAvatar(point.optString("img"));
                        studentsPoint.setIo(point.optInt("io"));
                        studentsPoint.setLat_baidu(point.optDouble("lat_baidu"));
                        studentsPoint.setLng_baidu(point.optDouble("lng_baidu"));
                        studentsPoint.setName(point.optString("name"));

                        String child_name = point.optString("child_name");
                        if (TextUtils.isEmpty(child_name))
                            child_name = "";
                        studentsPoint.setChild_name(child_name);
                        studentsPoint.setPosition_type(point.optString("position_type"));
                        studentsPoint.setReal_name(point.optString("real_name"));
                        // Every 'T' in the report time becomes a space, which the info window
                        // later splits into date and time.
                        studentsPoint.setReport_time(point.optString("report_time").replaceAll("T", " "));
                        studentsPoint.setSchool_id(point.optString("school_id"));
                        studentsPoint.setTel(point.optString("tel"));
                        studentsPoint.setUid_child(point.optString("uid_child"));
                        studentsPoint.setBat(point.optInt("bat"));
                        studentsPoint.setStudent_type_name(point.optString("student_type_name"));
                        // A missing product_type_id gives type 0, which shows the no-device panel
                        // and an empty type label.
                        studentsPoint.setTerminalType(point.optInt("product_type_id", 0));
                        studentsPoint.setIs_hfl_button_on(point.optInt("is_hfl_button_on", 0));
                        studentsPoint.setRest_hfl_time(point.optInt("rest_hfl_time", 0));
                        studentsPoint.setStandard_hfl_time_lenth(point.optInt("standard_hfl_time_lenth", 0));
                        studentsPoint.setGroup_id(point.optInt("group_id", 0));
                        studentsPoints.add(studentsPoint);

                        EduYunMapPoint userPoint = new EduYunMapPoint();
                        userPoint.setUserId(BaseData.getInstance(this).uid + "");
                        userPoint.setStudentPoint(studentsPoint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Markers are redrawn from the whole accumulated list, not only from this reply.
                setChildPoint(studentsPoints);
                if (selectStudentsPoint != null) {
                    // Centers on the selected point only before zoom-to-span has run; setting
                    // hasPosinfo then keeps the phone fix from recentering and stops the
                    // zoom-to-span.
                    if ((selectStudentsPoint.getLat_baidu() != 0 && selectStudentsPoint.getLng_baidu() != 0) && isFirstLocation) { //获取定位信息，移动到最新定位中心点
                        BaiduMapUtil.setMapCenter(new LatLng(selectStudentsPoint.getLat_baidu(), selectStudentsPoint.getLng_baidu()), mBaiduMap);
                        hasPosinfo = true;
                    }
                    if (needShowInfo) { //显示选取点
                        showInfoWindow(selectStudentsPoint);
                        isShowInfo = true;
                        changeControl(selectStudentsPoint.getTerminalType());
                    } else if (isShowInfo && selectStudentsPoint != null && (selectStudentsPoint.getTerminalType() == 8 || selectStudentsPoint.getTerminalType() == 4)) {
                        showInfoWindow(selectStudentsPoint);
                        isShowInfo = true;
                        changeControl(selectStudentsPoint.getTerminalType());
                    }
                } else if (firstcenterlocation) {
                    if (centerLocation != null && centerLocation.latitude != 0 && centerLocation.longitude != 0 && isFirstLocation) {
                        BaiduMapUtil.setMapCenter(new LatLng(centerLocation.latitude, centerLocation.longitude), mBaiduMap);
                        firstcenterlocation = false;
                    }
                }
                // End of round: if the target has no point but other markers exist, the target is
                // dropped and the care list reloaded, so updatePosInfo then adopts the first
                // entry. In every no-selection case the window and panels are hidden.
                if (checkCount == 1) {
                    if (selectStudentsPoint == null) {
                        if (childMarkers.size() == 0) {
                            showMessage("当前没有定位信息，请确认设备状态正常");
                        } else {
                            if (data != null) {
                                showMessage("当前没有定位信息，请确认设备状态正常");
                                data = null;
                                getCarePersonList();
                            }
                        }
                        mBaiduMap.hideInfoWindow();
                        isShowInfo = false;
                        needShowInfo = false;
                        resetbtns();
                    }
                    // Lets map taps close the window again one second after this round.
                    mMapHandler.postDelayed(releaseInfowindowRun, 1000);
                }
                break;
            // Keeps the first entry per uid_child. For example, uid 5 with IMEI A, uid 5 with IMEI
            // B and uid 7 with an empty IMEI give 5/A and 7/"", and sortPersentCare then drops uid
            // 7, leaving posCount 1. A missing imei or img key throws and aborts the whole list.
            case 8:
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    List<ParentCarePersonInfo> temp = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("mapGetChildIMEIByUidResult");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject temp_jb = jsonArray.getJSONObject(i);
                        long uid_child = temp_jb.optLong("uid_child");
                        if (!set.contains(uid_child)) {
                            set.add(uid_child);
                            ParentCarePersonInfo info = new ParentCarePersonInfo();
                            info.uid_child = uid_child;
                            info.imei = temp_jb.getString("imei");
                            info.avatar = temp_jb.getString("img");
                            temp.add(info);
                        }
                    }
                    sortPersentCare(temp);
                    // With no IMEI-bearing child, only the no-device panel is shown and no
                    // position request is made. Otherwise positions are requested, and the device
                    // switch button is offered only when no device was passed in.
                    if (posCount == 0)
                        changeControl(0);
                    else {
                        updatePosInfo();
                        if (mDevice == null)
                            setTitleRight("我的设备");
                        else
                            setTitleRight((View) null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handles sub 61 (guard) and sub 97 (high-frequency mode); other device sub commands need no
     * action.
     */
    private void _MDM_CONFIG_MSG(TcpResult result) {
        switch (result.getSubcommond()) {
            case 61:
                try {
                    JSONObject resultobj = new JSONObject(result.getContent());
                    // A missing res reads as -1 and counts as failure.
                    int Type = resultobj.optInt("res", -1);
                    if (Type == 0) {
                        String destIMEI = resultobj.optString("imei", null);
                        if (!TextUtils.isEmpty(destIMEI)) {
                            for (int i = 0; i < studentsPoints.size(); i++) {
                                if (studentsPoints.get(i).getImei().equals(destIMEI)) {
                                    TelUtils.startDial(MapActivity.this, studentsPoints.get(i).getTel());
                                    break;
                                }
                            }
                        }
                    } else
                        showMessage("监护功能启用失败，请确保设备处于开机状态。");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 97:
                try {
                    JSONObject resultobj = new JSONObject(result.getContent());
                    // A retcode of 1 means success. The button is hidden and the remaining time
                    // set to the full standard length, so with 600 s the window shows 600 / 60 + 1
                    // = 11, capped to 10 minutes; positions are then re-requested.
                    int Type = resultobj.optInt("retcode");
                    if (Type == 1) {  //成功
                        showMessage("高频定位模式开启成功");
                        selectStudentsPoint.setIs_hfl_button_on(0);
                        selectStudentsPoint.setRest_hfl_time(selectStudentsPoint.getStandard_hfl_time_lenth());
                        showInfoWindow(selectStudentsPoint);
                        updatePosInfo();

                    } else
                        showMessage(resultobj.optString("retmsg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Rebuilds parentCarePerson and posCount together from the server list, keeping only entries
     * with an IMEI. Both must stay in step.
     */
    private void sortPersentCare(List<ParentCarePersonInfo> temp) {
        parentCarePerson.clear();
        posCount = 0;
        for (ParentCarePersonInfo p : temp) {
            if (!TextUtils.isEmpty(p.imei)) {
                parentCarePerson.add(p);
                posCount++;
            }
        }
    }

    /**
     * Counts the position replies (sub command 1) received since updatePosInfo last reset it. When
     * it equals 1, the single expected reply for the round has arrived. Only then do the
     * empty-result message, the info window release and the first zoom-to-span run.
     */
    private int checkCount = 0;
    /**
     * Sent as position_type in every position request and used to pick the highlighted tab; starts
     * at 1 (GPS).
     */
    private int positionType = 1;//1-GPS 0-LBS

    /**
     * Ticks on the Timer's background thread and posts the work to the UI thread, because it
     * touches the map and views. Known children get a position refresh; otherwise the care list is
     * fetched again.
     */
    private class MyTimer extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (posCount > 0)
                        updatePosInfo();
                    else
                        getCarePersonList();
                }
            });
        }
    }

    /**
     * Clears the selection and re-arms the selected-point centering and zoom-to-span for the next
     * reply, with the window set to show automatically; the phone and first-marker centering flags
     * are left as they are.
     */
    private void refreshAll() {
        needShowInfo = true;
        hasPosinfo = false;
        selectMarker = null;
        selectStudentsPoint = null;
        isFirstLocation = true;
    }

    /**
     * View holder for the single reused info-window view, stored in its tag.
     */
    private class holderInfoWindow {
        public TextView tv_info_child_name;
        public TextView tv_info_terminal_type;
        public TextView tv_info_address;
        public TextView tv_info_time;
        public TextView tv_info_distance;
        public TextView tv_info_power;
        public ImageView iv_info_power;
        public TextView tv_info_postype;
        public View map_info_postype_lbs_line;
        public View map_info_postype_gps_line;
        public TextView map_info_postype_gps_text;

        public TextView map_info_postype_lbs_text;
        public TextView tv_info_highfre_btn;
        public TextView tv_info_highfre_text;


        public LinearLayout map_info_postype_lbs;
        public LinearLayout map_info_postype_gps;
    }
}
