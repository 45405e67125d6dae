/*
 * Processes replies to channel requests. Command 2 refreshes the cached channel without a
 * callback, command 4 caches the joined channel and returns its full info, and other successful
 * commands return only the base info. Any failure goes to notifyResult with a null result.
 */
package com.netease.nimlib.avsignalling.handler;

import com.netease.nimlib.avsignalling.cache.ChannelCache;
import com.netease.nimlib.avsignalling.request.DelayChannelRequest;
import com.netease.nimlib.avsignalling.response.ChannelInfoResponse;
import com.netease.nimlib.core.handler.ResponseHandler;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import java.util.ArrayList;

/**
 * 频道信息响应处理：延期、加入等
 */
public class ChannelInfoHandler extends ResponseHandler
{
    private static final String TAG = "a";

    @Override
    public final void onResponse(Response response)
    {

        // This check runs before the success check, so the channel is removed from the cache and
        // the same response still reaches the failure branch below. The channel id is taken from
        // the original request.
        if (response.getCommandId() == 2 && response.getResultCode() == 10406)
        {
            DelayChannelRequest channelInfo = (DelayChannelRequest) getRequest(response);
            ChannelCache.getInstance().removeChannel(channelInfo.getChannelId());
            NimLog.info(TAG, "delay channel failed (not in channel ), channel id = " + (channelInfo).getChannelId());
        }

        if (!response.isSuccess())
        {
            // 服务器返回错误码，通知回调
            notifyResult(response, null);
            return;
        }

        ChannelInfoResponse infoResponse = (ChannelInfoResponse) response;
        ChannelBaseInfo channelBaseInfo = infoResponse.getChannelBaseInfo();
        ArrayList<MemberInfo> members = infoResponse.getMembers();
        if (response.getCommandId() == 2)
        {
            // Returning here skips notifyResult, so a successful refresh produces no callback.
            ChannelCache.getInstance().updateChannel(new ChannelFullInfo(channelBaseInfo, members));
            return;
        } else if (response.getCommandId() == 4)
        {
            // join room消息
            ChannelCache.getInstance().addChannel(new ChannelFullInfo(channelBaseInfo, members), false);
            // The cache and the callback each get a separate ChannelFullInfo built from the same
            // base info and members.
            notifyResult(response, new ChannelFullInfo(channelBaseInfo, members));
            NimLog.info(TAG, "join channel succeed , channel id = " + channelBaseInfo.getChannelId());
            return;
        }

        notifyResult(response, channelBaseInfo);
    }
}
