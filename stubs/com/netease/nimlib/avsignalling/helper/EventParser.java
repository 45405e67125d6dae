// Stand-in for the NetEase signalling SDK's EventParser (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.helper;

import com.netease.nimlib.protocol.pack.property.PropertyMap;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserLeaveEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

/**
 * Stand-in for the NetEase signalling SDK's EventParser: turns a pushed event record into an
 * event. The record's tags are the TAG_* constants below (19 = attached text and 22 = message id
 * are the tags the handlers read themselves).
 */
public class EventParser {

    public static final int TAG_EVENT_TYPE = 1;
    public static final int TAG_CHANNEL_ID = 2;
    public static final int TAG_CREATOR = 3;
    public static final int TAG_CREATE_TIME = 4;
    public static final int TAG_FROM_ACCOUNT = 5;
    public static final int TAG_MEMBER_UID = 6;
    public static final int TAG_ATTACH = 19;
    public static final int TAG_MSG_ID = 22;

    public static SignallingEventType parseEventType(PropertyMap map) {
        return map == null ? SignallingEventType.UN_KNOW : SignallingEventType.typeOfValue(map.getInteger(TAG_EVENT_TYPE));
    }

    /** Null when the record names no channel. */
    public static ChannelCommonEvent parseEvent(PropertyMap map, SignallingEventType type) {
        String channelId = map.getString(TAG_CHANNEL_ID);
        if (channelId == null || type == null || type == SignallingEventType.UN_KNOW) {
            return null;
        }
        ChannelBaseInfo info = new ChannelBaseInfo(channelId, map.getString(TAG_CREATOR), map.getLong(TAG_CREATE_TIME));
        String from = map.getString(TAG_FROM_ACCOUNT);
        String attach = map.getString(TAG_ATTACH);
        switch (type) {
            case JOIN:
                return new UserJoinEvent(info, from, attach, new MemberInfo(from, map.getLong(TAG_MEMBER_UID)));
            case LEAVE:
                return new UserLeaveEvent(info, from, attach);
            case ACCEPT:
            case REJECT:
                return new InviteAckEvent(info, from, type, attach);
            default:
                return new ChannelCommonEvent(info, from, type, attach);
        }
    }
}
