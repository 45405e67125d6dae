/*
 * Turns a pushed invite reply into an InviteAckEvent and hands it to the notifier. Failed
 * responses are ignored. Unknown types and events of any other kind are logged with the raw
 * attachment under key 19 and dropped.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.avsignalling.helper.EventParser;
import com.netease.nimlib.avsignalling.notify.SignallingNotifier;
import com.netease.nimlib.avsignalling.response.InviteAckResponse;
import com.netease.nimlib.core.handler.ResponseHandler;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.protocol.pack.property.PropertyMap;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;

/**
 * Long连接接收通知：邀请的回复
 */
public class InviteAckHandler extends ResponseHandler
{

    private static final String TAG = "b";

    @Override
    public final void onResponse(Response response)
    {

        // A failed response produces neither a log entry nor a callback.
        if (!response.isSuccess())
        {
            return;
        }

        PropertyMap eventCIMMsg = ((InviteAckResponse) response).getProperty();

        SignallingEventType type = EventParser.parseEventType(eventCIMMsg);
        if (type == SignallingEventType.UN_KNOW)
        {
            NimLog.error(TAG, "event type is nu know , attach = " + eventCIMMsg.getString(19));
            return;
        }

        ChannelCommonEvent commonEvent = EventParser.parseEvent(eventCIMMsg, type);

        // A null from parseEvent also fails instanceof, so it reaches the error log instead of
        // causing a cast failure.
        if (commonEvent instanceof InviteAckEvent)
        {
            SignallingNotifier.notifyInviteAck((InviteAckEvent) commonEvent);
        } else
        {
            NimLog.error(TAG, "event type is not invite ack event  , attach = " + eventCIMMsg.getString(19));
        }
    }
}
