// Stand-in for the NetEase signalling SDK's ChannelInfoResponse (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.core.request.Request;
import com.netease.nimlib.core.response.Response;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.MemberInfo;

import java.util.ArrayList;

/**
 * Stand-in for the NetEase signalling SDK's ChannelInfoResponse: a channel and its members,
 * answering a channel request.
 */
public class ChannelInfoResponse extends Response {

    private final ChannelBaseInfo channelBaseInfo;
    private final ArrayList<MemberInfo> members;

    public ChannelInfoResponse(int commandId, int resultCode, Request request, ChannelBaseInfo channelBaseInfo, ArrayList<MemberInfo> members) {
        super(commandId, resultCode, request);
        this.channelBaseInfo = channelBaseInfo;
        this.members = members;
    }

    public ChannelBaseInfo getChannelBaseInfo() {
        return channelBaseInfo;
    }

    public ArrayList<MemberInfo> getMembers() {
        return members;
    }
}
