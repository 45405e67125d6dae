// Stand-in for the NetEase IM SDK's RetryPolicy (the SDK is not available; see the class comment).
package com.netease.nimlib.core.policy;

/**
 * Stand-in for the NetEase IM SDK's RetryPolicy: how often a request is resent.
 */
public class RetryPolicy {

    public static final RetryPolicy DEFAULT = new RetryPolicy(3);

    public final int retries;

    public RetryPolicy(int retries) {
        this.retries = retries;
    }
}
