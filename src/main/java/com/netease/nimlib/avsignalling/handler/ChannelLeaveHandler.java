/*
 * Finishes leave (command 5) and close (command 3) replies by removing the channel from the cache,
 * using the id from the original request. Every reply, failed or not, ends in notifyResult with a
 * null result.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.avsignalling.cache.ChannelCache;
import com.netease.nimlib.avsignalling.helper.ChannelHelper;
import com.netease.nimlib.avsignalling.request.CloseChannelRequest;
import com.netease.nimlib.avsignalling.request.LeaveChannelRequest;
import com.netease.nimlib.core.handler.ResponseHandler;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.log.NimLog;

/**
 * 离开房间和关闭房间的响应处理
 */
public final class ChannelLeaveHandler extends ResponseHandler
{
    private static final String TAG = ChannelHelper.class.getSimpleName();

    @Override
    public final void onResponse(Response response)
    {
        // On failure the cache is left untouched.
        if (!response.isSuccess())
        {
            notifyResult(response, null);
            return;
        }

        if (response.getCommandId() == 5)
        {
            LeaveChannelRequest leaveInfo = (LeaveChannelRequest) getRequest(response);
            ChannelCache.getInstance().removeChannel(leaveInfo.getChannelId());
            NimLog.info(TAG, "leave channel  , channel id = " + leaveInfo.getChannelId());
        } else if (response.getCommandId() == 3)
        {
            CloseChannelRequest closeInfo = (CloseChannelRequest) getRequest(response);
            ChannelCache.getInstance().removeChannel(closeInfo.getChannelId());
            NimLog.info(TAG, "close channel  , channel id = " + closeInfo.getChannelId());
        }
        // Successful commands other than 3 and 5 also reach this line without touching the cache.
        notifyResult(response, null);
    }
}
