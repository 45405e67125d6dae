package garneRio.EduYunClient.avchat;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import garneRio.EduYunClient.R;

/**
 * 通话提示音：去电等待音、来电铃声（循环），对方忙、对方拒绝（一次）。同一时间只播一种。
 */
public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        CONNECTING,
        PEER_BUSY,
        PEER_REJECT,
        RING
    }

    private static AVChatSoundPlayer instance;

    private final Context mContext;
    private SoundPool mSoundPool;
    private int mSoundId;
    private int mStreamId;
    private boolean mLoop;

    private AVChatSoundPlayer(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AVChatSoundPlayer instance(Context context) {
        if (instance == null) {
            instance = new AVChatSoundPlayer(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void play(RingerTypeEnum type) {
        stop();
        int res;
        switch (type) {
            case CONNECTING:
                res = R.raw.avchat_connecting;
                mLoop = true;
                break;
            case PEER_BUSY:
                res = R.raw.avchat_peer_busy;
                mLoop = false;
                break;
            case PEER_REJECT:
                res = R.raw.avchat_peer_reject;
                mLoop = false;
                break;
            case RING:
                res = R.raw.avchat_ring;
                mLoop = true;
                break;
            default:
                return;
        }
        try {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    synchronized (AVChatSoundPlayer.this) {
                        if (status == 0 && soundPool == mSoundPool && sampleId == mSoundId) {
                            mStreamId = soundPool.play(sampleId, 1, 1, 1, mLoop ? -1 : 0, 1);
                        }
                    }
                }
            });
            mSoundId = mSoundPool.load(mContext, res, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stop() {
        if (mSoundPool != null) {
            if (mStreamId != 0) {
                mSoundPool.stop(mStreamId);
                mStreamId = 0;
            }
            mSoundPool.unload(mSoundId);
            mSoundPool.release();
            mSoundPool = null;
            mSoundId = 0;
        }
    }
}
