// Stand-in for the NetEase signalling SDK's SignallingNotifier (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.notify;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NetEase signalling SDK's SignallingNotifier: passes channel events, invite
 * answers and channel syncs to the observers registered for them.
 */
public class SignallingNotifier {

    private static final List<Observer<ChannelCommonEvent>> eventObservers = new ArrayList<>();
    private static final List<Observer<InviteAckEvent>> inviteAckObservers = new ArrayList<>();
    private static final List<Observer<ArrayList<SyncChannelListEvent>>> syncObservers = new ArrayList<>();

    public static synchronized void observeEvents(Observer<ChannelCommonEvent> observer, boolean register) {
        register(eventObservers, observer, register);
    }

    public static synchronized void observeInviteAck(Observer<InviteAckEvent> observer, boolean register) {
        register(inviteAckObservers, observer, register);
    }

    public static synchronized void observeSyncChannels(Observer<ArrayList<SyncChannelListEvent>> observer, boolean register) {
        register(syncObservers, observer, register);
    }

    public static void notifyEvent(ChannelCommonEvent event) {
        for (Observer<ChannelCommonEvent> observer : snapshot(eventObservers)) {
            observer.onEvent(event);
        }
    }

    /** Each event of the batch, in order. */
    public static void notifyEvents(List<ChannelCommonEvent> events) {
        for (ChannelCommonEvent event : events) {
            notifyEvent(event);
        }
    }

    public static void notifyInviteAck(InviteAckEvent event) {
        for (Observer<InviteAckEvent> observer : snapshot(inviteAckObservers)) {
            observer.onEvent(event);
        }
    }

    public static void notifySyncChannels(ArrayList<SyncChannelListEvent> events) {
        for (Observer<ArrayList<SyncChannelListEvent>> observer : snapshot(syncObservers)) {
            observer.onEvent(events);
        }
    }

    private static <T> void register(List<T> list, T observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    private static synchronized <T> List<T> snapshot(List<T> list) {
        return new ArrayList<>(list);
    }
}
