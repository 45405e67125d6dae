// Stand-in for the NetEase signalling SDK's UserLeaveEvent (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.event;

import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;

/**
 * Stand-in for the NetEase signalling SDK's UserLeaveEvent: the member fromAccountId left the channel.
 */
public class UserLeaveEvent extends ChannelCommonEvent {

    public UserLeaveEvent(ChannelBaseInfo channelBaseInfo, String fromAccountId, String customInfo) {
        super(channelBaseInfo, fromAccountId, SignallingEventType.LEAVE, customInfo);
    }
}
