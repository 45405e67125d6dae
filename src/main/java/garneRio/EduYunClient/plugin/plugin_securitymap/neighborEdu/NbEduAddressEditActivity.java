/*
 * Lets the user pick a point and address on a Baidu map, then returns them to the caller. The
 * starting point comes from the intent, or from the device location when the intent lacks one.
 * Typing runs a keyword POI search whose hits fill a list. Long-pressing, locating, dragging the
 * map or tapping a hit reverse-geocodes or recenters, then writes the field and `location`. The
 * flags `edit` and `moveMap` let code-driven text and camera changes skip the search or geocode
 * they would otherwise start. `ReverseGeoCodeTask` pairs each reverse-geocode request with its
 * callback in order. "完成" returns latitude, longitude and the field's text.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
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

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.IntentData_Edu_NbEduAddressEditActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NbEduAddressEditActivity extends BaseTitleActivity implements NbEduMapManager.OnMapListerner {
    private LatLng location;
    private String address;
    private MapView mMapview;
    private EditText searchEdit;
    private NbEduMapManager mMapManager;
    private ImageView myLocation;

    /**
     * Tags for reverse-geocode requests. Each request appends its tag to `ReverseGeoCodeTask`, and
     * `onGetReverseGeoCodeResult` takes the head, so results must arrive in request order to be
     * handled as intended.
     */
    private static final int R_GEO_CODE_LONGCLICK = 1;
    private static final int R_GEO_CODE_CITY = 2;
    private static final int R_GEO_CODE_ADDRESS = 3;
    List<Integer> ReverseGeoCodeTask = new ArrayList<>();

    /**
     * City name passed to every keyword search started from the text watcher.
     */
    String city = "成都";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before `initMap`, which reads `location` and `address` to choose between
        // recentering on them and locating the device.
        getIntentData();
        setContentView(R.layout.activity_neighboredu_map_addr);
        initView();
        initMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Code 1 matches the request made in `initMap`. Locating is resumed here because
            // `initMap` returned early without calling it.
            case 1:
                if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                    mMapManager.locationCenter();
                } else {
                    showMessage("无法取到当前位置，请打开定位权限");
                }
                break;
        }
    }

    private void getIntentData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the extras to hold a serializable under the key "IntentData".
        IntentData_Edu_NbEduAddressEditActivity data = (IntentData_Edu_NbEduAddressEditActivity) bundle.getSerializable("IntentData");
        if (data != null){
            // A zero latitude or longitude counts as no position. `location` then stays null and
            // `initMap` locates the device instead.
            if (data.lat != 0 && data.lng != 0)
                location = new LatLng(data.lat,data.lng);
            address = data.address;
        }
    }

    private void initView(){
        mMapview = (MapView) findViewById(R.id.neiboredu_mapview_addr_edit);
        searchEdit = (EditText) findViewById(R.id.neighboredu_map_addr_editext);
        mListView = (RecyclerView)findViewById(R.id.neiboredu_mapview_addr_listview);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new AddressAdapter();
        mListView.setAdapter(addressAdapter);
        mListView.setItemAnimator(new DefaultItemAnimator());
        findViewById(R.id.neighboredu_map_addr_clear).setOnClickListener(mUnDoubleClickListener);
        myLocation = (ImageView) findViewById(R.id.neighboredu_map_addr_mylocation);
        myLocation.setOnClickListener(mUnDoubleClickListener);
            // Any text change clears `location`, so "完成" refuses until a geocode or a tapped hit
            // sets it again. When `edit` is false the change came from code: the search is skipped
            // once and `edit` goes back to true. Empty text never searches and also resets `edit`.
            searchEdit.addTextChangedListener(new MTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    location = null;
                    if (editable.length() <= 0) {
                        edit = true;
                        return;
                    }
                    if (edit) {
                        mListView.setVisibility(View.VISIBLE);
                        mMapManager.searchInCity(city, editable.toString());
                    }else
                        edit = true;
                }
            });
    }

    /**
     * `edit` false means the next non-empty text change is code-driven and must not search.
     * `moveMap` true means the next finished camera move reverse-geocodes the screen centre; false
     * skips one move and then restores true.
     */
    boolean edit = true;
    boolean moveMap = false;
    private void initMap(){
        mMapManager = new NbEduMapManager(mMapview,this);
        mMapManager.SetMapListerner(this);

        // Both a position and an address are needed to start from the intent's data; if either is
        // missing, the device location is used.
        if (location == null ||TextUtils.isEmpty(address)){
            moveMap = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    return;
                }
            }
            mMapManager.locationCenter();
        }else {
            // setText clears location through the text watcher, so keep it and restore it afterwards
            LatLng location = this.location;
            // Both flags are cleared so the `setText` below starts no search and the recentering
            // does not reverse-geocode and overwrite the given address.
            edit = false;
            moveMap = false;
            mMapManager.setMapCenter(location);
            searchEdit.setText(address);
            this.location = location;

        }

    }

    /**
     * Clears `poiInfos`, which is the same list object the adapter was given, so the hidden list
     * holds no stale hits.
     */
    private void CloseSearchList(){
        if(mListView.getVisibility() != View.GONE) {
            if (poiInfos.size() != 0)
                poiInfos.clear();
            mListView.setVisibility(View.GONE);
        }
    }
    private void Vibrate(){
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapview.onResume();
    }

    @Override
    public void onPause() {
        mMapview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Resets the manager while the map view is still alive, before destroying it.
        mMapManager.reset();
        mMapview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("附近");
        setDefaultBack();
        setTitleRight("完成");
    }

    @Override
    public void onClickRight() {
        // `location` is null after any typing that no later result replaced, so free text alone
        // cannot be returned.
        if (location == null)
            showMessage("无法确定该地址");
        else {
            Intent intent = new Intent();
            intent.putExtra("latitude",location.latitude);
            intent.putExtra("longitude",location.longitude);
            // The address returned is the field's current text, not a geocoded string.
            intent.putExtra("address",searchEdit.getText().toString());
            setResult(RESULT_OK,intent);
            NbEduAddressEditActivity.this.finish();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.neighboredu_map_addr_clear:
                        // `setText("")` takes the watcher's empty-text branch, which resets `edit`
                        // to true and clears `location` without searching.
                        edit = false;
                        searchEdit.setText("");
                        CloseSearchList();
                        break;
                    case R.id.neighboredu_map_addr_mylocation:
                        // Arms `moveMap` so that, when the camera settles on the device position,
                        // the centre is reverse-geocoded into the field.
                        moveMap = true;
                        mMapManager.setMapCenterToMyLocation();
                        break;
                }
            }
        };
    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions options) {
        return false;
    }

    @Override
    public void onReceiveLocation(LatLng location, BDLocation bdLocation) {
        if (location == null){
            showMessage("位置获取失败");
        }else {
            // The tag is queued before the request so it is already present when the result
            // callback runs.
            ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
            mMapManager.ReverseGeoCoderSearch(location);
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long-press resolves the pressed point, not the screen centre.
        ReverseGeoCodeTask.add(R_GEO_CODE_LONGCLICK);
        mMapManager.ReverseGeoCoderSearch(latLng);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult == null){
            showMessage("无法确定该地址");
        }else {
            // Cleared so the recentering below is not reverse-geocoded again.
            moveMap = false;
            location = geoCodeResult.getLocation();
            mMapManager.setMapCenter(location);
       }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A result with no pending tag is dropped.
        if (ReverseGeoCodeTask.isEmpty())
            return;
        // Takes the oldest tag. For example, with the queue [CITY, LONGCLICK], the first result is
        // handled as CITY and the second as LONGCLICK.
        int task = ReverseGeoCodeTask.get(0);
        ReverseGeoCodeTask.remove(0);
        switch (task){
            case R_GEO_CODE_LONGCLICK:
                // Vibrates whether the lookup succeeded or not, to acknowledge the long-press.
                Vibrate();
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR || TextUtils.isEmpty(reverseGeoCodeResult.getAddress())) {
                    showMessage("未能确定位置");
                }else {
                    // Both flags are cleared so the text change starts no search and the
                    // recentering starts no new lookup.
                    edit = false;
                    moveMap = false;
                    searchEdit.setText(reverseGeoCodeResult.getAddress());
                    location = reverseGeoCodeResult.getLocation();
                    mMapManager.setMapCenter(location);
                }
                break;
            case R_GEO_CODE_CITY:
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR || TextUtils.isEmpty(reverseGeoCodeResult.getAddress())){
                    showMessage("未能确定位置");
                }else {
                    // The camera is already at this point, so only the text and `location` change
                    // and `moveMap` is left as it is.
                    edit = false;
                    searchEdit.setText(reverseGeoCodeResult.getAddress());
                    location = reverseGeoCodeResult.getLocation();
                }
                break;
            case R_GEO_CODE_ADDRESS:
                // Only moves the map and sets `location`; the field's text is left untouched.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    location = reverseGeoCodeResult.getLocation();
                    mMapManager.setMapCenter(location);
                    moveMap = false;
                }
                break;
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // A user drag leaves `moveMap` true, so the centre is looked up as CITY. A code-driven
            // `setMapCenter` sets it false first, so that one move is skipped and the flag is
            // re-armed.
            if (moveMap) {
                ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
                mMapManager.ReverseGeoCoderSearch(mMapManager.getCenterScreenLL());
            }else
                moveMap =true;
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }


    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A missing result or missing hit list leaves the current list as it was.
        if (poiResult == null ||poiResult.getAllPoi() == null)
            return;
        // Refills the shared list in place, skipping null entries. The adapter keeps the same
        // reference, so handing it over again only refreshes it.
        poiInfos.clear();
        for (PoiInfo info : poiResult.getAllPoi()){
            if (info != null)
                poiInfos.add(info);
        }
        addressAdapter.setInfoList(poiInfos);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }


    RecyclerView mListView;
    AddressAdapter addressAdapter;
    List<PoiInfo> poiInfos = new ArrayList<>();
    /**
     * Shows POI search hits. It holds no copy, only the list reference passed to `setInfoList`.
     */
    final class AddressAdapter extends RecyclerView.Adapter<AddressHollder> {
        List<PoiInfo> addresslist;
        public void setInfoList(List<PoiInfo> addresslist){
            this.addresslist = addresslist;
        }
        public AddressAdapter(){

        }
        @Override
        public int getItemCount() {
            return addresslist == null ? 0 :addresslist.size();
        }
        @Override
        public void onBindViewHolder(final AddressHollder holder, final int position) {
            // True only for the final row. For example, with 5 hits only position 4 gets it.
            boolean needpadding = position+1 == getItemCount();
            holder.initHolder(addresslist.get(position),needpadding);
        }
        @Override
        public AddressHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHollder(LayoutInflater.from(NbEduAddressEditActivity.this).inflate(R.layout.item_class_address_list,parent,false));
        }
    }

    final class AddressHollder extends RecyclerView.ViewHolder{
        private View divider,padding;
        private TextView address;
        private String addr;
        private LatLng _location;
        AddressHollder(View view){
            super(view);
            divider = (view.findViewById(R.id.class_setting_address_divider));
            padding = (view.findViewById(R.id.class_setting_address_padding));
            address = (TextView) view.findViewById(R.id.class_setting_address_item_text);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Tapping a hit fills the field without searching, sets `location` to the hit,
                    // recenters without a reverse geocode, and hides the list.
                    edit = false;
                    moveMap = false;
                    searchEdit.setText(addr);
                    location = _location;
                    mMapManager.setMapCenter(location);
                    CloseSearchList();
                }
            });
        }
        //是否设置padding
        public void initHolder(final PoiInfo info, boolean needpadding){
            // The hit's name is shown and later written to the field; its coordinates are kept for
            // the click handler.
            this.addr = info.name;
            this._location = info.location;
            // The last row shows its divider and hides the padding view; every other row does the
            // reverse.
            if (needpadding){
                divider.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
            }else {
                divider.setVisibility(View.GONE);
                padding.setVisibility(View.VISIBLE);
            }
            address.setText(addr);
        }
    }
}
