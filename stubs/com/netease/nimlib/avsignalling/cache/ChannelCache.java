// Stand-in for the NetEase signalling SDK's ChannelCache (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.cache;

import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserLeaveEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the NetEase signalling SDK's ChannelCache: the channels this account is in, with
 * their members, by channel id.
 */
public class ChannelCache {

    private static final ChannelCache INSTANCE = new ChannelCache();

    public static ChannelCache getInstance() {
        return INSTANCE;
    }

    private final Map<String, ChannelFullInfo> channels = new HashMap<>();

    public synchronized ChannelFullInfo getChannel(String channelId) {
        return channels.get(channelId);
    }

    /** The flag tells a channel joined (false) from one found by a sync (true); both are kept alike. */
    public synchronized void addChannel(ChannelFullInfo info, boolean fromSync) {
        if (info != null && info.getChannelId() != null) {
            channels.put(info.getChannelId(), info);
        }
    }

    public synchronized void updateChannel(ChannelFullInfo info) {
        addChannel(info, false);
    }

    public synchronized void removeChannel(String channelId) {
        channels.remove(channelId);
    }

    public synchronized void syncChannels(List<SyncChannelListEvent> events) {
        for (SyncChannelListEvent event : events) {
            addChannel(event.getChannelFullInfo(), true);
        }
    }

    public synchronized void onUserJoin(UserJoinEvent event) {
        ChannelFullInfo info = channels.get(event.getChannelBaseInfo().getChannelId());
        if (info != null && event.getMemberInfo() != null) {
            removeMember(info.getMembers(), event.getMemberInfo().getAccountId());
            info.getMembers().add(event.getMemberInfo());
        }
    }

    public synchronized void onUserLeave(UserLeaveEvent event) {
        ChannelFullInfo info = channels.get(event.getChannelBaseInfo().getChannelId());
        if (info != null) {
            removeMember(info.getMembers(), event.getFromAccountId());
        }
    }

    private static void removeMember(ArrayList<MemberInfo> members, String accountId) {
        Iterator<MemberInfo> it = members.iterator();
        while (it.hasNext()) {
            String id = it.next().getAccountId();
            if (id != null && id.equals(accountId)) {
                it.remove();
            }
        }
    }
}
