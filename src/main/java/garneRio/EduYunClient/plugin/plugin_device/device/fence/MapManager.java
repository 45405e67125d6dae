/*
 * Wraps a Baidu MapView so callers can drive location, search and overlays through one object and
 * receive every resulting event on a single OnMapListerner. The constructor configures the map,
 * starts nothing, and registers this object as the listener for the map, the location client,
 * geocoding, POI search and suggestions. Each callback is then forwarded to mapListerner, and most
 * are dropped once the weakly held MapView is gone. Overlays added here are tracked in
 * overlayManager, keyed by their OverlayOptions, which supports removal, redraw, framing and
 * marker-click lookup. reset ends location and destroys the search objects.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

//包括定位功能 地图功能 搜索功能  地图元素添加和管理 暂时不包括地图绘制
public class MapManager
        extends BDAbstractLocationListener
        implements BaiduMap.OnMapLoadedCallback
        , BaiduMap.OnMapClickListener
        , BaiduMap.OnMapLongClickListener
        , BaiduMap.OnMapDoubleClickListener
        , OnGetGeoCoderResultListener
        , BaiduMap.OnMapStatusChangeListener
        , OnGetPoiSearchResultListener
        , OnGetSuggestionResultListener
        , BaiduMap.OnMarkerClickListener
{

    /**
     * No-op adapter for OnMapListerner, so a caller can subclass it and override only the
     * callbacks it needs.
     */
    public static class SampleMapListerner
            implements OnMapListerner
    {

        @Override
        public void onReceiveLocation(LatLng latLng, BDLocation location) {}

        @Override
        public void onMapLoaded() {
        }

        @Override
        public void onMapLongClick(LatLng latLng) {

        }

        @Override
        public void onMapClick(LatLng latLng) {

        }

        @Override
        public void onMapDoubleClick(LatLng latLng) {

        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiResult(PoiResult poiResult) {

        }

        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {

        }

        @Override
        public boolean onMarkerClick(Marker marker, OverlayOptions options) {
            // Whatever this returns becomes MapManager.onMarkerClick's return value to the map.
            return false;
        }
    }

    /**
     * Single receiver for all events from MapManager; a null result object means the request had
     * empty input or the SDK did not accept it.
     */
    public interface OnMapListerner
    {
        /**
         * latLng is null when the fix has no valid coordinates; location is always the raw fix.
         */
        public void onReceiveLocation(LatLng latLng, BDLocation location);

        public void onMapLoaded();

        public void onMapLongClick(LatLng latLng);

        public void onMapClick(LatLng latLng);

        public void onMapDoubleClick(LatLng latLng);

        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult);

        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult);

        public void onMapStatusChange(MapStatus mapStatus);

        public void onMapStatusChangeFinish(MapStatus mapStatus);

        public void onMapStatusChangeStart(MapStatus mapStatus);

        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult);

        public void onGetPoiResult(PoiResult poiResult);

        public void onGetSuggestionResult(SuggestionResult suggestionResult);

        /**
         * options is the exact OverlayOptions instance that was passed to addOverlay when this
         * marker was created.
         */
        public boolean onMarkerClick(Marker marker, OverlayOptions options);
    }

    private Context mContext;
    /**
     * Weak, so this manager does not keep the view alive; every method that needs the view checks
     * get() and quietly does nothing on null.
     */
    private WeakReference<MapView> mapViewWeak;
    /**
     * May be null; every dispatch site checks before calling.
     */
    private OnMapListerner mapListerner;

    private LocationClient locationClient;
    /**
     * Set by locationCenter(), then consumed by the next fix with valid coordinates, which centers
     * the map on it.
     */
    private boolean locationCenter = false;

    private GeoCoder geoCoder = null;
    private PoiSearch poiSearch = null;
    private SuggestionSearch suggestionSearch = null;

    /**
     * Created lazily by addOverlay and set back to null by removeAllOverlay and reset. Keys use
     * OverlayOptions equality, so adding the same options object twice replaces the tracked
     * Overlay for that key.
     */
    private Map<OverlayOptions, Overlay> overlayManager;

    /**
     * Same as the two-argument form with no starting center.
     */
    public MapManager(MapView mapView) {
        this(mapView, null);
    }

    /**
     * The location client is built before the map is configured; all later location fixes and
     * search results arrive back at this object.
     */
    public MapManager(MapView mapView, LatLng defaultLatLng) {
        mContext = mapView.getContext().getApplicationContext();////防止内存泄漏，传递application的context
        mapViewWeak = new WeakReference<>(mapView);

        initLocation();

        mapView.showZoomControls(false);
        BaiduMap baiduMap = mapView.getMap();

        // Zoom is 15 in both branches; only the branch with defaultLatLng also sets the center.
        if (defaultLatLng == null) {
            //设置默认地图状态
            MapStatus mapStatus = new MapStatus.Builder().zoom(15f).build();
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }
        else {
            //设置默认地图状态
            MapStatus mapStatus = new MapStatus.Builder().zoom(15f).target(defaultLatLng).build();
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
        }

        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
        MyLocationConfiguration myLocationConfiguration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(myLocationConfiguration);

        //设置地图加载完成回调监听
        baiduMap.setOnMapLoadedCallback(this);
        //设置地图长按事件监听
        baiduMap.setOnMapLongClickListener(this);
        //设置地图单击事件监听
        baiduMap.setOnMapClickListener(this);
        //设置地图双击事件监听
        baiduMap.setOnMapDoubleClickListener(this);
        //设置Marker覆盖物点击事件监听者
        baiduMap.setOnMarkerClickListener(this);
        //设置地图状态改变监听
        baiduMap.setOnMapStatusChangeListener(this);

        //初始化地图地址和坐标转换类
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        //初始化地图POI搜索功能
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        //初始化地图 在线检索建议类
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);

    }

    /**
     * Drops overlay tracking but does not remove overlays from the map, stops location, and
     * destroys the three search objects. No method recreates them, so searches should not run
     * after this.
     */
    public void reset(){
        if(overlayManager != null){
            overlayManager.clear();
            overlayManager = null;
        }

        // locationClient is always set by the constructor through initLocation.
        if(locationClient.isStarted()) locationClient.stop();

        geoCoder.destroy();
        poiSearch.destroy();
        suggestionSearch.destroy();
    }

    /**
     * Replaces any earlier listener; passing null silences all forwarding.
     */
    public void SetMapListerner(OnMapListerner listerner){
        mapListerner = listerner;
    }

    /**
     * bd09ll coordinates match what the Baidu map draws. A 3000 ms timeout is used, and address
     * and device direction are requested. Registering this object routes fixes to
     * onReceiveLocation.
     */
    private void initLocation() {
        locationClient = new LocationClient(mContext.getApplicationContext());
        LocationClientOption locationClientOption = new LocationClientOption();
        //打开gps
        locationClientOption.setOpenGps(true);
        //设置坐标类型bd09ll
        locationClientOption.setCoorType("bd09ll");
        locationClientOption.setTimeOut(3000);
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClientOption.setNeedDeviceDirect(true);
        locationClient.setLocOption(locationClientOption);
        locationClient.registerLocationListener(this);
    }

    /**
     * Animates to the new center and leaves the zoom level unchanged.
     */
    public void setMapCenter(LatLng latLng) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            MapStatus mapStatus = new MapStatus.Builder().target(latLng).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mapView.getMap().animateMapStatus(mapStatusUpdate);
        }
    }

    /**
     * Same as above but also animates to zoom level z.
     */
    public void setMapCenter(LatLng latLng, float z) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(z).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mapView.getMap().animateMapStatus(mapStatusUpdate);
        }
    }

    public void location()
    {
        dolocation(false);
    }

    public void locationCenter()
    {
        dolocation(true);
    }

    /**
     * Starts the client if needed, then records whether the coming fix should center the map. A
     * call made while a fix is pending only updates the flag.
     */
    private void dolocation(boolean mapCenter)
    {
        restartLocation();

        locationCenter = mapCenter;
    }

    /**
     * Starts only when stopped. onReceiveLocation stops the client on every fix, so each start
     * yields a single fix.
     */
    public void restartLocation(){
        if(!locationClient.isStarted())
        {
            locationClient.start();
        }
    }

    /**
     * True between a start and the next received fix or reset.
     */
    public boolean isLocationStart(){
        return locationClient.isStarted();
    }

    /**
     * Draws the overlay and remembers it under its options. Returns null and tracks nothing when
     * the view is gone.
     */
    public Overlay addOverlay(OverlayOptions options){
        Overlay overlay = null;
        MapView mapView = mapViewWeak.get();
        if(mapView != null){
            if(overlayManager == null)   overlayManager = new HashMap<>();

            overlay = mapView.getMap().addOverlay(options);
            overlayManager.put(options, overlay);
        }

        return overlay;
    }

    /**
     * Adds each option in list order; null or empty lists are ignored.
     */
    public void addOverlay(List<OverlayOptions> options){
        if(options != null && !options.isEmpty()){
            for(OverlayOptions opt : options){
                addOverlay(opt);
            }
        }
    }

    /**
     * Removes each option in list order; null or empty lists are ignored.
     */
    public void removeOverlay(List<OverlayOptions> options){
        if(options != null && !options.isEmpty()){
            for(OverlayOptions opt : options){
                removeOverlay(opt);
            }
        }
    }

    /**
     * Only overlays added through addOverlay can be removed here; unknown options are ignored, as
     * are all calls once the view is gone.
     */
    public void removeOverlay(OverlayOptions options){
        if(options != null){
            MapView mapView = mapViewWeak.get();
            if(mapView != null){
                if(overlayManager != null && overlayManager.containsKey(options)){
                    Overlay overlay = overlayManager.get(options);
                    overlay.remove();
                    overlayManager.remove(options);
                }
            }
        }
    }

    /**
     * Places an Android view over the map at the given layout params; ignored when the view is
     * gone.
     */
    public void addView(View view, MapViewLayoutParams lp){
        MapView mapView = mapViewWeak.get();
        if(mapView != null) {
            mapView.addView(view, lp);
        }
    }

    public void removeView(View view){
        if(view != null){
            MapView mapView = mapViewWeak.get();
            if(mapView != null) {
                mapView.removeView(view);
            }
        }
    }

    /**
     * Redraws every tracked overlay. Keys are copied first because removeAllOverlay nulls the map,
     * then each is re-added as a new Overlay. With three tracked overlays, three are removed and
     * three fresh ones are drawn, in HashMap iteration order rather than insertion order. Nothing
     * happens if none are tracked.
     */
    public void updateOverlay(){
        List<OverlayOptions> options = getOverlayOptions();
        if(options != null && !options.isEmpty()){
            removeAllOverlay();

            addOverlay(options);
        }
    }

    /**
     * Returns a new list, so callers may change it freely. It is null when nothing has been added
     * since creation, removeAllOverlay or reset, and empty if every overlay was removed one by
     * one.
     */
    public List<OverlayOptions> getOverlayOptions(){
        if(overlayManager != null){
            List<OverlayOptions> options = new ArrayList<>();
            Set<OverlayOptions> keyset = overlayManager.keySet();
            for(OverlayOptions opt : keyset){
                options.add(opt);
            }

            return options;
        }

        return null;
    }

    /**
     * Removes every tracked overlay from the map and discards the tracking map. Nothing happens
     * when the view is gone.
     */
    public void removeAllOverlay(){
        MapView mapView = mapViewWeak.get();
        if(mapView != null){
            if(overlayManager != null){
                Collection<Overlay> values = overlayManager.values();
                for(Overlay o : values){
                    o.remove();
                }
                overlayManager.clear();
                overlayManager = null;
            }
        }
    }

    /**
     * Only Marker overlays contribute positions; polylines, polygons and other overlays are
     * ignored. Two markers, one to the north-west and one to the south-east, give bounds whose
     * corners are those two points.
     */
    public void zoomToSpan(){
        MapView mapView = mapViewWeak.get();
        if(mapView != null){
            if(overlayManager != null && overlayManager.size() > 0){
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean hasPoint = false;
                Collection<Overlay> values = overlayManager.values();
                for(Overlay o : values){
                    if(o instanceof Marker){
                        builder.include(((Marker) o).getPosition());
                        hasPoint = true;
                    }
                }
                // With no markers there are no bounds to build, so the map is left as is; the
                // change is applied without animation.
                if(hasPoint) mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }
    }

    //通过地址查找坐标
    public void GeoCoderSearchAddr(String addr, String city){
        // The listener gets null at once when either argument is empty or geocode returns false.
        // Otherwise the result arrives later through onGetGeoCodeResult.
        if(!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(city)) {
            boolean res = geoCoder.geocode(new GeoCodeOption().city(city).address(addr));
            if(!res && mapListerner != null){
                mapListerner.onGetGeoCodeResult(null);
            }
        }
        else if(mapListerner != null){
            mapListerner.onGetGeoCodeResult(null);
        }
    }

    public void GeoCoderSearchCity(String city){
        if(TextUtils.isEmpty(city)){
            if(mapListerner != null){
                mapListerner.onGetGeoCodeResult(null);
            }
        }
        else {
            // The city name is passed as both city and address, so the lookup resolves the city
            // itself.
            boolean res = geoCoder.geocode(new GeoCodeOption().city(city).address(city));
            if(!res && mapListerner != null){
                mapListerner.onGetGeoCodeResult(null);
            }
        }
    }

    public void ReverseGeoCoderSearch(LatLng latLng){
        // latLng is passed to the SDK unchecked; a false return produces an immediate null
        // callback.
        boolean res = geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        if(!res && mapListerner != null){
            mapListerner.onGetReverseGeoCodeResult(null);
        }
    }

    public void searchInCity(String city, String key) {
        // Both the city and the keyword must be non-empty; otherwise the listener gets a null
        // result without a search.
        if(TextUtils.isEmpty(city) || TextUtils.isEmpty(key)) {
            if(mapListerner != null){
                mapListerner.onGetPoiResult(null);
            }
        }
        else {
            boolean res = poiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(key));
            if(!res && mapListerner != null){
                mapListerner.onGetPoiResult(null);
            }
        }
    }

    public void searchPoiDetail(String poiUid){
        // An empty uid yields an immediate null detail result.
        if(TextUtils.isEmpty(poiUid)){
            if(mapListerner != null){
                mapListerner.onGetPoiDetailResult(null);
            }
        }
        else {
            PoiDetailSearchOption poiDetailSearchOption = new PoiDetailSearchOption();
            poiDetailSearchOption.poiUid(poiUid);
            boolean res = poiSearch.searchPoiDetail(poiDetailSearchOption);
            if(!res && mapListerner != null){
                mapListerner.onGetPoiDetailResult(null);
            }
        }
    }

    public void requestSuggestion(String city, String key){
        // Same rule as searchInCity: both arguments must be non-empty, else a null suggestion
        // result.
        if(TextUtils.isEmpty(city) || TextUtils.isEmpty(key)) {
            if(mapListerner != null){
                mapListerner.onGetSuggestionResult(null);
            }
        }
        else {
            boolean res = suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(key));
            if(!res && mapListerner != null){
                mapListerner.onGetSuggestionResult(null);
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stopped on every fix, success or not, which makes each start a one-shot request.
        locationClient.stop();

        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            LatLng latLng = null;
            // Double.MIN_VALUE in either coordinate marks a fix without a position; the map is
            // then left untouched and latLng stays null.
            if (bdLocation.getLatitude() != Double.MIN_VALUE
                    && bdLocation.getLongitude() != Double.MIN_VALUE) {
                MyLocationData myLocationData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())  //定位精度，为空时定位圈就不出现
                        .direction(bdLocation.getDirection()) //方向角度，取值0-360，为-1时不显示方向
                        .latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
                mapView.getMap().setMyLocationData(myLocationData);

                latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

                // The flag is cleared before centering, so only the first valid fix after
                // locationCenter() moves the map. An invalid fix leaves the flag set for the next
                // one.
                if (locationCenter) {
                    locationCenter = false;
                    setMapCenter(latLng);
                }
            }

            // The listener is told about invalid fixes too, with a null latLng, so it can tell
            // failure from success.
            if (mapListerner != null) {
                mapListerner.onReceiveLocation(latLng, bdLocation);
            }
        }
    }

    @Override
    public void onMapLoaded() {
        // Like the other result callbacks, this is dropped once the view is gone.
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onMapLoaded();
            }
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Click callbacks forward without checking the view.
        if (mapListerner != null) {
            mapListerner.onMapLongClick(latLng);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mapListerner != null) {
            mapListerner.onMapClick(latLng);
        }
    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {
        if (mapListerner != null) {
            mapListerner.onMapDoubleClick(latLng);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onGetGeoCodeResult(geoCodeResult);
            }
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onGetReverseGeoCodeResult(reverseGeoCodeResult);
            }
        }
    }

    /**
     * The two-argument variant does nothing; only the one-argument variant below forwards to the
     * listener.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onMapStatusChange(mapStatus);
            }
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onMapStatusChangeFinish(mapStatus);
            }
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onMapStatusChangeStart(mapStatus);
            }
        }
    }

    /**
     * POI taps on the base map are not forwarded and return false.
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onGetPoiDetailResult(poiDetailResult);
            }
        }
    }

    /**
     * Indoor POI results are ignored.
     */
    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onGetPoiResult(poiResult);
            }
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (mapListerner != null) {
                mapListerner.onGetSuggestionResult(suggestionResult);
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the tracked options by identity comparison against each stored Overlay, a linear
        // scan over all tracked overlays.
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if(overlayManager != null && mapListerner != null) {
                Set<Map.Entry<OverlayOptions, Overlay>> entries = overlayManager.entrySet();
                for (Map.Entry<OverlayOptions, Overlay> entry : entries) {
                    if (entry.getValue() == marker) {
                        return mapListerner.onMarkerClick(marker, entry.getKey());
                    }
                }
            }
        }
        // Reached when the view is gone, no listener is set, nothing is tracked, or the marker was
        // not added through addOverlay.
        return false;
    }
}
