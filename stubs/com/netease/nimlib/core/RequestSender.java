// Stand-in for the NetEase IM SDK's RequestSender (the SDK is not available; see the class comment).
package com.netease.nimlib.core;

import com.netease.nimlib.core.policy.RetryPolicy;
import com.netease.nimlib.core.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NetEase IM SDK's RequestSender: there is no IM server link, so requests are
 * kept in the order sent, for a test to read.
 */
public class RequestSender {

    private static final RequestSender INSTANCE = new RequestSender();

    public static RequestSender getInstance() {
        return INSTANCE;
    }

    private final List<Request> sent = new ArrayList<>();

    /**
     * Records only; the SDK's sender transmits the request.
     */
    public synchronized void send(Request request, RetryPolicy policy) {
        sent.add(request);
    }

    public synchronized List<Request> getSentRequests() {
        return new ArrayList<>(sent);
    }
}
