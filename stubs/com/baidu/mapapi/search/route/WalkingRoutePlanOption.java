// Stand-in for the Baidu map SDK's WalkingRoutePlanOption (the SDK is not available; see the class comment).
package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's WalkingRoutePlanOption: the ends of a walking route search.
 */
public class WalkingRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public WalkingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
