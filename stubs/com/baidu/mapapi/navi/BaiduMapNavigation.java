// Stand-in for the Baidu map SDK's BaiduMapNavigation (the SDK is not available; see the class comment).
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the route to the Baidu Maps app
 * through its baidumap:// direction intent; throws BaiduMapAppNotSupportNaviException when no
 * app answers that intent.
 */
public class BaiduMapNavigation {

    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        if (option == null || option.startPoint == null || option.endPoint == null) {
            return false;
        }
        String uri = "baidumap://map/direction?origin=" + point(option.startPoint.latitude, option.startPoint.longitude, option.startName)
                + "&destination=" + point(option.endPoint.latitude, option.endPoint.longitude, option.endName)
                + "&coord_type=bd09ll&mode=driving";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Maps app is not installed");
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static String point(double lat, double lng, String name) {
        return Uri.encode("latlng:" + lat + "," + lng + (name == null ? "" : "|name:" + name));
    }
}
