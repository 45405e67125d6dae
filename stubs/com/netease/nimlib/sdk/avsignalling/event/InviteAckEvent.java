// Stand-in for the NetEase signalling SDK's InviteAckEvent (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

/**
 * Stand-in for the NetEase signalling SDK's InviteAckEvent: the invitee accepted or rejected.
 */
public class InviteAckEvent extends ChannelCommonEvent {

    public InviteAckEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, SignallingEventType ackType, String customInfo) {
        super(channelBaseInfo, fromAccountId, ackType, customInfo);
    }
}
