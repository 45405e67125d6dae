// Stand-in for the Baidu location SDK's BDAbstractLocationListener (the SDK is not available; see the class comment).
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives LocationClient reports.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
