package garneRio.EduYunClient.avchat;

/**
 * 音视频通话的界面状态
 */
public enum CallStateEnum {
    AUDIO_CONNECTING,//语音去电/接通中
    VIDEO_CONNECTING,//视频去电/接通中
    INCOMING_AUDIO_CALLING,//语音来电
    INCOMING_VIDEO_CALLING//视频来电
}
