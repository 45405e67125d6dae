/*
 * Wraps a Baidu MapView with device location, geocoding, POI and suggestion searches, overlay
 * bookkeeping, and forwarding of map events to one OnMapListerner. The constructor sets up the map
 * and registers this object for location, map, marker and search callbacks. Every SDK event
 * therefore arrives here and is passed on to mapListerner, in most cases only while the MapView is
 * still reachable through the weak reference. Overlays added through addOverlay are tracked in
 * overlayManager, keyed by the OverlayOptions that built them. This lets callers remove, rebuild
 * or zoom to them, and lets a clicked marker be mapped back to its options. reset drops that
 * bookkeeping and destroys the three search objects.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NbEduMapManager extends BDAbstractLocationListener implements
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapClickListener, BaiduMap.OnMapLongClickListener,
        BaiduMap.OnMapDoubleClickListener, OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener, BaiduMap.OnMarkerClickListener {

    private LocationClient locationClient;
    /**
     * Set by location() and locationCenter(), and read in onReceiveLocation to decide whether the
     * map moves to the new fix. It is a single flag, so the most recent of those two calls
     * decides.
     */
    private boolean locationCenter = false;
    /**
     * The last valid fix; it stays null until the first location with real coordinates arrives and
     * keeps its old value on failed fixes.
     */
    private LatLng myLocation;

    /**
     * Most methods fetch the view through this reference and skip their work once it has been
     * cleared.
     */
    private WeakReference<MapView> mapViewWeak;
    private BaiduMap baiduMap;
    private GeoCoder geoCoder = null;
    private PoiSearch poiSearch = null;
    private SuggestionSearch suggestionSearch = null;

    /**
     * Created lazily by addOverlay and set back to null by removeAllOverlay and reset, so every
     * reader checks for null. Adding options equal to a key already present replaces the stored
     * overlay, so only the newer one stays tracked.
     */
    private Map<OverlayOptions, Overlay> overlayManager;

    private OnMapListerner mapListerner;

    public NbEduMapManager(MapView mapView, Context context) {
        // No initial center is given, so only the zoom level is applied.
        this(mapView, null, context);
    }

    /**
     * @param mapView 地图控件
     * @param mapStatus 初始中心点，为空时不设置
     * @param context 上下文
     */
    public NbEduMapManager(MapView mapView, LatLng mapStatus, Context context) {
        mapViewWeak = new WeakReference<MapView>(mapView);
        // This only creates and configures the location client; nothing is located until
        // location() or locationCenter() starts it.
        initLocation(context);

        mapView.showZoomControls(false);// 不显示缩放控件

        baiduMap = mapView.getMap();
        // Zoom 15 is applied either way; with a null target the map keeps its default center.
        if (mapStatus == null) {
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build());
            baiduMap.setMapStatus(mapUpdate);
        } else {
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(mapStatus).build());
            baiduMap.setMapStatus(mapUpdate);
        }
        baiduMap.setMyLocationEnabled(true);// 开启定位图层
        // NORMAL mode keeps the map still when the location layer updates; direction is enabled
        // and a null icon leaves the default marker.
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(configuration);

        // Registering this object routes every map, marker and status event through the forwarding
        // methods below.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapLongClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapDoubleClickListener(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);

        // Each search object sends its results back to this class, which passes them to
        // mapListerner.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
    }

    /**
     * 重置资源
     */
    public void reset() {
        // Only the bookkeeping is dropped here; overlays already drawn stay on the map, and the
        // location client is left as it is.
        if (overlayManager != null) {
            overlayManager.clear();
            overlayManager = null;
        }
        geoCoder.destroy();
        poiSearch.destroy();
        suggestionSearch.destroy();
    }

    public void SetMapListerner(OnMapListerner Listerner) {
        mapListerner = Listerner;
    }

    /**
     * 初始化百度定位
     */
    private void initLocation(Context context) {
        // 初始化定位
        locationClient = new LocationClient(context.getApplicationContext());
        // 设置定位的相关配置
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setTimeOut(3000);// 设置定位超时时间为3000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        // Fixes arrive in onReceiveLocation, which stops the client on every fix, so each start
        // yields one round of location.
        locationClient.registerLocationListener(this);
    }

    /**
     * 将地图定位到当前地址
     */
    public void setMapCenterToMyLocation() {
        // With no fix yet, this starts location in centering mode; the map moves later, when the
        // fix arrives, not during this call.
        if (this.myLocation == null) {    //当前坐标为空，则主动进行一次定位
            locationCenter();
            return;
        }
        setMapCenter(myLocation);
    }

    /**
     * 将地图定位到指定地址
     */
    public void setMapCenter(LatLng latLng) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).build());
            mapView.getMap().animateMapStatus(mapUpdate);
        }
    }

    /**
     * 将地图定位到指定地址并设置缩放级别
     */
    public void setMapCenter(LatLng latLng, float level) {
        // Same as the one-argument version, but it also sets the zoom, for example level 15 for
        // the constructor's default scale.
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            MapStatusUpdate mapUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(level).build());
            mapView.getMap().animateMapStatus(mapUpdate);
        }
    }

    /**
     * 定位并不设置定位点为中心点
     */
    public void location() {
        locationClient.start();
        locationCenter = false;
    }

    /**
     * 定位并设置定位点为中心点
     */
    public void locationCenter() {
        locationClient.start();
        locationCenter = true;
    }

    /**
     * 向地图添加一个覆盖物
     *
     * @param ooMarker
     * @return 覆盖物
     */
    public Overlay addOverlay(OverlayOptions ooMarker) {
        // Returns null and records nothing when the view has been cleared.
        Overlay overlay = null;
        MapView mapView = mapViewWeak.get();
        if (mapView != null) {
            if (overlayManager == null) overlayManager = new HashMap<OverlayOptions, Overlay>();
            overlay = mapView.getMap().addOverlay(ooMarker);
            overlayManager.put(ooMarker, overlay);
        }
        return overlay;
    }

    /**
     * 向地图添加覆盖物
     *
     * @param list
     */
    public void addOverlay(List<OverlayOptions> list) {
        // A null or empty list does nothing.
        if (list == null || list.isEmpty()) return;

        for (OverlayOptions item : list) {
            addOverlay(item);
        }
    }

    /**
     * 从地图删除覆盖物
     *
     * @param list
     */
    public void removeOverlay(List<OverlayOptions> list) {
        if (list == null || list.isEmpty()) return;

        for (OverlayOptions item : list) {
            removeOverlay(item);
        }
    }

    /**
     * 从地图删除对应的覆盖物
     *
     * @param overlayOption 覆盖物的配置信息
     */
    public void removeOverlay(OverlayOptions overlayOption) {
        if (overlayOption == null) return;

        MapView mapView = mapViewWeak.get();
        if (mapView == null) return;

        // Options that are not tracked are ignored. Tracked ones are removed both from the map and
        // from the bookkeeping.
        if (overlayManager != null && overlayManager.containsKey(overlayOption)) {
            Overlay overlay = overlayManager.get(overlayOption);
            overlay.remove();
            overlayManager.remove(overlayOption);
        }
    }

    /**
     * @param view
     * @param params
     */
    public void addView(View view, MapViewLayoutParams params) {
        MapView mapView = mapViewWeak.get();
        // A view passed while the MapView is gone is simply not added.
        if (mapView != null) mapView.addView(view, params);
    }

    public void removeView(View view) {
        if (view == null) return;

        MapView mapView = mapViewWeak.get();
        if (mapView != null) mapView.removeView(view);
    }

    /**
     * 刷新覆盖物
     */
    public void updateOverlay() {
        // The keys are copied before removeAllOverlay, because that method clears and nulls
        // overlayManager. With three tracked options, all three overlays are removed, then
        // re-added as new Overlay objects in a fresh map.
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null || options.isEmpty()) return;

        removeAllOverlay();
        addOverlay(options);
    }

    /**
     * 获取地图中覆盖物的配置信息，用于重新添加覆盖物
     *
     * @return 把所有覆盖物的信息都返回
     */
    public List<OverlayOptions> getOverlayOptions() {
        // Returns null rather than an empty list when nothing was ever added or after
        // removeAllOverlay. It returns an empty list when overlays were removed one by one.
        if (overlayManager == null) return null;

        List<OverlayOptions> list = new ArrayList<OverlayOptions>();
        // The order follows HashMap iteration, not the order in which the overlays were added.
        for (OverlayOptions options : overlayManager.keySet()) {
            list.add(options);
        }
        return list;
    }

    /**
     * 清除地图中的所有覆盖物
     */
    public void removeAllOverlay() {
        MapView mapView = mapViewWeak.get();
        if (mapView == null) return;

        // Every tracked overlay is taken off the map before the bookkeeping is discarded.
        if (overlayManager != null) {
            for (Overlay overlay : overlayManager.values()) {
                overlay.remove();
            }
            overlayManager.clear();
            overlayManager = null;
        }
    }

    /**
     * 放大/缩小地图到重叠的地图
     */
    public void zoomToSpan() {
        MapView mapView = mapViewWeak.get();
        if (mapView == null) return;

        // Only Marker overlays count toward the bounds; with, for example, one polyline and two
        // markers, the view fits the two marker positions. With no markers the map is left
        // unchanged.
        if (overlayManager ==null || overlayManager.size()<=0) return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPoint = false;
        for (Overlay overlay : overlayManager.values()) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                hasPoint = true;
            }
        }
        if (hasPoint) mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    public LatLng getCenterScreenLL() {
        // This reads through baiduMap, which is held directly, so it still answers after the weak
        // view reference has been cleared.
        return baiduMap.getMapStatus().target;
    }

    /**
     * 地址搜索经纬度
     *
     * @param addr
     */
    public void GeoCoderSearchAddr(String addr, String city) {
        // Empty input reports null at once. A geocode call that returns false also reports null.
        // Otherwise the answer arrives later through onGetGeoCodeResult.
        if (TextUtils.isEmpty(addr) || TextUtils.isEmpty(city)) {
            if (mapListerner != null) mapListerner.onGetGeoCodeResult(null);
            return;
        }
        if (!geoCoder.geocode(new GeoCodeOption().city(city).address(addr))) {
            if (mapListerner != null) mapListerner.onGetGeoCodeResult(null);
        }
    }

    /**
     * 地址搜索经纬度, 城市和地址都是同样的-街道名称
     *
     * @param city
     */
    public void GeoCoderSearchCity(String city) {
        if (TextUtils.isEmpty(city)) {
            if (mapListerner != null) mapListerner.onGetGeoCodeResult(null);
            return;
        }
        // The city string is used as both city and address.
        if (!geoCoder.geocode(new GeoCodeOption().city(city).address(city))) {
            if (mapListerner != null) mapListerner.onGetGeoCodeResult(null);
        }
    }

    /**
     * 位置反查
     *
     * @param location
     */
    public void ReverseGeoCoderSearch(LatLng location) {
        // A null result is reported only when the request is refused; a successful reply comes
        // through onGetReverseGeoCodeResult.
        if (!geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location))) {
            if (mapListerner != null) mapListerner.onGetReverseGeoCodeResult(null);
        }
    }

    /**
     * poi搜索（位置）
     *
     * @param city
     * @param keyword
     */
    public void searchInCity(String city, String keyword) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(keyword)) {
            if (mapListerner != null) mapListerner.onGetPoiResult(null);
            return;
        }
        // As with geocoding, null is reported for empty input or a refused request, and real
        // results arrive through onGetPoiResult.
        if (!poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword))) {
            if (mapListerner != null) mapListerner.onGetPoiResult(null);
        }
    }

    /**
     * poi搜索（Uid）
     *
     * @param uid
     */
    public void searchPoiDetail(String uid) {
        if (TextUtils.isEmpty(uid)) {
            if (mapListerner != null) mapListerner.onGetPoiDetailResult(null);
            return;
        }
        PoiDetailSearchOption option = new PoiDetailSearchOption();
        option.poiUid(uid);
        // A refused detail request reports null; otherwise the answer comes back through
        // onGetPoiDetailResult.
        if (!poiSearch.searchPoiDetail(option)) {
            if (mapListerner != null) mapListerner.onGetPoiDetailResult(null);
        }
    }

    /**
     * 城市内搜索(模糊)
     *
     * @param city
     * @param keyword
     */
    public void requestSuggestion(String city, String keyword) {
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(keyword)) {
            if (mapListerner != null) mapListerner.onGetSuggestionResult(null);
            return;
        }
        // Same pattern: null on empty input or refusal, else the answer comes through
        // onGetSuggestionResult.
        if (!suggestionSearch.requestSuggestion((new SuggestionSearchOption()).city(city).keyword(keyword))) {
            if (mapListerner != null) mapListerner.onGetSuggestionResult(null);
        }
    }

    /**
     * 百度定位监听
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The client is stopped first, so each start() call yields one fix.
        locationClient.stop();
        MapView mapView = mapViewWeak.get();
        LatLng location = null;
        // A coordinate equal to Double.MIN_VALUE is treated as no fix: myLocation keeps its old
        // value and the listener receives a null location along with the raw bdLocation.
        if ((bdLocation.getLatitude() != Double.MIN_VALUE)
                && (bdLocation.getLongitude() != Double.MIN_VALUE)) {
            location = new LatLng(bdLocation.getLatitude(),
                    bdLocation.getLongitude());
            myLocation = location;// 我的位置
            // 定位后默认不移动到定位点
            if (mapView != null && locationCenter) setMapCenter(location);
        }
        // The listener is told even when the fix failed, and it is called even if the view is
        // gone.
        if (mapListerner != null)
            mapListerner.onReceiveLocation(location, bdLocation);
    }

    /***
     * 地图
     ***/
    // 地图加载完成事件
    @Override
    public void onMapLoaded() {
        // This and the forwarding methods below drop the event when the view is gone or no
        // listener is set.
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onMapLoaded();
        }
    }

    // 长按地图事件
    @Override
    public void onMapLongClick(LatLng latLng) {
        // The click forwarders do not check the view reference, only the listener.
        if (mapListerner != null) mapListerner.onMapLongClick(latLng);
    }

    // 单击地图事件
    @Override
    public void onMapClick(LatLng latLng) {
        if (mapListerner != null) mapListerner.onMapClick(latLng);
    }

    // 双击地图事件
    @Override
    public void onMapDoubleClick(LatLng latLng) {
        if (mapListerner != null) mapListerner.onMapDoubleClick(latLng);
    }

    /****
     * geoCoder
     *****/
    //地址获取经纬度
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onGetGeoCodeResult(geoCodeResult);
        }
    }

    //坐标获取地址信息
    @Override
    public void onGetReverseGeoCodeResult(
            ReverseGeoCodeResult reverseGeoCodeResult) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onGetReverseGeoCodeResult(reverseGeoCodeResult);
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onMapStatusChange(mapStatus);
        }
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onMapStatusChangeFinish(mapStatus);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onMapStatusChangeStart(mapStatus);
        }
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

    }

    /*****
     * poi
     ******/

    @Override
    public void onGetPoiDetailResult(PoiDetailResult detail) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onGetPoiDetailResult(detail);
        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult indoor) {

    }

    @Override
    public void onGetPoiResult(PoiResult poi) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onGetPoiResult(poi);
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult poi) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && mapListerner != null) {
            mapListerner.onGetSuggestionResult(poi);
        }
    }

    /******
     * overlay
     ****/
    //marker
    @Override
    public boolean onMarkerClick(Marker marker) {
        MapView mapView = mapViewWeak.get();
        if (mapView != null && overlayManager != null && mapListerner != null) {
            // The stored overlays are scanned by identity to find the options that created the
            // clicked marker. A marker not added through addOverlay returns false, leaving the
            // click unconsumed.
            Iterator entries = overlayManager.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<OverlayOptions, Overlay> entry = (Map.Entry<OverlayOptions, Overlay>) entries.next();
                Overlay value = entry.getValue();
                if (value == marker) {
                    return mapListerner.onMarkerClick(marker, entry.getKey());
                }
            }
        }
        return false;
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {

        // Returning false leaves POI clicks unconsumed.
        return false;
    }

    /**
     * 监听事件
     */
    public interface OnMapListerner {
        /**
         * The search methods also call this listener directly with null when input is empty or a
         * request is refused, so implementations must accept null results.
         */
        void onReceiveLocation(LatLng location, BDLocation bdLocation);

        void onMapLongClick(LatLng latLng);

        void onMapClick(LatLng latLng);

        void onMapDoubleClick(LatLng latLng);

        void onMapLoaded();

        void onGetGeoCodeResult(GeoCodeResult geoCodeResult);//地址获取经纬度

        void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult);//经纬度获取地址

        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);

        void onGetPoiResult(PoiResult result);

        void onGetPoiDetailResult(PoiDetailResult result);

        void onGetSuggestionResult(SuggestionResult result);

        /**
         * The returned value is handed straight back to the SDK as the result of onMarkerClick.
         */
        boolean onMarkerClick(Marker marker, OverlayOptions options);
    }
}
