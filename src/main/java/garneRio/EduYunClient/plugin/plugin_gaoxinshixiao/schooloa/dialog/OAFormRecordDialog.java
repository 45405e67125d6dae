/*
 * Full-screen, non-dimmed dialog that records a voice clip for one item of an OAForm while the
 * user holds a button. showRecord stores the form and index and shows the dialog. Pressing starts
 * a MediaRecorder that writes AMR into a timestamp-named file. Releasing completes the clip, or
 * cancels it if the finger ends above the button. A main-looper handler shows a seconds countdown
 * during the last five seconds and forces completion at two minutes. Clips longer than one second
 * go to the listener with the form, the index and the file path, and the dialog then closes.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.HeaderToast;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.ui.base.BaseDialog;

public class OAFormRecordDialog extends BaseDialog {

    private static final int FORM_COUNT_DOWN_TIME = 5000;//倒计时时长，5秒
    /**
     * 120000 - 5000 = 115000 ms. The first tick arrives 1 min 55 s after recording starts, so the
     * countdown only covers the final five seconds.
     */
    private static final int FORM_BEGIN_COUNT_DOWN_TIME = (1000 * 60 * 2) - FORM_COUNT_DOWN_TIME;//开始倒计时 时间
    private static final int FORM_MAX_RECORD_TIME = (1000 * 60 * 2);//最大录制时间,2分钟
    private static final int FORM_RECORD_TIME_MSG = 1;//点击录音时的消息
    private static final int FORM_RECORD_TIME_MSG_OFFSET = 200;//消息定时间隔
    /**
     * The check uses <=, so a clip of exactly 1000 ms is still discarded as too short.
     */
    private static final int FORM_MIN_RECORD_TIME = 1000;//录音最短时间，小于则取消
    private Activity mActivity;
    private Drawable mRecordTimeDrawable;
    private MediaRecorder mRecorder = null;
    /**
     * Set only after MediaRecorder.start() succeeds. Both the countdown handler and upAction
     * measure elapsed time from it.
     */
    private long mRecordStartTime = 0;
    /**
     * Path of the clip being recorded. cancelRecord deletes this file and sets the path to null.
     */
    private String mRecordTempPath;


    private AlphaAnimation mGoneAnim;
    private ImageView mRecordAnimImage;
    private AnimationDrawable mRecordAnim;
    private TextView pressText;
    private Toast mCountDownToast;

    private OAForm mForm;
    private int mFormIndex;
    private onOAFormRecordListener mListener;

    public OAFormRecordDialog(@NonNull Activity activity,onOAFormRecordListener listener) {
        super(activity);
        this.mActivity = activity;
        mListener = listener;
    }

    /**
     * Ticks come from sendTimerMessage: once after FORM_BEGIN_COUNT_DOWN_TIME, then every 200 ms
     * until the limit is reached or releaseRecorder removes pending messages.
     */
    private final Handler mCountDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long currentTime = System.currentTimeMillis() - mRecordStartTime;
            if (currentTime >= FORM_BEGIN_COUNT_DOWN_TIME) {
                // The cast applies to the difference before the division. For example, 117300 ms
                // elapsed gives (120000 - 117300) / 1000 = 2, shown as 2''.
                int time = (int) (FORM_MAX_RECORD_TIME - currentTime) / 1000;//转化为秒用于显示
                showCountDown(time);
            }
            if (currentTime >= FORM_MAX_RECORD_TIME) {
                // Once this runs, no further tick is scheduled. upAction's cleanup also clears any
                // pending one.
                upAction(true);//超过最大时间，则完成
            } else {
                sendTimerMessage(FORM_RECORD_TIME_MSG_OFFSET);//其余继续定时发消息刷新
            }
        }
    };
    @Override
    protected void doSetContentView() {
        setContentView(R.layout.view_school_oa_form_record_dialog);
        pressText=(TextView) findViewById(R.id.btn_press_to_speak);
        pressText.setOnTouchListener(new PressToSpeakListen());
        mRecordAnimImage = (ImageView) findViewById(R.id.school_oa_record_anim_iamge);
        mRecordAnim = (AnimationDrawable) mRecordAnimImage.getDrawable();
        mRecordAnim.setOneShot(false);
        mRecordTimeDrawable = getContext().getResources().getDrawable(R.drawable.voice_time_short);
        // The empty listener makes the button area consume taps, so they do not reach the outer
        // layout and close the dialog.
        findViewById(R.id.school_oa_record_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The outer layout fills the window, as set in updateAttributes, so a tap anywhere outside
        // the button area dismisses.
        findViewById(R.id.school_oa_record_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected boolean updateAttributes(WindowManager.LayoutParams lp) {
        super.updateAttributes(lp);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return true;
    }

    @Override
    protected void updateDialogWindow(Window window) {
        super.updateDialogWindow(window);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public interface onOAFormRecordListener{
        void onOAFormRecord(OAForm form, int index,String path);
    }

    /**
     * Call this rather than show(). The form and index are kept until the next call, and every
     * completed clip is reported with them.
     */
    public void showRecord(OAForm form,int index){
        mForm=form;
        mFormIndex=index;
        show();
    }
    //录音
    private void sendTimerMessage(long delay) {
        mCountDownHandler.sendEmptyMessageDelayed(FORM_RECORD_TIME_MSG, delay);
    }
    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret=false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false from ACTION_DOWN here means the view receives no further
                    // events from this gesture.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String canotSendVoice = mActivity.getResources().getString(R.string.Send_voice_need_sdcard_support);
                        showMessage(canotSendVoice);
                        break;
                    }
                    boolean  canRecord=beginRecord();
                    if (canRecord) {
                        pressText.setText(getContext().getResources().getString(R.string.button_droptoover));
                        mRecordAnimImage.clearAnimation();
                        if (!mRecordAnim.isRunning()) {
                            mRecordAnim.start();
                            mRecordAnimImage.setImageDrawable(mRecordAnim);
                        }
                        mRecordAnimImage.setVisibility(View.VISIBLE);
                        // Only the first countdown tick is queued here. Later ticks are queued by
                        // the handler itself.
                        sendTimerMessage(FORM_BEGIN_COUNT_DOWN_TIME);
                        ret=true;
                        // Stops a scrolling parent from taking over the gesture while the button
                        // is held.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        if (mRecordAnim.isRunning())
                            mRecordAnim.stop();
                        mRecordAnimImage.setVisibility(View.INVISIBLE);
                        showMessage("录音失败");
                        pressText.setText(mActivity.getResources().getString(R.string.button_pushtotalk));
                    }
                    v.setPressed(ret);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_UP:
                    ret=true;
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    pressText.setText(mActivity.getResources().getString(R.string.button_pushtotalk));
                    v.setPressed(false);
                        // getY is relative to the button, so a negative value means the finger was
                        // lifted above its top edge.
                        if (event.getY() < 0) {//如果上滑则取消，否则完成
                            upAction(false);
                        } else {
                            upAction(true);
                        }
                    break;
                // This branch covers other actions, such as ACTION_CANCEL. The recorder is
                // released without calling the listener.
                default:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    pressText.setText(mActivity.getResources().getString(R.string.button_pushtotalk));
                    v.setPressed(false);
                    mRecordAnimImage.setVisibility(View.INVISIBLE);
                    releaseRecorder();
                    break;
            }
            return ret;
        }
    }
    /**
     * Ends a recording, either completing or cancelling it. It returns early when no recorder
     * exists, for example after a failed start. The animation is stopped before that check, so it
     * stops in either case.
     */
    private void upAction(boolean isComplete) {
        if (mRecordAnim.isRunning())
            mRecordAnim.stop();
        if (mRecorder == null)
            return;
        if (isComplete) {
            long intervalTime = System.currentTimeMillis() - mRecordStartTime;
            // A short clip is cancelled, which deletes its file. The "too short" drawable then
            // fades out over one second.
            if (intervalTime <= FORM_MIN_RECORD_TIME) {//判断录音的时间是不是太短了
                cancelRecord();
                mRecordAnimImage.setVisibility(View.VISIBLE);
                mRecordAnimImage.setImageDrawable(mRecordTimeDrawable);
                checkGoneAnim();
                mRecordAnimImage.startAnimation(mGoneAnim);
            } else {
                mRecordAnimImage.setVisibility(View.INVISIBLE);
                finishRecord(mRecordTempPath);
                if (mRecorder != null) {
                    mRecorder.stop();//结束录音（保存录音文件）
                }
                releaseRecorder();
            }
        } else {
            mRecordAnimImage.setVisibility(View.INVISIBLE);
            cancelRecord();
        }
    }
    //完成录音
    private void finishRecord(final String filePath) {
        if (mListener != null) {
            mListener.onOAFormRecord(mForm,mFormIndex,filePath);
        }
        dismiss();
    }


    //开始录音
    private boolean beginRecord() {
        // Releasing first means a fresh press never leaves an earlier recorder or pending tick
        // behind.
        releaseRecorder();
        mRecordTempPath = gettempfile();
        try {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order of calls: source, output format, output file,
            // encoder, then prepare and start. The encoder must be set after the format and before
            // prepare.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setOutputFile(mRecordTempPath);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.start();
            mRecordStartTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the half-built recorder is released and the caller shows "recording
            // failed".
            releaseRecorder();
            return false;
        }
    }

    //取消录音
    private void cancelRecord() {
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws RuntimeException when no valid audio has been captured
                // yet. Catching it lets the release and the file deletion below still run.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        releaseRecorder();
        if (!TextUtils.isEmpty(mRecordTempPath)) {
            File file = new File(mRecordTempPath);
            if (file.exists()) {
                file.delete();
            }
            mRecordTempPath = null;
        }
    }

    //释放录音器
    private void releaseRecorder() {
        // Every path that stops recording goes through here: beginRecord, cancelRecord,
        // completion, and the touch default branch. It also removes pending ticks and cancels the
        // countdown toast.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mCountDownHandler.removeMessages(FORM_RECORD_TIME_MSG);
        if (mCountDownToast != null) {
            mCountDownToast.cancel();
        }
    }

    //录音过短时提示图标的淡出动画
    private void checkGoneAnim() {
        // Built once and reused. At its end it hides the image that showed the "too short"
        // drawable.
        if (mGoneAnim == null) {
            mGoneAnim = new AlphaAnimation(1, 0);
            mGoneAnim.setDuration(1000);
            mGoneAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mRecordAnimImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    //快要结束录音时的倒计时提示
    private void showCountDown(int time) {
        String text = String.format(Locale.getDefault(), "%d''", time);
        // A single toast is reused, so each tick updates its text instead of stacking new toasts.
        // For example, time 3 shows 3''.
        if (mCountDownToast == null) {
            mCountDownToast = HeaderToast.makeVoiceTimeText(mActivity, text, Toast.LENGTH_SHORT);
            mCountDownToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mCountDownToast.setText(text);
            mCountDownToast.setDuration(Toast.LENGTH_SHORT);
        }
        mCountDownToast.show();
    }

    private String gettempfile() {
        String filePath = LocalCacheUtil.getVoicePath(mActivity) + File.separator;
        // The name has one-second resolution, so two clips started within the same second get the
        // same path.
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        return filePath + fileName + ".amr";
    }
}
