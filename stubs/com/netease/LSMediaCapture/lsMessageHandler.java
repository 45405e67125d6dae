// Stand-in for the NetEase live capture SDK's lsMessageHandler (the SDK is not available; see the class comment).
package com.netease.LSMediaCapture;

/**
 * Stand-in for the NetEase live capture SDK's lsMessageHandler: receives capture events. The
 * codes are the numbers the callers switch on.
 */
public interface lsMessageHandler {

    int MSG_INIT_LIVESTREAMING_OUTFILE_ERROR = 0;
    int MSG_INIT_LIVESTREAMING_VIDEO_ERROR = 1;
    int MSG_INIT_LIVESTREAMING_AUDIO_ERROR = 2;
    int MSG_START_LIVESTREAMING_ERROR = 3;
    int MSG_START_PREVIEW_ERROR = 7;
    int MSG_LIVESTREAMING_INTERRUPTED = 8;
    int MSG_AUDIO_RECORD_ERROR = 12;
    int MSG_START_LIVESTREAMING_FINISHED = 24;
    int MSG_STOP_LIVESTREAMING_FINISHED = 25;
    int MSG_CAMERA_NOT_SUPPORT_FLASH = 34;

    void handleMessage(int msg, Object obj);
}
