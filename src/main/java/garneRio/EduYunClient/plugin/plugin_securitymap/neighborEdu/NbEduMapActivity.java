/*
 * Shows nearby tutors and institutions on a Baidu map and reloads them whenever the visible area
 * settles. Each reload goes through one Handler message: it clears the overlays, takes the screen
 * centre, draws the search circle and requests the list, which then draws one marker per result.
 * NbEduMapManager sends map, marker and location callbacks to this activity. Panning cancels a
 * pending reload, and the end of a pan schedules one 1.2 s later. Each resume also sends a TCP
 * request for the user's own education role, which decides the right-hand title action and which
 * bottom menu that action opens.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 附近教育地图页面
 */
public class NbEduMapActivity extends BaseTitleActivity implements NbEduMapManager.OnMapListerner {
    /**
     * Request code shared by both launches of NbEdufilterActivity; onActivityResult reloads only
     * for this code.
     */
    private static final int NBEDU_FILTER_REQUEST_CODE = 100;
    /**
     * Message code for the single reload action; it is removed on pause and while the map moves,
     * so at most one delayed reload is left pending.
     */
    private static final int HANDLE_LOAD_DATA = 0;
    private LinearLayout mLayout_detail;
    private TextView mDetail_name, mDetail_age, mDetail_range,mDetail_phone, mDetail_cast,mDetail_addr, mDetail_more, mDetail_navi;
    private ImageView mDetail_call, mDetail_message;
    private TextView mEduListBtn;

    /**
     * Filter parameters passed field by field into requestGetEduList; initfilterData writes their
     * defaults on every onCreate.
     */
    NbEdufilterData filter_data;
    /**
     * Links each marker's OverlayOptions to its EduInfo id as a string, so a tapped marker can be
     * traced back to its list entry; setMarks rebuilds it on every load.
     */
    private Map<OverlayOptions, String> mMap_Marks;
    private List<OverlayOptions> ooMarks;
    /**
     * Screen centre taken at the last reload; used as the search origin, the navigation start, the
     * filter screen's "center" extra and the coordinates in the detail URLs. It stays null until
     * the first reload runs.
     */
    private LatLng centerPoint;
    private CircleOptions ooCircle;
    private MapView mMapview;
    private NbEduMapManager mMapManager;
    private NbEduListData mData;
    /**
     * Last successful location fix; null means none yet, and onResume asks for a location again in
     * that case.
     */
    private LatLng myLocation;

