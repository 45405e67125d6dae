/*
 * Receives the pushed list of channels to sync and logs their ids. It then passes the list in turn
 * to the plugin layer, the channel cache and the notifier. Failed responses and null or empty
 * lists stop before any of these steps.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.avsignalling.cache.ChannelCache;
import com.netease.nimlib.avsignalling.notify.SignallingNotifier;
import com.netease.nimlib.avsignalling.plugin.AVSignallingInteract;
import com.netease.nimlib.avsignalling.response.SyncChannelListResponse;
import com.netease.nimlib.core.handler.ResponseHandler;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;
import com.netease.nimlib.util.CollectionUtil;

import java.util.ArrayList;

/**
 * 长连接接收通知：同步房间列表
 */
public class SyncChannelListHandler extends ResponseHandler
{

    private static final String TAG = "f";

    @Override
    public final void onResponse(Response response)
    {
        if (!response.isSuccess())
        {
            //服务器返回错误码
            return;
        }

        ArrayList<SyncChannelListEvent> eventList = ((SyncChannelListResponse) response).getEvents();

        if (CollectionUtil.isEmpty(eventList))
        {
            return;
        }

        // Ids are joined with two spaces, so channels 7 and 9 log as "sync channels :[  7  9  ]".
        StringBuilder sb = new StringBuilder();
        sb.append("sync channels :[  ");
        for (SyncChannelListEvent channel : eventList)
        {
            sb.append(channel.getChannelFullInfo().getChannelId());
            sb.append("  ");
        }
        sb.append("]");

        NimLog.info(TAG, sb.toString());

        // These calls keep this order, so the cache is synced before upper-layer listeners are
        // told.
        AVSignallingInteract.onSyncChannels(eventList);

        //当前房间缓存
        ChannelCache.getInstance().syncChannels(eventList);

        //回调通知上层
        SignallingNotifier.notifySyncChannels(eventList);
    }

}
