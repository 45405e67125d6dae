// Stand-in for the NetEase IM SDK's protocol response (the SDK is not available; see the class comment).
package com.netease.nimlib.core.response;

import com.netease.nimlib.core.request.Request;

/**
 * Stand-in for the NetEase IM SDK's protocol response: command id, result code (200 = success)
 * and the request it answers (null for a server push).
 */
public class Response {

    public static final int RESULT_SUCCESS = 200;

    private final int commandId;
    private final int resultCode;
    private final Request request;

    public Response(int commandId, int resultCode, Request request) {
        this.commandId = commandId;
        this.resultCode = resultCode;
        this.request = request;
    }

    public int getCommandId() {
        return commandId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public boolean isSuccess() {
        return resultCode == RESULT_SUCCESS;
    }

    public Request getRequest() {
        return request;
    }
}
