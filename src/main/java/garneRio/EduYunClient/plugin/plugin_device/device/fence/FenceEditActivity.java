/*
 * Lets the user create or edit a geofence for one device on a Baidu map and saves it over TCP. A
 * fence and a device come in through the intent, and a fence id of 0 takes the "add" paths. The
 * fence center comes from a map tap (reverse geocode), a POI keyword search, or a city switch
 * (forward geocode). Radius, days and alarm mode come from popups, and each change writes into
 * fenceData and refreshes a label. MapManager returns every geocode result through one callback,
 * so each request first queues a task code that tells the callback what the result is for.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Receives map, location and search callbacks from MapManager as its OnMapListerner; every result
 * handler below runs in reply to a request made through mapManager.
 */
public class FenceEditActivity extends BaseTitleActivity implements MapManager.OnMapListerner{

    /**
     * Owns the overlays and searches for baiduMap; created in init and reset in onDestroy.
     */
    MapManager mapManager;

    MapView baiduMap;
    LinearLayout addressLayout,radiuButton,alarmButton,weekButton;
    Button saveButton;
    TextView addressText,changeView,cityText;
    EditText nameText,searchEdit;
    TextView radiuText,alarmText,weekText;
    ImageView searchView;

    /**
     * Kept after the first setPoint so later moves only change the position and refresh, instead
     * of adding another marker overlay.
     */
    MarkerOptions ooPoint;//图标
    CircleOptions ooCircle;

    LinearLayout searchPanel;//搜索框
    RecyclerView completeView;
    /**
     * Shows the names in poiInfos; it has no data of its own.
     */
    StringAdapter strAdapter;

    /**
     * Edited in place by every picker and search path; SaveFence serializes its fields as they
     * stand.
     */
    FenceData fenceData;
    DeviceData deviceData;

    /**
     * Filled by the city reverse geocode or by a city switch; searchCity uses it as the search
     * city.
     */
    String currentCity;//当前位置

