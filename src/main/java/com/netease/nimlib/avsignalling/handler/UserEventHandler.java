/*
 * Handles a pushed notice that a user joined or left a channel. It parses the event, updates the
 * channel cache's member state for JOIN or LEAVE, then hands the event to the notifier. Failed
 * responses end silently, and unknown types or unparsable events are logged and dropped.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.avsignalling.cache.ChannelCache;
import com.netease.nimlib.avsignalling.helper.EventParser;
import com.netease.nimlib.avsignalling.notify.SignallingNotifier;
import com.netease.nimlib.avsignalling.response.UserEventResponse;
import com.netease.nimlib.core.handler.ResponseHandler;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.protocol.pack.property.PropertyMap;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserJoinEvent;
import com.netease.nimlib.sdk.avsignalling.event.UserLeaveEvent;

/**
 * Long连接接收通知：人进出
 */
public class UserEventHandler extends ResponseHandler
{

    private static final String TAG = "d";

    @Override
    public final void onResponse(Response response)
    {

        if (!response.isSuccess())
        {
            //服务器返回错误码
            return;
        }
        PropertyMap resIMMsg = ((UserEventResponse) response).getProperty();
        SignallingEventType type = EventParser.parseEventType(resIMMsg);
        if (type == SignallingEventType.UN_KNOW)
        {
            NimLog.error(TAG, "event type is nu know , attach = " + resIMMsg.getString(19));
            return;
        }

        ChannelCommonEvent commonEvent = EventParser.parseEvent(resIMMsg, type);
        if (commonEvent == null)
        {
            NimLog.error(TAG, "event = null  , eventType = " + type);
            return;
        }

        // The casts rely on parseEvent returning the event class that matches the parsed type.
        // Other known types skip the cache and are only notified.
        if (type == SignallingEventType.JOIN)
        {
            ChannelCache.getInstance().onUserJoin((UserJoinEvent) commonEvent);
        } else if (type == SignallingEventType.LEAVE)
        {
            ChannelCache.getInstance().onUserLeave((UserLeaveEvent) commonEvent);
        }
        // The cache call comes first, so it has already run by the time listeners are notified.
        SignallingNotifier.notifyEvent(commonEvent);
    }

}
