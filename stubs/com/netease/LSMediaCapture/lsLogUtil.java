// Stand-in for the NetEase live capture SDK's lsLogUtil (the SDK is not available; see the class comment).
package com.netease.LSMediaCapture;

/**
 * Stand-in for the NetEase live capture SDK's lsLogUtil: its log levels.
 */
public class lsLogUtil {

    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR
    }
}
