// Stand-in for the NetEase signalling SDK's ChannelHelper; the code only uses its name as a log tag (the SDK is not available; see the class comment).
package com.netease.nimlib.avsignalling.helper;

/**
 * Stand-in for the NetEase signalling SDK's ChannelHelper; the code only uses its name as a log tag.
 */
public final class ChannelHelper {

    private ChannelHelper() {
    }
}
