// Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException (the SDK is not available; see the class comment).
package com.baidu.mapapi.navi;

/**
 * Stand-in for the Baidu map SDK's BaiduMapAppNotSupportNaviException: the Baidu Maps app that
 * would navigate is missing.
 */
public class BaiduMapAppNotSupportNaviException extends RuntimeException {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
