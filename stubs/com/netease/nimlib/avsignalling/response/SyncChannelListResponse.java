// Stand-in for the NetEase signalling SDK's SyncChannelListResponse (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;

import java.util.ArrayList;

/**
 * Stand-in for the NetEase signalling SDK's SyncChannelListResponse: the channels this account is
 * in, pushed at login.
 */
public class SyncChannelListResponse extends Response {

    private final ArrayList<SyncChannelListEvent> events;

    public SyncChannelListResponse(int commandId, int resultCode, ArrayList<SyncChannelListEvent> events) {
        super(commandId, resultCode, null);
        this.events = events;
    }

    public ArrayList<SyncChannelListEvent> getEvents() {
        return events;
    }
}
