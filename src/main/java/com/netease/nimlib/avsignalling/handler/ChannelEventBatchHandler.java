/*
 * Handles a pushed batch of channel events. Each entry is parsed into an event, and entries with a
 * positive id under key 22 are acknowledged back to the server in one request. The parsed events
 * are then sorted by channel creation time and passed to the plugin layer before the notifier.
 * Failed or empty responses end quietly, and entries that cannot be parsed are logged and dropped
 * without being acknowledged.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.avsignalling.helper.EventParser;
import com.netease.nimlib.avsignalling.notify.SignallingNotifier;
import com.netease.nimlib.avsignalling.plugin.AVSignallingInteract;
import com.netease.nimlib.avsignalling.response.ChannelEventListResponse;
import com.netease.nimlib.core.RequestSender;
import com.netease.nimlib.core.handler.ResponseHandler;
import com.netease.nimlib.core.policy.RetryPolicy;
import com.netease.nimlib.core.request.common.IdListRequest;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.protocol.pack.property.PropertyMap;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 长连接接收通知：channel相关通知
 */
public class ChannelEventBatchHandler extends ResponseHandler {

    private static final String TAG = "e";

    @Override
    public final void onResponse(Response response) {
        if (!response.isSuccess()) {
            //服务器返回错误码
            return;
        }

        ArrayList<PropertyMap> eventList = ((ChannelEventListResponse) response).getProperties();

        if ((eventList == null) || eventList.isEmpty()) {
            return;
        }

        ArrayList<Long> chatIds = new ArrayList<>();

        ArrayList<ChannelCommonEvent> commonEvents = new ArrayList<>();

        // Unknown-type and null-event entries skip the id collection below, so only parsed events
        // are acknowledged.
        for (PropertyMap eventCIMMsg : eventList) {
            SignallingEventType type = EventParser.parseEventType(eventCIMMsg);
            if (type == SignallingEventType.UN_KNOW) {
                NimLog.error(TAG, "event type is nu know , attach = " + eventCIMMsg.getString(19));
                continue;
            }

            ChannelCommonEvent commonEvent = EventParser.parseEvent(eventCIMMsg, type);
            if (commonEvent == null) {
                NimLog.error(TAG, "event = null  , eventType = " + type);
                continue;
            }

            commonEvents.add(commonEvent);

            long chatId = eventCIMMsg.getLong(22);

            // Non-positive ids are left out, so ids 5, 0 and 8 yield the list [5, 8].
            if (chatId > 0) {
                chatIds.add(chatId);
            }
        }

        // 将收到的 id 列表发回服务器
        if (chatIds.size() > 0) {
            // One request carries every collected id and is sent with RetryPolicy.DEFAULT.
            IdListRequest delayRequest = new IdListRequest();
            delayRequest.setServiceId((byte) 0x0f);
            delayRequest.setCommandId((byte) 0x0b);
            delayRequest.setIds(chatIds);
            RequestSender.getInstance().send(delayRequest, RetryPolicy.DEFAULT);
        }

        //排序
        if (commonEvents.size() > 0) {
            // Collections.sort is stable and ascending, so create times 300, 100, 200 arrive as
            // 100, 200, 300, and equal times keep their arrival order.
            Collections.sort(commonEvents, new Comparator<ChannelCommonEvent>() {
                @Override
                public int compare(ChannelCommonEvent lhs, ChannelCommonEvent rhs) {
                    return Long.compare(lhs.getChannelBaseInfo().getCreateTimestamp(),
                            rhs.getChannelBaseInfo().getCreateTimestamp());
                }
            });
            // The plugin layer receives the sorted list before listeners are notified.
            AVSignallingInteract.onChannelEvents(commonEvents);
            SignallingNotifier.notifyEvents(commonEvents);
        }
    }
}
