// Stand-in for the NetEase IM SDK's AuthService (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk.auth;

/**
 * Stand-in for the NetEase IM SDK's AuthService: the account session; the code only logs out.
 */
public interface AuthService {

    void logout();
}
