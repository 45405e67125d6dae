// Stand-in for the NetEase signalling SDK's MemberInfo (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.avsignalling.model;

import java.io.Serializable;

/**
 * Stand-in for the NetEase signalling SDK's MemberInfo: one member of a channel.
 */
public class MemberInfo implements Serializable {

    private final String accountId;
    private final long uid;

    public MemberInfo(String accountId, long uid) {
        this.accountId = accountId;
        this.uid = uid;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getUid() {
        return uid;
    }
}
