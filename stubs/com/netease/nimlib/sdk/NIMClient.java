// Stand-in for the NetEase IM SDK's NIMClient (the SDK is not available; see the class comment).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;

/**
 * Stand-in for the NetEase IM SDK's NIMClient: hands out the service implementations the code
 * asks for. Only AuthService is asked for; its logout is recorded here.
 */
public class NIMClient {

    private static boolean loggedOut;

    private static final AuthService AUTH_SERVICE = new AuthService() {
        @Override
        public void logout() {
            loggedOut = true;
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == AuthService.class) {
            return (T) AUTH_SERVICE;
        }
        // Other services throw here; the SDK serves every service.
        throw new IllegalArgumentException("no stand-in for " + serviceClass.getName());
    }

    /** True once AuthService.logout was called. */
    public static boolean isLoggedOut() {
        return loggedOut;
    }
}
