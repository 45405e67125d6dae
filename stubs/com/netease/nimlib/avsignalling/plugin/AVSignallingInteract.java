// Stand-in for the NetEase signalling SDK's AVSignallingInteract (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.plugin;

import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;

import java.util.List;

/**
 * Stand-in for the NetEase signalling SDK's AVSignallingInteract: the hook through which the AV
 * plugin hears of channel events before the app does. No AV plugin is present, so nothing listens.
 */
public class AVSignallingInteract {

    public static void onChannelEvents(List<ChannelCommonEvent> events) {
    }

    public static void onSyncChannels(List<SyncChannelListEvent> events) {
    }
}
