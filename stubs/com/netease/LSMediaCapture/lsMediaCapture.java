// Stand-in for the NetEase live capture SDK's lsMediaCapture (a camera and stream pusher) (the SDK is not available; see the class comment).
package com.netease.LSMediaCapture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the NetEase live capture SDK's lsMediaCapture (a camera and stream pusher): keeps
 * the capture settings it is given and reports through the lsMessageHandler, on the main thread:
 * startLiveStreaming reports MSG_START_LIVESTREAMING_FINISHED (or MSG_START_LIVESTREAMING_ERROR
 * when no stream was initialised), stopLiveStreaming MSG_STOP_LIVESTREAMING_FINISHED. A recording
 * leaves an (empty) file at the path given to startRecord once stopRecord is called.
 */
public class lsMediaCapture {

    public enum StreamType {
        AUDIO, VIDEO, AV
    }

    public enum FormatType {
        MP4, RTMP, RTMP_AND_MP4
    }

    public enum VideoQuality {
        LOW, MEDIUM, HIGH, SUPER, SUPER_HIGH
    }

    public static class LsMediaCapturePara {
        private Context context;
        private lsMessageHandler messageHandler;
        private lsLogUtil.LogLevel logLevel = lsLogUtil.LogLevel.INFO;
        private boolean uploadLog;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setMessageHandler(lsMessageHandler messageHandler) {
            this.messageHandler = messageHandler;
        }

        public void setLogLevel(lsLogUtil.LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public void setUploadLog(boolean uploadLog) {
            this.uploadLog = uploadLog;
        }
    }

    public static class LiveStreamingPara {
        private StreamType streamType = StreamType.AV;
        private FormatType formatType = FormatType.RTMP;
        private boolean qosOn;
        private boolean autoRecord;

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
        }

        public StreamType getStreamType() {
            return streamType;
        }

        public void setFormatType(FormatType formatType) {
            this.formatType = formatType;
        }

        public FormatType getFormatType() {
            return formatType;
        }

        public void setQosOn(boolean qosOn) {
            this.qosOn = qosOn;
        }

        public void setAutoRecord(boolean autoRecord) {
            this.autoRecord = autoRecord;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final lsMessageHandler messageHandler;
    private NeteaseView previewView;
    private boolean frontCamera;
    private VideoQuality videoQuality;
    private LiveStreamingPara streamingPara;
    private String url;
    private boolean streaming;
    private String recordPath;
    private boolean flashOn;
    private int beautyLevel;
    private float filterStrength;
    private VideoEffect.FilterType filterType = VideoEffect.FilterType.none;

    public lsMediaCapture(LsMediaCapturePara para) {
        this.messageHandler = para.messageHandler;
    }

    /**
     * Only keeps the view, camera side and quality, so no camera is opened and nothing is drawn
     * into the view, unlike the SDK's preview; useFilter and scale16x9 are ignored.
     */
    public void startVideoPreview(NeteaseView view, boolean frontCamera, boolean useFilter, VideoQuality quality, boolean scale16x9) {
        this.previewView = view;
        this.frontCamera = frontCamera;
        this.videoQuality = quality;
    }

    public void stopVideoPreview() {
        previewView = null;
    }

    public void destroyVideoPreview() {
        previewView = null;
    }

    public boolean isPreviewing() {
        return previewView != null;
    }

    /** Accepts a stream when a push url is given; without one reports MSG_INIT_LIVESTREAMING_OUTFILE_ERROR. */
    public boolean initLiveStream(LiveStreamingPara para, String url) {
        if (para == null || TextUtils.isEmpty(url)) {
            report(lsMessageHandler.MSG_INIT_LIVESTREAMING_OUTFILE_ERROR);
            return false;
        }
        this.streamingPara = para;
        this.url = url;
        return true;
    }

    /**
     * No connection is made to the url given to initLiveStream, unlike the SDK, which pushes the
     * stream there; the start is reported as finished straight away.
     */
    public void startLiveStreaming() {
        if (streamingPara == null) {
            report(lsMessageHandler.MSG_START_LIVESTREAMING_ERROR);
            return;
        }
        streaming = true;
        report(lsMessageHandler.MSG_START_LIVESTREAMING_FINISHED);
    }

    public void stopLiveStreaming() {
        if (streaming) {
            streaming = false;
            report(lsMessageHandler.MSG_STOP_LIVESTREAMING_FINISHED);
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    public String getPushUrl() {
        return url;
    }

    public void resumeVideoEncode() {
    }

    public void resumeAudioEncode() {
    }

    public boolean startRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        recordPath = path;
        return true;
    }

    public void stopRecord() {
        if (recordPath == null) {
            return;
        }
        File file = new File(recordPath);
        recordPath = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Flash, beauty and filter settings are only stored, and no frame is ever changed by them.
     */
    public void setCameraFlashPara(boolean on) {
        flashOn = on;
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
    }

    public void setFilterStrength(float strength) {
        filterStrength = strength;
    }

    public void setFilterType(VideoEffect.FilterType type) {
        filterType = type;
    }

    public VideoEffect.FilterType getFilterType() {
        return filterType;
    }

    public void uninitLsMediaCapture(boolean uninitContext) {
        streaming = false;
        streamingPara = null;
        previewView = null;
    }

    private void report(final int code) {
        if (messageHandler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageHandler.handleMessage(code, null);
            }
        });
    }
}
