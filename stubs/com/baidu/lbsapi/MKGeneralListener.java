// Stand-in for the Baidu panorama SDK's MKGeneralListener (the SDK is not available; see the class comment).
package com.baidu.lbsapi;

/**
 * Stand-in for the Baidu panorama SDK's MKGeneralListener: told the result of the key check
 * (0 = passed).
 */
public interface MKGeneralListener {

    void onGetPermissionState(int error);
}
