// Stand-in for the NetEase signalling SDK's UserJoinEvent (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

/**
 * Stand-in for the NetEase signalling SDK's UserJoinEvent: a member joined the channel.
 */
public class UserJoinEvent extends ChannelCommonEvent {

    private final MemberInfo memberInfo;

    public UserJoinEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, String customInfo, MemberInfo memberInfo) {
        super(channelBaseInfo, fromAccountId, SignallingEventType.JOIN, customInfo);
        this.memberInfo = memberInfo;
    }

    public MemberInfo getMemberInfo() {
        return memberInfo;
    }
}