    /**
     * Role from the server's "is_it" field: -1 (also the default) shows no right title action, 0
     * shows the apply text, 1 opens the personal menu and 2 opens the institution menu.
     */
    private int userEduType = -1;
    private int userEduCenterId = 0;
    /**
     * Review status from the server's "status" field; the bottom menus check it before opening
     * most pages.
     */
    private int userEduStatus = 0;
    private OperateDialog operPanel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must assign mMapview before initMap hands it to NbEduMapManager,
        // and the permission check runs last so mMapManager exists when the permission callback
        // calls locationCenter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighboredu_map);
        initfilterData();
        initView();
        initMap();
        checkLocationPermission();
    }

    private boolean hasPermission(){
        // Below Android M, permissions are granted at install time, so the check only runs on M
        // and above.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils.checkPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void checkLocationPermission(){
        if(!hasPermission()){
            // Request code 1 is the value onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant starts locating; a denial shows a message and closes the page, since the map
        // cannot work without location.
        if(requestCode == 1){
            if(PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION,permissions,grantResults)){
                mMapManager.locationCenter();
            }else{
                showMessage("请打开定位权限再使用附近家教");
                finish();
            }
        }
    }

    private void initfilterData() {
        // Resets the filter to its defaults on each launch: a 2000 search radius, which setCircle
        // also uses as the circle radius in metres, 50 results per page, paging from last_id 0,
        // and the gender and teaching mode filters both set to 2.
        filter_data = NbEdufilterData.getInstance();
        filter_data.radius = 2000;
        filter_data.page_size = 50;
        filter_data.last_id = 0;
        filter_data.filter_type = 2;
        filter_data.types = "";
        filter_data.context = "";
        filter_data.validation_info = 0;
        filter_data.year = 0;
        filter_data.gender = 2;
        filter_data.teaching_mode = 2;
        filter_data.teacher_count = 0;
        filter_data.seletedMap = new HashMap<>();
        filter_data.rank =0;
        filter_data.grade = 0;
        filter_data.subject = 0;
    }

    private void initMap() {
        // Needs mMapview from initView; this activity also registers itself as the listener, so
        // the map callbacks below go through it.
        mMapManager = new NbEduMapManager(mMapview, this);
        mMapManager.SetMapListerner(this);
        mData = new NbEduListData();
    }

    private void initView() {
        mMapview = (MapView) findViewById(R.id.neiboredu_mapview);
        mLayout_detail = (LinearLayout) findViewById(R.id.neighboredu_map_details);
        // Returning true consumes every touch on the detail panel, so touches there do not reach
        // the views beneath it.
        mLayout_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mLayout_detail.setVisibility(View.GONE);
        mEduListBtn = (TextView) findViewById(R.id.neighboredu_map_list_btn);
        // Placeholder text shown until the first list result replaces it with real counts.
        mEduListBtn.setText("范围内机构0个，家教0个，点击查看更多");
        mEduListBtn.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.neighboredu_map_list_filter).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.neighboredu_map_mylocation).setOnClickListener(mUnDoubleClickListener);
        initEduDetailView();
    }

    private void initEduDetailView() {
        mDetail_name = (TextView) findViewById(R.id.neighboredu_map_details_name);
        mDetail_age = (TextView) findViewById(R.id.neighboredu_map_details_age);
        mDetail_range = (TextView) findViewById(R.id.neighboredu_map_details_range);
        mDetail_phone= (TextView) findViewById(R.id.neighboredu_map_details_phone);
        mDetail_cast= (TextView) findViewById(R.id.neighboredu_map_details_cast);
        mDetail_addr = (TextView) findViewById(R.id.neighboredu_map_details_addr);
        mDetail_more = (TextView) findViewById(R.id.neighboredu_map_details_more);
        mDetail_more.setOnClickListener(mUnDoubleClickListener);
        mDetail_navi = (TextView) findViewById(R.id.neighboredu_map_details_Navi);
        mDetail_call = (ImageView) findViewById(R.id.neighboredu_map_details_call);
        mDetail_message = (ImageView) findViewById(R.id.neighboredu_map_details_message);
        mDetail_call.setOnClickListener(mUnDoubleClickListener);
        mDetail_message.setOnClickListener(mUnDoubleClickListener);
        mDetail_navi.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Entry last picked by tapping a marker; the call, message, navigation and "more" buttons all
     * act on it. It is not cleared when the panel hides.
     */
    private NbEduListData.EduInfo selectInfo;

    /**
     * Looks up the tapped marker's id in mMap_Marks and scans eduList for a match. If nothing
     * matches, selectInfo keeps the previous entry, so the panel shows stale data rather than
     * staying blank.
     */
    private void showDetails(OverlayOptions marker) {
        int id = Integer.parseInt(mMap_Marks.get(marker));
        for (NbEduListData.EduInfo eduInfo : mData.eduList) {
            if (id == eduInfo.id) {
                selectInfo = eduInfo;
                break;
            }
        }
        if (selectInfo != null) {
            mDetail_name.setText(selectInfo.name);
            // Institutions (type 1) get no gender icon and no teaching years, so their name may be
            // wider: 200 dp rather than 140. With density 3.0 that is 3 × 200 + 0.5 = 600.5,
            // truncated to 600 px; the + 0.5 rounds to the nearest pixel.
            if (selectInfo.type == 1){
                mDetail_age.setText("");
                mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                mDetail_name.setMaxWidth((int)(getResources().getDisplayMetrics().density * 200 + 0.5f));
            }else{
                if (selectInfo.sex == 0) {
                    mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.boy), null);
                }else{
                    mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.girl), null);
                }
                mDetail_name.setMaxWidth((int)(getResources().getDisplayMetrics().density * 140 + 0.5f));
                mDetail_age.setText("教龄: " + selectInfo.year + "年");
            }
            mDetail_phone.setText(""+selectInfo.tel);
            // Distance buckets use strict "<", so 1500 gives "[距<2km]", exactly 500 falls into
            // "[距<1km]", and 5000 or more gives "[距5km以上]".
            if (selectInfo.distence < 500) {
                mDetail_addr.setText("[距<500m]"+selectInfo.education_address);
            } else if (selectInfo.distence < 1000) {
                mDetail_addr.setText("[距<1km]"+selectInfo.education_address);
            } else if (selectInfo.distence < 2000) {
                mDetail_addr.setText("[距<2km]"+selectInfo.education_address);
            } else if (selectInfo.distence < 3000) {
                mDetail_addr.setText("[距<3km]"+selectInfo.education_address);
            } else if (selectInfo.distence < 5000) {
                mDetail_addr.setText("[距<5km]"+selectInfo.education_address);
            } else {
                mDetail_addr.setText("[距5km以上]"+selectInfo.education_address);
            }
            mDetail_range.setText(selectInfo.education_radius);
            mDetail_cast.setText(selectInfo.cost_info);
        }
        mLayout_detail.setVisibility(View.VISIBLE);
    }

    private void hideDetails() {
        mLayout_detail.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle events forwarded to it.
        mMapview.onResume();
        // Retries locating on each resume while there is no fix, and only once permission is
        // present; the role request is sent on every resume so the title action stays current.
        if(myLocation == null && hasPermission())
            mMapManager.locationCenter();
        requestGetUserInfo();
    }

    @Override
    public void onPause() {
        mMapview.onPause();
        // Drops any pending reload so it cannot run while the page is paused.
        mHandler.removeMessages(HANDLE_LOAD_DATA);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapview.onDestroy();
        // Lets the manager release its map state after the MapView is destroyed.
        mMapManager.reset();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("附近教育");
        setDefaultBack();
    }

    private void setRightTitle(){
        // Values other than -1, 0, 1 and 2 leave the right title unchanged.
        switch (userEduType){
            case -1:
                setTitleRight((View) null);
                break;
            case 0:
                setTitleRight(getString(R.string.Edu_Apply));
                break;
            case 1:
            case 2:
                setTitleRightImage(R.drawable.top_bar);
                break;
        }
    }
    private void requestGetUserInfo() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            // Sends TCP command 15/11 with the user's uid; no_read_listener matches the reply by
            // the same command numbers. Errors while building the JSON are only printed.
            HostImpl.getHostInterface(this).startTcp(this, 15, 11, json.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestGetEduList() {
        // Searches around centerPoint with the current filter fields. On success it replaces
        // eduList, counts type 0 as teachers and every other type as institutions, then redraws
        // the markers. For types [0, 1, 0] the text reads 1 institution and 2 teachers. A null
        // result only shows the message and leaves the previous list in place.
        mData.getEduList(this, centerPoint, filter_data.radius, filter_data.page_size, filter_data.last_id,
                filter_data.filter_type, filter_data.types, filter_data.context, filter_data.validation_info,
                filter_data.year, filter_data.gender, filter_data.teaching_mode, filter_data.teacher_count,
                new NbEduListData.onEduListResultListener() {
                    @Override
                    public void onResult(List<NbEduListData.EduInfo> result, String message) {
                        if (result != null) {
                            mData.eduList = result;
                            int x_count = 0;
                            int j_count = 0;
                            for (NbEduListData.EduInfo info : result){
                                if(info.type == 0){
                                    j_count++;
                                }else {
                                    x_count++;
                                }
                            }
                            setMarks();
                            mEduListBtn.setText("范围内机构" + x_count +"个，老师" + j_count +"位，点击查看更多");
                        } else {
                            showMessage(message);
                        }
                    }
                });
    }

    /**
     * Uses the filter radius, or 2000 if filter_data is null, so the circle outlines the same area
     * the list request searches.
     */
    private void setCircle(LatLng latLng) {
        int r = 2000;
        if(filter_data != null){
            r = filter_data.radius;
        }
        ooCircle = new CircleOptions().fillColor(getResources().getColor(R.color.nbedu_circle))
                .center(latLng).radius(r)
                .stroke(new Stroke(1, 0xffff0000));
        mMapManager.addOverlay(ooCircle);
    }

    /**
     * Reuses the marker list and id map after clearing them, so entries from the previous load
     * never remain. Old overlays are cleared by the Handler before this runs.
     */
    private void setMarks() {
        if (ooMarks == null) {
            ooMarks = new ArrayList<>();
        } else {
            ooMarks.clear();
        }
        if (mMap_Marks == null) {
            mMap_Marks = new HashMap<>();
        } else {
            mMap_Marks.clear();
        }
        if(mData.eduList != null) {
            for (int i =0 ; i< mData.eduList.size() ;i++) {
                NbEduListData.EduInfo info = mData.eduList.get(i);
                LatLng latLng = new LatLng(info.lat, info.lng);
                // Each marker gets its own inflated view, turned into a bitmap: a school icon for
                // type 1, otherwise a men icon for sex 0 and a women icon for any other value.
                View view = LayoutInflater.from(this).inflate(R.layout.view_nbedu_map_marker, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.nbedu_map_marker);
                if (info.type == 1) {
                    imageView.setImageResource(R.drawable.school);
                } else if (info.sex == 0) {
                    imageView.setImageResource(R.drawable.men);
                } else {
                    imageView.setImageResource(R.drawable.women);
                }
                OverlayOptions options = new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromView(view)).zIndex(9);
                ooMarks.add(options);
                // The OverlayOptions object itself is the key, so onMarkerClick must pass back the
                // same instance that was added here.
                mMap_Marks.put(options, info.id + "");
            }
        }
        // All markers are added in one call, after the list is fully built.
        mMapManager.addOverlay(ooMarks);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.neighboredu_map_details_Navi:
                        try {
                        // Navigation starts from the screen centre used for the search, not from
                        // myLocation, and ends at the selected entry.
                        LatLng startPT = new LatLng(centerPoint.latitude, centerPoint.longitude);
                        LatLng endPT = new LatLng(selectInfo.lat, selectInfo.lng);
                        NaviParaOption para = new NaviParaOption();
                        para.startPoint(startPT);
                        para.endName("我的位置");
                        para.endPoint(endPT);
                        para.endName("目标位置");
                            BaiduMapNavigation.openBaiduMapNavi(para,NbEduMapActivity.this);
                        } catch (BaiduMapAppNotSupportNaviException e) {
                            e.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                            showMessage("您尚未安装百度地图app或app版本过低");
                        }
                        break;
                    case R.id.neighboredu_map_details_call:
                        TelUtils.startDial(NbEduMapActivity.this, selectInfo.tel);
                        break;
                    case R.id.neighboredu_map_details_message:
                        ActivityChatIntentDataForSingle data = new ActivityChatIntentDataForSingle();
                            data.uid_target = selectInfo.uid;
                            startActivity(new Intent(NbEduMapActivity.this, ChatActivity.class).putExtra("IntentData", data));
                        break;
                    case R.id.neighboredu_map_details_more:
                        ActivityWebIntentData webdata;
                        // Both branches build the same detail URL with the selected id and the
                        // search centre; only the page title differs between a personal entry
                        // (type 0) and an institution.
                        if(selectInfo.type == 0){
                            webdata = new ActivityWebIntentData();
                            webdata.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid +
                                    "&training_center_id=" + selectInfo.id + "&longitude=" + centerPoint.longitude + "&latitude=" + centerPoint.latitude + "&type=0";
                            webdata.title = "个人详情";
                            WebViewActivity.webActivity(NbEduMapActivity.this, webdata);
                        }else{
                            webdata = new ActivityWebIntentData();
                            webdata.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid +
                                    "&training_center_id=" + selectInfo.id + "&longitude=" + centerPoint.longitude + "&latitude=" + centerPoint.latitude + "&type=0";
                            webdata.title = "机构详情";
                            WebViewActivity.webActivity(NbEduMapActivity.this, webdata);
                        }
                        break;
                    // The count button and the filter button open the same filter screen,
                    // differing only in the "showlist" flag. Both use one request code, so a
                    // RESULT_OK from either triggers a reload.
                    case R.id.neighboredu_map_list_btn:
                        Intent intent = new Intent(NbEduMapActivity.this, NbEdufilterActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("center",centerPoint);
                        bundle.putBoolean("showlist",false);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, NBEDU_FILTER_REQUEST_CODE);
                        break;
                    case R.id.neighboredu_map_list_filter:
                        Intent intent2 = new Intent(NbEduMapActivity.this, NbEdufilterActivity.class);
                        Bundle bundle2 = new Bundle();
                        bundle2.putParcelable("center",centerPoint);
                        bundle2.putBoolean("showlist",true);
                        intent2.putExtras(bundle2);
                        NbEduMapActivity.this.startActivityForResult(intent2, NBEDU_FILTER_REQUEST_CODE);
                        break;
                    case R.id.neighboredu_map_mylocation:
                        // Recentres only when there is a fix; the map-status callbacks that follow
                        // then trigger a reload.
                        if(myLocation != null)
                            mMapManager.setMapCenter(myLocation);
                        break;
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        // Same role values as setRightTitle: -1 does nothing, 0 opens the apply page, 1 the
        // personal menu, 2 the institution menu.
        switch (userEduType){
            case -1:
                break;
            case 0:
                startEduApply();
                break;
            case 1:
                showEduPersonOper();
                break;
            case 2:
                showEduOrgznizationOper();
                break;
        }
    }

    /**
     * Opens the bundled application page in a WebView, passing the user's uid.
     */
    private void startEduApply(){
        ActivityWebIntentData webdata;
        webdata = new ActivityWebIntentData();
        webdata.url = "file:///android_asset/training/trainingcenterchoose.html?uid=" + BaseData.getInstance(this).uid + "&type=0";
        webdata.title = "入驻申请";
        WebViewActivity.webActivity(this, webdata);
    }

    private void showEduOrgznizationOper(){
        // Menu indexes 0 to 3 follow the order of these labels.
        operPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"机构主页","机构信息" ,"课程安排","认证信息"});
        operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int index) {
                switch (index){
                    case 0:
                        // The home page is blocked for status 0 (under review), 2 (rejected) and 3
                        // (incomplete); any other status, such as 1, proceeds. The information and
                        // course entries allow only status 1 or 3, and the certification entry is
                        // never blocked.
                        switch (userEduStatus){
                            case 0:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                return;
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                return;
                            case 3:
                                showMessage("请先录入课程及完善机构信息");
                                return;
                        }
                        ActivityWebIntentData webdata = new ActivityWebIntentData();
                        webdata.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid +
                                "&training_center_id=" + userEduCenterId + "&longitude=" + (centerPoint ==null? 0:centerPoint.longitude) + "&latitude=" + (centerPoint ==null?0:centerPoint.latitude) + "&type=0";
                        webdata.title = "机构详情";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata);
                        break;
                    case 1:
                        // Here status 3 is allowed, so incomplete entries can be filled in, while
                        // 0 and any unknown value are treated as still under review.
                        switch (userEduStatus){
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                return;
                            case 1:
                            case 3:
                                break;
                            default:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                return;
                        }
                        ActivityWebIntentData webdata1 = new ActivityWebIntentData();
                        webdata1.url = "file:///android_asset/training/trainingcentercomplete.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid +
                                "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        webdata1.title = "机构信息";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata1);
                        break;
                    case 2:
                        switch (userEduStatus){
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                return;
                            case 1:
                            case 3:
                                break;
                            default:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                return;
                        }
                        ActivityWebIntentData webdata2 = new ActivityWebIntentData();
                        webdata2.url = "file:///android_asset/training/trainingplanlist.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid +
                                "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        webdata2.title = "课程信息";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata2);
                        break;
                    case 3:
                        ActivityWebIntentData webdata3 = new ActivityWebIntentData();
                        // Certification has no status check, so rejected or pending users can
                        // still reach it.
                        webdata3.url = "file:///android_asset/training/trainingcenteradd.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid +
                                "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        webdata3.title = "机构认证";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata3);
                        break;
                }
            }
        });
        operPanel.show(this);
    }

    private void showEduPersonOper(){
        // Same menu structure and status rules as the institution menu; only the labels and page
        // titles differ, and this dialog is built directly rather than through the host interface.
        operPanel = new CommonBottomOperateDialog(this, null, new String[]{"个人主页","个人信息" ,"课程安排","认证信息"},true);
        operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int index) {
                switch (index){
                    case 0:
                        switch (userEduStatus){
                            case 0:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                return;
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                return;
                            case 3:
                                showMessage("请先录入课程及完善机构信息");
                                return;
                        }
                        ActivityWebIntentData webdata = new ActivityWebIntentData();
                        // Reads the uid through the application context; the URL has the same
                        // shape as the institution home page.
                        webdata.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid +
                                "&training_center_id=" + userEduCenterId + "&longitude=" + (centerPoint ==null? 0:centerPoint.longitude) + "&latitude=" + (centerPoint ==null?0:centerPoint.latitude) + "&type=0";
                        webdata.title = "个人详情";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata);
                        break;
                    case 1:
                        switch (userEduStatus){
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                return;
                            case 1:
                            case 3:
                                break;
                            default:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                return;
                        }
                        ActivityWebIntentData webdata1 = new ActivityWebIntentData();
                        webdata1.url = "file:///android_asset/training/trainingcentercomplete.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid +
                                "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        webdata1.title = "个人家教信息";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata1);
                        break;
                    case 2:
                        switch (userEduStatus){
                            case 2:
                                showMessage("资料审核失败，审核通过后才能进行此项操作");
                                return;
                            case 1:
                            case 3:
                                break;
                            default:
                                showMessage("资料审核中，审核通过后才能进行此项操作");
                                return;
                        }
                        ActivityWebIntentData webdata2 = new ActivityWebIntentData();
                        webdata2.url = "file:///android_asset/training/trainingplanlist.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid +
                                "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        webdata2.title = "课程信息";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata2);
                        break;
                    case 3:
                        ActivityWebIntentData webdata3 = new ActivityWebIntentData();
                        webdata3.url = "file:///android_asset/training/trainingcenteradd.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid +
                                "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        webdata3.title = "个人认证";
                        WebViewActivity.webActivity(NbEduMapActivity.this, webdata3);
                        break;
                }

            }
        });
        operPanel.show(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reload reads the current filter_data fields together with a fresh screen centre.
        if (resultCode == RESULT_OK) {
            if (requestCode == NBEDU_FILTER_REQUEST_CODE) {
                mHandler.sendEmptyMessage(HANDLE_LOAD_DATA);
            }
        }
    }

    @Override
    public void onReceiveLocation(LatLng latLng,BDLocation bdLocation) {
        // A failed fix clears myLocation and shows a dialog. A reload is queued in both cases and
        // searches around the screen centre, not around the fix.
        if(latLng != null){
            myLocation = latLng;
        }else {
            myLocation = null;
            CommonDialog.Build(this).setTitle("提示").setMessage("位置获取失败，请检查定位设置").setClose("确定",null).showclose();
        }
        mHandler.sendEmptyMessage(HANDLE_LOAD_DATA);
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map space closes the detail panel.
        hideDetails();
    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions markers) {
        // Receives the OverlayOptions registered in setMarks, which showDetails uses as the key
        // into mMap_Marks.
        showDetails(markers);
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // While the map is being dragged, the panel hides and any queued reload is cancelled, so
        // no search runs for a position that is still changing.
        hideDetails();
        mHandler.removeMessages(HANDLE_LOAD_DATA);
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Debounces reloads: each finished move cancels the pending one and schedules a new one
        // 1200 ms later. Two pans ending 0.5 s apart cause a single reload 1.2 s after the second.
        mHandler.removeMessages(HANDLE_LOAD_DATA);
        mHandler.sendEmptyMessageDelayed(HANDLE_LOAD_DATA,1200);
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Handles the role reply. A null result shows a generic error; other command numbers and
     * unsuccessful replies are ignored. Missing JSON fields fall back to -1, 0 and 0. A parse
     * error keeps the old values and skips the title update.
     */
    final onTcpListener no_read_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            if(result == null){
                showMessage("未知错误");
                return;
            }
            if(result.getMaincommond() == 15 && result.getSubcommond()== 11){
                if(result.isSuccessed()){
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        userEduType = json.optInt("is_it",-1);
                        userEduCenterId = json.optInt("train_center_id",0);
                        userEduStatus = json.optInt("status",0);
                        setRightTitle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Built with no Looper argument, so it uses the creating thread's looper, here the main one.
     * Each reload removes every overlay, takes the screen centre, and draws the circle before the
     * list request starts. centerPoint must be set first because both setCircle and
     * requestGetEduList read it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLE_LOAD_DATA:
                    mMapManager.removeAllOverlay();
                    centerPoint = mMapManager.getCenterScreenLL();
                    setCircle(centerPoint);
                    requestGetEduList();
                    break;
            }
        }
    };
}
