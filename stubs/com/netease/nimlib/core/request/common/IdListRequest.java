// Stand-in for the NetEase IM SDK's IdListRequest (the SDK is not available; see the class comment).
package com.netease.nimlib.core.request.common;

import com.netease.nimlib.core.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the NetEase IM SDK's IdListRequest: a request carrying a list of ids.
 */
public class IdListRequest extends Request {

    private List<Long> ids = new ArrayList<>();

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public List<Long> getIds() {
        return ids;
    }
}