    AlarmPop fenceAlarmPop;
    FenceWeekPop fenceWeekPop;
    FenceRadiuPop fenceRadiuPop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fence_edit);

        Intent intent = getIntent();

        // The fence extra is optional; without it a fresh FenceData is edited, and its id of 0
        // marks it as new.
        fenceData = intent.getParcelableExtra("fence");

        if(fenceData == null)
            fenceData = new FenceData();

        deviceData = intent.getParcelableExtra("device");

        // A device is required. finish() returns before init, so the view fields stay null and
        // onDestroy has to check for that.
        if(deviceData == null){
            showMessage("设备数据空");
            finish();
            return;
        }

        init();
    }

    /**
     * Set when the user is sent to the app settings from the permission dialog, so the next
     * onResume tries to locate once more.
     */
    boolean goSet;
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // Request code 0 matches the requestPermissions call in onMapLoaded. Only a new fence is
        // moved to the current location, so an existing fence keeps its saved center.
        if(requestCode == 0){
            if(PermissionUtils.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION,permissions,grantResults)){
                if(fenceData.id == 0)
                    mapManager.locationCenter();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        baiduMap.onResume();
        // Cleared before the permission check so that only the first resume after visiting
        // settings recenters, whether or not permission was granted.
        if(goSet){
            goSet = false;
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mapManager.locationCenter();
        }
    }

    @Override
    public void onPause(){
        baiduMap.onPause();
        super.onPause();
    }

    /**
     * The null checks cover the early finish in onCreate, where init never ran.
     */
    @Override
    public void onDestroy() {
        if(baiduMap != null)
            baiduMap.onDestroy();
        if(mapManager != null)
            mapManager.reset();
        super.onDestroy();
    }

    /**
     * Finds the views and wires the shared click listener. The search panel, result list and city
     * row sit outside addressLayout and are looked up on the activity.
     */
    private void init(){
        baiduMap = findViewById(R.id.fence_map);

        mapManager = new MapManager(baiduMap);
        mapManager.SetMapListerner(this);

        addressLayout = findViewById(R.id.fence_address_layout);
        radiuButton = addressLayout.findViewById(R.id.fence_radiu_button);
        alarmButton = addressLayout.findViewById(R.id.fence_alarm_button);
        weekButton = addressLayout.findViewById(R.id.fence_week_button);

        addressText = addressLayout.findViewById(R.id.fence_address);
        nameText = addressLayout.findViewById(R.id.fence_name);
        radiuText = addressLayout.findViewById(R.id.fence_radiu);
        alarmText = addressLayout.findViewById(R.id.fence_alarm);
        weekText = addressLayout.findViewById(R.id.fence_week);
        saveButton = addressLayout.findViewById(R.id.fence_save);

        radiuButton.setOnClickListener(mUnDoubleClickListener);
        weekButton.setOnClickListener(mUnDoubleClickListener);
        saveButton.setOnClickListener(mUnDoubleClickListener);

        // Only device types 3 and 4 show the alarm row. clickSave checks the alarm mode only while
        // this row is visible, so other types save whatever alarm_mode they carry.
        if(deviceData.type == 3 || deviceData.type == 4) {
            alarmButton.setOnClickListener(mUnDoubleClickListener);
            setAlarmMode();
        } else alarmButton.setVisibility(View.GONE);

        searchPanel = findViewById(R.id.fence_search_panel);
        searchEdit = findViewById(R.id.fence_search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action runs the same search as the search button; returning
                // true consumes the action.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCity();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the search field hides the result list and drops the results.
                if(editable.length() == 0) CloseSearchList();
            }
        });

        completeView = findViewById(R.id.complete_listview);
        completeView.setHasFixedSize(true);
        completeView.setLayoutManager(new LinearLayoutManager(this));

        strAdapter = new StringAdapter();
        completeView.setAdapter(strAdapter);
        completeView.setItemAnimator(new MDefaultItemAnimator());//设置动画
        // View type 0 is the only type StringAdapter produces, so this raises the recycle pool for
        // every row.
        completeView.getRecycledViewPool().setMaxRecycledViews(0, 20);

        searchView = findViewById(R.id.fence_search_button);
        searchView.setOnClickListener(mUnDoubleClickListener);

        cityText = findViewById(R.id.fence_current_city);
        changeView = findViewById(R.id.fence_change_city);
        changeView.setOnClickListener(mUnDoubleClickListener);

        setday();
        // A new fence shows its starting radius at once, e.g. 500 becomes "500米". For an existing
        // fence the label is filled by setCircle once the map loads.
        if(fenceData.id == 0)
            radiuText.setText(String.format(Locale.getDefault(),"%d米",fenceData.radius));
    }

    /**
     * Does nothing while the list is already hidden. Nulling poiInfos makes getItemCount return 0
     * before the adapter is told to refresh.
     */
    private void CloseSearchList(){
        if(completeView.getVisibility() != View.GONE){
            if(poiInfos != null){
                poiInfos.clear();
                poiInfos = null;
            }
            strAdapter.notifyDataSetChanged();
            completeView.setVisibility(View.GONE);
        }
    }

    /**
     * On the first call it builds the marker from the device avatar and adds it; on later calls it
     * only moves it. It always ends in setCircle, so the circle follows the marker.
     */
    private void setPoint(){
        addressText.setText(fenceData.addr);

        LatLng lng = new LatLng(fenceData.lat,fenceData.lon);
        if(ooPoint == null){
            ooPoint = new MarkerOptions()
                    .position(lng)//坐标必穿
                    .zIndex(9);

            // The marker icon is a bitmap taken from this inflated view, so it must be taken again
            // whenever the avatar image changes.
            final View fview = View.inflate(FenceEditActivity.this, R.layout.view_map_marker,null);
            final CircleImageView favatar = fview.findViewById(R.id.map_marker_avatar);

            if(TextUtils.isEmpty(deviceData.img_thumbnail))
                favatar.setImageResource(R.drawable.defaulthead);
            else {
                Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(deviceData.img_thumbnail);
                // On a cache miss the default head is shown now, and a download starts. Both of
                // its outcomes re-take the icon and refresh the overlays.
                if(bitmap == null) {
                    final Drawable drawable = getResources().getDrawable(R.drawable.defaulthead);
                    favatar.setImageDrawable(drawable);
                    FileCacheForImage.DownloadImage(deviceData.img_thumbnail, favatar, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onStarted(View view, String url) {

                        }

                        @Override
                        public void onCompleted(View view, Bitmap image, String url, String imagePath) {
                            favatar.setImageBitmap(image);
                            ooPoint.icon(BitmapDescriptorFactory.fromView(fview));
                            mapManager.updateOverlay();
                        }

                        @Override
                        public void onFailed(View view, String url) {
                            favatar.setImageDrawable(drawable);
                            ooPoint.icon(BitmapDescriptorFactory.fromView(fview));
                            mapManager.updateOverlay();
                        }
                    });
                } else {
                    favatar.setImageBitmap(bitmap);
                }
            }

            // Takes the icon from whatever the avatar shows right now: the cached bitmap or the
            // default head.
            ooPoint.icon(BitmapDescriptorFactory.fromView(fview));

            mapManager.addOverlay(ooPoint);
        } else {
            ooPoint.position(lng);
            mapManager.updateOverlay();
        }
        setCircle();
    }

    /**
     * Creates the fence circle on first use; after that it moves and resizes the same circle from
     * fenceData. Every call also refreshes the radius label.
     */
    private void setCircle(){
        LatLng lng = new LatLng(fenceData.lat,fenceData.lon);
        if(ooCircle == null){
            ooCircle = new CircleOptions()
                    .fillColor(0x4dff0000)
                    .center(lng)
                    .radius(fenceData.radius)
                    .stroke(new Stroke(1, Color.RED));

            mapManager.addOverlay(ooCircle);
        } else {
            ooCircle.center(lng).radius(fenceData.radius);
            mapManager.updateOverlay();
        }
        radiuText.setText(String.format(Locale.getDefault(),"%d米",fenceData.radius));
    }

    private void setday(){
        weekText.setText(getWeekString(fenceData.day));
    }
    /**
     * Reads day as a set of digit characters 1 to 7 (1 = 周一 … 7 = 周日). Order and repeats in the
     * input do not matter, and any other character is ignored. The output always runs Monday to
     * Sunday, joined by full-width commas. Known sets collapse to a word: "135" gives "周一，周三，周五",
     * "76" gives "周末", "1234567" gives "每天". Null or empty input gives "".
     */
    private String getWeekString(String day){
        if(TextUtils.isEmpty(day)) return "";
        StringBuilder week = new StringBuilder();
        if(day.contains("1"))
            week.append("周一");
        if(day.contains("2")){
            // The separator goes only before the second and later names, so no leading comma
            // appears.
            if(TextUtils.isEmpty(week))
                week.append("周二");
            else week.append("，周二");
        }
        if(day.contains("3")){
            if(TextUtils.isEmpty(week))
                week.append("周三");
            else week.append("，周三");
        }
        if(day.contains("4")){
            if(TextUtils.isEmpty(week))
                week.append("周四");
            else week.append("，周四");
        }
        if(day.contains("5")){
            if(TextUtils.isEmpty(week))
                week.append("周五");
            else week.append("，周五");
        }
        if(day.contains("6")){
            if(TextUtils.isEmpty(week))
                week.append("周六");
            else week.append("，周六");
        }
        if(day.contains("7")){
            if(TextUtils.isEmpty(week))
                week.append("周日");
            else week.append("，周日");
        }

        switch (week.toString()){
            case "周一，周二，周三，周四，周五，周六，周日":
                return "每天";
            case "周一，周二，周三，周四，周五":
                return "工作日";
            case "周六，周日":
                return "周末";
            default:
                return week.toString();
        }
    }
    /**
     * Modes 0 to 3 are none, enter, leave, and both. Any other value blanks the label, and
     * clickSave later rejects it.
     */
    private void setAlarmMode(){
        switch (fenceData.alarm_mode){
            case 0:
                alarmText.setText("不报警");
                break;
            case 1:
                alarmText.setText("进入报警");
                break;
            case 2:
                alarmText.setText("离开报警");
                break;
            case 3:
                alarmText.setText("进入报警、离开报警");
                break;
            default:
                alarmText.setText(null);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("围栏设置");
        setDefaultBack();

        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.search_icon);
        setTitleRight(view);
    }

    /**
     * Toggles the search panel. Closing it hides the keyboard and puts the search icon back.
     * Opening it resets the field and the city label, then looks up the city at the map center.
     */
    @Override
    public void onClickRight() {
        if(searchPanel.getVisibility() == View.VISIBLE){
            if(searchEdit.hasFocus()){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }

            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.search_icon);
            setTitleRight(view);

            searchPanel.setVisibility(View.GONE);
        } else{
            setTitleRight("取消");
            searchPanel.setVisibility(View.VISIBLE);

            searchEdit.setText("");
            cityText.setText("当前城市：");

            // centerLatLng stays null until the map first finishes moving; until then no city is
            // looked up and currentCity keeps its old value.
            if(centerLatLng != null){
                // The task code has to be queued before the request, because the result handler
                // reads the head of the queue to decide what the result means.
                ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
                mapManager.ReverseGeoCoderSearch(centerLatLng);
            }
        }
    }

    /**
     * Each popup is built on its first click and reused after that. Its callback writes the choice
     * into fenceData and redraws the matching label or circle.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.fence_week_button:
                        if(fenceWeekPop == null)
                            fenceWeekPop = new FenceWeekPop(FenceEditActivity.this, new FenceWeekPop.weekListerner() {
                                @Override
                                public void day(String day) {
                                    fenceData.day = day;
                                    setday();
                                }
                            });
                        fenceWeekPop.show(FenceEditActivity.this,fenceData.day);
                        break;
                    case R.id.fence_save://保存
                        clickSave();
                        break;
                    case R.id.fence_radiu_button:
                        // 1000 in either coordinate means no center has been chosen yet. A radius
                        // makes no sense without a center, so the popup is not opened.
                        if(fenceData.lat == 1000D || fenceData.lon == 1000D) {
                            showMessage("请先设置围栏中心");
                            return;
                        }

                        if(fenceRadiuPop == null)
                            fenceRadiuPop = new FenceRadiuPop(FenceEditActivity.this, new FenceRadiuPop.radiuListerner() {
                                @Override
                                public void radiu(int radiu) {
                                    fenceData.radius = radiu;
                                    setCircle();
                                }
                            });
                        fenceRadiuPop.show(FenceEditActivity.this,fenceData.radius);
                        break;
                    case R.id.fence_alarm_button:
                        if(fenceAlarmPop == null)
                            fenceAlarmPop = new AlarmPop(FenceEditActivity.this, new AlarmPop.alarmListerner() {
                                @Override
                                public void confirm(int res) {
                                    fenceData.alarm_mode = res;
                                    setAlarmMode();
                                }
                            });
                        // The third argument tells the popup whether the device is type 4.
                        fenceAlarmPop.show(FenceEditActivity.this,fenceData.alarm_mode,deviceData.type==4);
                        break;
                    case R.id.fence_search_button://搜索
                        searchCity();
                        break;
                    case R.id.fence_change_city://切换城市
                        CloseSearchList();
                        // The result list is closed first. The chosen city comes back through
                        // onActivityResult under request code 11.
                        Intent intent = new Intent(FenceEditActivity.this,ChangeCityActivity.class);
                        intent.putExtra("city",currentCity);
                        startActivityForResult(intent,11);
                        break;
                }
            }
        };
    }

    /**
     * Needs a non-empty keyword. When no current city is known, the keyword itself is passed as
     * the city. The loading indicator shown here is dismissed by the POI result handlers.
     */
    private boolean searchCity(){
        String key = searchEdit.getText().toString();
        if(TextUtils.isEmpty(key)){
            showMessage("请输入关键字");
            return false;
        }

        String city = currentCity;
        if(TextUtils.isEmpty(city))
            city = key;

        showLoad();
        mapManager.searchInCity(city,key);
        return true;
    }

    /**
     * Acts only on an OK result for code 11 that carries a city. It queues GEO_CODE_CHANGE and
     * then geocodes the city name; onGetGeoCodeResult recenters the map.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK)
            if (requestCode == 11)
                if(data != null){
                    CityData cityData = data.getParcelableExtra("city");
                    if(cityData != null){
                        GeoCodeTask.add(GEO_CODE_CHANGE);
                        mapManager.GeoCoderSearchCity(cityData.name);
                    }
                }
    }

    /**
     * A short 100 ms pulse that confirms a map tap was handled.
     */
    private void Vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if(vibrator != null)
            vibrator.vibrate(100);
    }

    /**
     * Checks run in this order: center set, name non-empty, alarm mode valid, days chosen. Only
     * when all pass does SaveFence run. The trimmed name is stored in fenceData even when a later
     * check fails.
     */
    private void clickSave(){
        if(fenceData.lat == 1000D || fenceData.lon == 1000D) {
            showMessage("请先设置围栏中心");
            return;
        }

        fenceData.name = nameText.getText().toString().trim();
        if(TextUtils.isEmpty(fenceData.name)) {
            showMessage("请输入围栏名称");
            return;
        }

        if(alarmButton.getVisibility() == View.VISIBLE){
            // Type 4 requires a mode from 1 to 3. Type 3 also accepts 0 (no alarm). Values outside
            // 0 to 3 are refused for both types.
            switch (fenceData.alarm_mode){
                case 0:
                    if(deviceData.type == 4){
                        showMessage("请选择报警方式");
                        return;
                    }
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    showMessage("请选择报警方式");
                    return;
            }
        }

        if(TextUtils.isEmpty(fenceData.day)) {
            showMessage("请选择有效期");
            return;
        }
        SaveFence();
    }

    /**
     * Wraps the fence fields in mt_fence together with a request type: 0 to add when id is 0,
     * otherwise 1 to modify. fenceData.lon is sent under the key "lng".
     */
    private void SaveFence(){
        try {
            final JSONObject json = new JSONObject();
            json.put("id", fenceData.id);
            json.put("imei",deviceData.imei);
            json.put("name",fenceData.name);
            json.put("addr",fenceData.addr);
            json.put("lat",fenceData.lat);
            json.put("lng",fenceData.lon);
            json.put("radius",fenceData.radius);
            json.put("alarm",fenceData.alarm);
            json.put("day",fenceData.day);
            json.put("alarm_mode",fenceData.alarm_mode);

            JSONObject param = new JSONObject();
            if(fenceData.id == 0)
                param.put("type", 0);
            else param.put("type", 1);

            param.put("mt_fence", json);

            showLoad();
            mHostInterface.startTcp(this, 7, 30, param.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Dismissed first, so the loading indicator closes on every outcome, parse
                    // errors included.
                    dismissLoad();
                    if(result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            int type = json.optInt("type");
                            // The reply's type chooses which message to show. A positive res
                            // closes the activity with RESULT_OK; a reply with any other type is
                            // ignored.
                            if(type == 0){
                                if(res > 0){
                                    showMessage("添加成功");
                                    setResult(RESULT_OK,null);
                                    finish();
                                } else showMessage("围栏添加失败");
                            } else if(type == 1){
                                if(res > 0){
                                    showMessage("修改成功");
                                    setResult(RESULT_OK,null);
                                    finish();
                                } else showMessage("围栏修改失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else showMessage(result.getContent());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes queued in ReverseGeoCodeTask that tell each reverse geocode result which job it
     * belongs to.
     */
    final static private int R_GEO_CODE_SELECT_CENTER = 1;//选择latlon为中心 搜索地址
    final static private int R_GEO_CODE_CITY = 2;//获取城市
    final static private int R_GEO_CODE_ADDRESS = 3;//搜索结果没有地址时获取地址

    /**
     * Each result takes the oldest queued code, and a result that arrives with an empty queue is
     * dropped. The pairing works only if results come back in the order the requests were made.
     */
    List<Integer> ReverseGeoCodeTask = new ArrayList<>();
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if(!ReverseGeoCodeTask.isEmpty()){
            int task = ReverseGeoCodeTask.get(0);
            ReverseGeoCodeTask.remove(0);
            switch (task){
                case R_GEO_CODE_SELECT_CENTER:
                    // Vibrates on every tap result, successful or not. On success the center
                    // becomes the geocoder's returned location rather than the raw tapped point.
                    Vibrate();
                    if(reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        fenceData.addr = reverseGeoCodeResult.getAddress();
                        fenceData.lat = reverseGeoCodeResult.getLocation().latitude;
                        fenceData.lon = reverseGeoCodeResult.getLocation().longitude;
                        setPoint();
                    } else showMessage("抱歉，未能确定位置");
                    break;
                case R_GEO_CODE_CITY:
                    if(reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        // The city is also stored for use by later keyword searches.
                        currentCity = reverseGeoCodeResult.getAddressDetail().city;
                        cityText.setText("当前城市："+currentCity);
                    } else cityText.setText("当前城市：无法确认");
                    break;
                case R_GEO_CODE_ADDRESS:
                    // Fills in an address that a search result lacked. On failure it stays silent
                    // and the address stays null.
                    if(reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        fenceData.addr = reverseGeoCodeResult.getAddress();
                        fenceData.lat = reverseGeoCodeResult.getLocation().latitude;
                        fenceData.lon = reverseGeoCodeResult.getLocation().longitude;
                        setPoint();
                    }
                    break;
            }

        }
    }


    /**
     * The only forward geocode task: moving the map to a city picked in ChangeCityActivity.
     */
    final static private int GEO_CODE_CHANGE = 1;
    List<Integer> GeoCodeTask = new ArrayList<>();
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if(!GeoCodeTask.isEmpty()){
            int task = GeoCodeTask.get(0);
            GeoCodeTask.remove(0);
            switch (task){
                case GEO_CODE_CHANGE:
                    if(geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        LatLng ll = geoCodeResult.getLocation();
                        // Zoom 12 is used for a city-wide view; the fence center itself is not
                        // changed.
                        mapManager.setMapCenter(ll,12f);
                        currentCity = geoCodeResult.getAddress();
                        cityText.setText("当前城市："+geoCodeResult.getAddress());
                    } else {
                        showMessage("地区切换失败");
                    }
                    break;
            }
        }
    }

    /**
     * Reached when a chosen POI had no location. With no address it queues a reverse geocode, and
     * the address shows as empty until that reply comes. In both cases the fence center moves to
     * the POI and the map follows.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        dismissLoad();
        if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showMessage("无法确定位置");
        } else {
            if(TextUtils.isEmpty(result.getAddress())){
                ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                mapManager.ReverseGeoCoderSearch(result.getLocation());//获取地址
                fenceData.addr = null;
            } else fenceData.addr = result.getAddress();
            fenceData.lat = result.getLocation().latitude;
            fenceData.lon = result.getLocation().longitude;
            mapManager.setMapCenter(result.getLocation());
            setPoint();
        }
    }


    /**
     * The current result list backing StringAdapter. It is null whenever the list is closed.
     */
    List<PoiInfo> poiInfos;
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if(poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
            dismissLoad();
            showMessage("没有搜索结果");
            return;
        }
        List<PoiInfo> allPoi = poiResult.getAllPoi();
        if(allPoi != null){
            int size = allPoi.size();
            if(size == 0) {
                dismissLoad();
                showMessage("没有搜索结果");
                return;
            }

            // With one result, a POI that has no location triggers a detail search and keeps the
            // loading indicator, which onGetPoiDetailResult dismisses. Otherwise the POI is
            // applied directly, the same way a tapped list row is.
            if(size == 1) {//如果获取到一个结果，直接搜索显示
                if(allPoi.get(0).location == null)
                    mapManager.searchPoiDetail(allPoi.get(0).uid);
                else {
                    dismissLoad();

                    if(TextUtils.isEmpty(allPoi.get(0).address)){
                        fenceData.addr = null;
                        ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                        mapManager.ReverseGeoCoderSearch(allPoi.get(0).location);//获取地址
                    }
                    else fenceData.addr = allPoi.get(0).address;

                    fenceData.lat = allPoi.get(0).location.latitude;
                    fenceData.lon = allPoi.get(0).location.longitude;
                    mapManager.setMapCenter(allPoi.get(0).location);
                    setPoint();
                }
                return;
            }

            // With two or more results the user picks from the list; poiInfos now refers to this
            // result list.
            dismissLoad();

            if(completeView.getVisibility() != View.VISIBLE)
                completeView.setVisibility(View.VISIBLE);
            poiInfos = allPoi;
            strAdapter.notifyDataSetChanged();

        } else {
            dismissLoad();
            showMessage("没有搜索结果");
        }
    }

    private class StringAdapter extends RecyclerView.Adapter<StringHollder> {

        @Override
        public StringHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StringHollder(LayoutInflater.from(FenceEditActivity.this).inflate(R.layout.item_complete_string,parent,false));
        }

        @Override
        public void onBindViewHolder(StringHollder holder, int position) {
            // Rows show only the POI name; the address and location are read when a row is tapped.
            holder.str.setText(poiInfos.get(position).name);
        }

        @Override
        public int getItemCount() {
            if(poiInfos == null) return 0;
            return poiInfos.size();
        }
    }

    /**
     * A tapped row is read by its layout position before CloseSearchList clears poiInfos. A POI
     * with a location is applied at once; one without it starts a detail search. The list closes
     * in both cases.
     */
    final class StringHollder extends RecyclerView.ViewHolder{
        TextView str;
        StringHollder(View v) {
            super(v);
            str = v.findViewById(R.id.item_string);
            str.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    PoiInfo info = poiInfos.get(getLayoutPosition());
                    if(info.location != null) {
                        if(TextUtils.isEmpty(info.address)){
                            ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                            mapManager.ReverseGeoCoderSearch(info.location);//获取地址
                            fenceData.addr = null;

                        } else fenceData.addr = info.address;

                        fenceData.lat = info.location.latitude;
                        fenceData.lon = info.location.longitude;

                        mapManager.setMapCenter(info.location);
                        setPoint();
                    } else {
                        // Loading stays visible until onGetPoiDetailResult answers.
                        showLoad();
                        mapManager.searchPoiDetail(info.uid);
                    }
                    CloseSearchList();
                }
            });
        }
    }


    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    /**
     * Records where the map settled; onClickRight uses it to look up the current city.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        centerLatLng = mapStatus.target;
    }

    /**
     * For a new fence it finds the current location: directly if permission is granted, through a
     * settings dialog if a rationale is due, or otherwise by asking for permission with code 0.
     * For an existing fence it centers on the saved point, draws the marker and circle, and fills
     * the name.
     */
    @Override
    public void onMapLoaded() {
        if(fenceData.id == 0) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mapManager.locationCenter();
            else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                CommonDialog.Build(this)
                        .setMessage("开启定位权限可以更快的帮您在地图中找到当前位置！")
                        .setConfirm("去设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marks the trip to settings so onResume can retry locating after
                                // the user returns.
                                goSet = true;
                                PermissionUtils.startAppSetting(FenceEditActivity.this);
                            }
                        })
                        .showconfirm();
            else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},0);
        } else {
            mapManager.setMapCenter(new LatLng(fenceData.lat,fenceData.lon));
            setPoint();
            nameText.setText(fenceData.name);
        }
    }

    @Override
    public void onReceiveLocation(LatLng curLatLng, BDLocation bdLocation) {

    }

    LatLng centerLatLng;
    @Override
    public void onMapClick(LatLng point) {
        ReverseGeoCodeTask.add(R_GEO_CODE_SELECT_CENTER);
        mapManager.ReverseGeoCoderSearch(point);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions options) {
        return false;
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }
}
