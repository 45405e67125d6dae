// Stand-in for the Baidu map SDK's RoutePlanSearch (a map service) (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's RoutePlanSearch (a map service). The code sets no result
 * listener on it, so there is nobody to answer: a search is accepted only when both ends are
 * given, and nothing more happens.
 */
public class RoutePlanSearch {

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        return option != null && option.from != null && option.to != null;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        return option != null && option.from != null && option.to != null;
    }
}
