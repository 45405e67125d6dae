// Stand-in for small-video-record (com.mabeijianxi.smallvideorecord2.MediaRecorderBase), the
// camera + FFmpeg segment recorder. This device has neither the library's camera pipeline nor
// FFmpeg: prepare() reports MEDIA_ERROR_CAMERA_PREVIEW to the OnErrorListener and the recorder
// never gets prepared; nothing is recorded, and finishing a recording reports an encode error.
// The listeners, surface holder and MediaObject given to it are kept.
package com.mabeijianxi.smallvideorecord2;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.mabeijianxi.smallvideorecord2.model.MediaObject;

import java.util.List;

public abstract class MediaRecorderBase {
    /** The camera preview could not be started. */
    public static final int MEDIA_ERROR_CAMERA_PREVIEW = 102;

    protected OnErrorListener mOnErrorListener;
    protected OnPreparedListener mOnPreparedListener;
    protected OnEncodeListener mOnEncodeListener;
    protected SurfaceHolder mSurfaceHolder;
    protected MediaObject mMediaObject;
    protected boolean mPrepared;
    protected boolean mRecording;

    public static boolean isSupportFrontCamera() {
        return false;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        mOnEncodeListener = listener;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    /** key names the files; path is the folder they go to. */
    public MediaObject setOutputDirectory(String key, String path) {
        mMediaObject = new MediaObject(key, path);
        return mMediaObject;
    }

    public void prepare() {
        mPrepared = false;
        if (mOnErrorListener != null) {
            mOnErrorListener.onVideoError(MEDIA_ERROR_CAMERA_PREVIEW, 0);
        }
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    /** The new part, or null when recording cannot start. */
    public MediaObject.MediaPart startRecord() {
        return null;
    }

    /** finish: end the recording and encode it; false only pauses. */
    public void stopRecord(boolean finish) {
        mRecording = false;
        if (finish && mOnEncodeListener != null) {
            mOnEncodeListener.onEncodeError();
        }
    }

    public boolean getRecordState() {
        return mRecording;
    }

    /** False: there is no camera to focus. */
    public boolean manualFocus(Camera.AutoFocusCallback callback, List<Camera.Area> focusAreas) {
        return false;
    }

    public void switchCamera() {
    }

    public void zoom() {
    }

    public void stopPreview() {
    }

    public void release() {
        mPrepared = false;
        mRecording = false;
    }

    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }
}
