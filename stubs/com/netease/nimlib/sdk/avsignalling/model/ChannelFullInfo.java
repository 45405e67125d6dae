// Stand-in for the NetEase signalling SDK's ChannelFullInfo (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stand-in for the NetEase signalling SDK's ChannelFullInfo: a channel and its members.
 */
public class ChannelFullInfo implements Serializable {

    private final ChannelBaseInfo channelBaseInfo;
    private final ArrayList<MemberInfo> members;

    public ChannelFullInfo(ChannelBaseInfo channelBaseInfo, ArrayList<MemberInfo> members) {
        this.channelBaseInfo = channelBaseInfo;
        this.members = members == null ? new ArrayList<MemberInfo>() : members;
    }

    public ChannelBaseInfo getChannelBaseInfo() {
        return channelBaseInfo;
    }

    public String getChannelId() {
        return channelBaseInfo == null ? null : channelBaseInfo.getChannelId();
    }

    public ArrayList<MemberInfo> getMembers() {
        return members;
    }
}
