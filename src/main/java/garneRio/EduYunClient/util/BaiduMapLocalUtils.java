/*
 * Wraps Baidu's LocationClient for one-shot location fixes and PoiSearch for keyword searches in a
 * city. startLocation queues a listener on the main thread, creates and configures the client
 * once, and starts it if idle; the next onReceiveLocation stops the client, gives the same
 * location to every queued listener and empties the queue. Search results are copied into the
 * app's own PoiInfo beans before being passed on. Callers get the instance through
 * EduYunClientApp.getBaiduMapLocalUtils.
 */
package garneRio.EduYunClient.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.bean.PoiInfo;
import garneRio.EduYunClient.support.util.PermissionUtils;

public class BaiduMapLocalUtils extends BDAbstractLocationListener {
    private LocationClient mLocatinClient;
    /**
     * Filled by startLocation and emptied by onReceiveLocation, so each listener is called at most
     * once per fix.
     */
    private List<onBaiduMapLocalLocationListener> baiduMapLocalLocationListeners = new ArrayList<>();
    private Context mApp;
    public BaiduMapLocalUtils(Context context){
        mApp = context.getApplicationContext();
    }

    public static BaiduMapLocalUtils getInstance(Context context){
        EduYunClientApp app = (EduYunClientApp) context.getApplicationContext();
        return app.getBaiduMapLocalUtils();
    }

    /**
     * 开始进行定位，注意baiduMapLocalLocationListeners对象在使用完毕后要清空，防止内存泄露
     * @param listener
     */
    public void startLocation(final onBaiduMapLocalLocationListener listener){
        // A null listener is ignored, and no location is requested.
        if(listener == null)
            return;
        // Posting to the main looper puts the permission check, queue add and client creation on
        // the main thread; the listener is therefore never called before this method returns.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    // Without fine location permission on M and later, the listener gets a new,
                    // unfilled BDLocation at once and the client is not started; callers must tell
                    // this case from the location's contents.
                    if(!PermissionUtils.checkPermission(mApp,Manifest.permission.ACCESS_FINE_LOCATION)){
                        //无权限
                        BDLocation location = new BDLocation();
                        listener.onBaiduMapLocalLocation(location);
                        return;
                    }
                }
                // Several calls made while a fix is pending share one request and one result;
                // start is skipped when the client is already running.
                baiduMapLocalLocationListeners.add(listener);
                initLocationCLient();
                if(!mLocatinClient.isStarted())
                    mLocatinClient.start();
            }
        });
    }

    public boolean isLocating(){
        // False before the first startLocation has created the client.
        return mLocatinClient != null? mLocatinClient.isStarted():false;
    }

    private void initLocationCLient(){
        // Created on first use only, so these options apply to every later request.
        if(mLocatinClient == null) {
            mLocatinClient = new LocationClient(mApp);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("");//设置坐标类型
            // Timeout in milliseconds.
            option.setTimeOut(3000);
            option.setIsNeedAddress(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //可选，设置是否需要设备方向结果
            option.setNeedDeviceDirect(true);
            mLocatinClient.setLocOption(option);
            // This object receives the results, through onReceiveLocation.
            mLocatinClient.registerLocationListener(this);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stopping makes each request one-shot; the next startLocation starts the client again.
        mLocatinClient.stop();
        for(onBaiduMapLocalLocationListener listener:baiduMapLocalLocationListeners){
            listener.onBaiduMapLocalLocation(bdLocation);
        }
        baiduMapLocalLocationListeners.clear();
    }

    /**
     * 百度搜索简单对象
     * 暂时只定义了查询城市中的接口
     */
    public void searchInCity(String key, String city, final onBaiduMapLocalSearchCityListener listener){
        if(listener==null)
            return;
        // A new PoiSearch is created on each call, and only onGetPoiResult is handled.
        PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new MGetPoiSearchResultListener(){
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result or null POI list gives the listener null; a list of only null
                // entries gives an empty list instead.
                if(poiResult==null||poiResult.getAllPoi()==null){
                    listener.onBaiduMapLocalSearchCity(null);
                }else{
                    List<PoiInfo> poiInfos = new ArrayList<>();
                    for(com.baidu.mapapi.search.core.PoiInfo baiduPoiInfo:poiResult.getAllPoi()){
                        if(baiduPoiInfo==null)
                            continue;
                        PoiInfo poiInfo = new PoiInfo();
                        poiInfo.city = baiduPoiInfo.city;
                        poiInfo.address = baiduPoiInfo.address;
                        poiInfo.name = baiduPoiInfo.name;
                        // Latitude and longitude keep the bean's defaults when Baidu returns no
                        // location.
                        if(baiduPoiInfo.location!=null) {
                            poiInfo.latitude = baiduPoiInfo.location.latitude;
                            poiInfo.longitude = baiduPoiInfo.location.longitude;
                        }
                        poiInfos.add(poiInfo);
                    }
                    listener.onBaiduMapLocalSearchCity(poiInfos);
                }
            }
        });
        poiSearch.searchInCity(new PoiCitySearchOption().city(city)
            .keyword(key));
    }

    /**
     * Empty adapter, so the anonymous listener above overrides only onGetPoiResult; detail and
     * indoor results are dropped.
     */
    private static class MGetPoiSearchResultListener implements OnGetPoiSearchResultListener{

        @Override
        public void onGetPoiResult(PoiResult poiResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    }


    /**
     * 本地定位回调
     */
    public interface onBaiduMapLocalLocationListener {
        void onBaiduMapLocalLocation(BDLocation location);
    }

    /**
     * 百度地图查询回调
     */
    public interface onBaiduMapLocalSearchCityListener {
        void onBaiduMapLocalSearchCity(List<PoiInfo> poiInfos);
    }
}
