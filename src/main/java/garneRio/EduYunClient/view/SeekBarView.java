/*
 * Playback control bar that pairs a play/pause button with a SeekBar and two time labels, all
 * inflated from one layout in init(). The SeekBar's change callbacks refresh the labels and are
 * passed on to a single onSeekBarListener, which also receives play-button taps. The player pushes
 * the maximum, the progress and the secondary progress in. While the user is dragging, pushed
 * progress is ignored so the thumb follows the finger. Times are taken as milliseconds and shown
 * as minutes:seconds.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class SeekBarView extends FrameLayout {
    private ImageView mPlayBtn;
    private SeekBar mSeekBar;
    /**
     * Last value given to setMax, kept so updateTime can work out the remaining time.
     */
    private int mMax;
    private TextView timeLeft;
    private TextView timeRight;
    /**
     * Reused by the touch listener to hold the seek bar's hit rectangle in this view's
     * coordinates, so no new Rect is made per touch event.
     */
    private final Rect mSeekRect=new Rect();
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; setProgress checks it.
     */
    private boolean dragBar=false;
    private  onSeekBarListener mListener;
    private boolean bShowLeft=true;//是否显示剩余时间

    public SeekBarView(@NonNull Context context) {
        super(context);
        init();
    }

    public SeekBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnSeekBarListener(onSeekBarListener listener) {
        this.mListener = listener;
    }

    /**
     * Call this before progress starts arriving, since updateTime reads mMax to compute the
     * remaining time.
     */
    public void setMax(int max){
        this.mMax=max;
        this.mSeekBar.setMax(max);
        // With remaining-time mode off, the right label shows the total length, and updateTime
        // leaves it alone. E.g. max 3725000 ms gives 3725 s, m 62, s 5, shown as "62:05"; minutes
        // are not split into hours.
        if(!bShowLeft) {
            int time = max / 1000;
            int m = time / 60;
            int s = time - m * 60;
            timeRight.setText(String.format(Locale.getDefault(), "%d:%02d", m, s));
        }
    }

    public void setProgress(int progress){
        // Skipped while the user drags, so playback updates do not pull the thumb away from the
        // finger.
        if(!dragBar) {
            this.mSeekBar.setProgress(progress);
        }
    }
    public void setSecondaryProgress(int progress){
        this.mSeekBar.setSecondaryProgress(progress);
    }

    /**
     * Left label shows elapsed time: progress 125000 gives 125 s, m 2, s 5, "2:05". When bShowLeft
     * is set, the right label shows the remaining time: with mMax 300000 that is 175 s, "-2:55".
     */
    private void updateTime(int progress){
        int time = progress / 1000;
        int m = time / 60;
        int s = time - m * 60;
        timeLeft.setText(String.format(Locale.getDefault(), "%d:%02d", m, s));
        if(bShowLeft) {
            int sTime = (mMax - progress) /1000;
            int m2 = sTime / 60;
            int s2 = sTime - m2 * 60;
            timeRight.setText(String.format(Locale.getDefault(), "-%d:%02d", m2, s2));
        }
    }

    public void setShowLeft(boolean bShowLeft){
      // Only stores the flag. Labels change on the next setMax call or progress change, so call it
      // before setMax for the total to appear.
      this.bShowLeft=bShowLeft;
    }


    public void setPlaying(boolean playing){
        if (playing){
            mPlayBtn.setImageResource(R.drawable.video_suspended);
        }else {
            mPlayBtn.setImageResource(R.drawable.video_play);
        }
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_seekbar_layout,this);
        mPlayBtn=findViewById(R.id.play_button);
        timeLeft=findViewById(R.id.play_time_left);
        timeRight=findViewById(R.id.play_time_right);
        mSeekBar=findViewById(R.id.play_seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Labels refresh on every change, including ones made by setProgress, but the
                // listener is only told about changes made by the user (b true).
                updateTime(i);
                if(b){
                    if(mListener!=null){
                        mListener.onProgressChanged(seekBar,i,true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragBar=true;
                if(mListener!=null){
                    mListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragBar=false;
                if(mListener!=null){
                    mListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        // A tap only notifies the listener; the icon changes only when the caller calls
        // setPlaying.
        mPlayBtn.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if(mListener!=null){
                    mListener.onPlayChanged();
                }
            }
        });
        // Touches on the container outside the seek bar's horizontal span are not handled. Inside
        // that span they are forwarded to the seek bar, so the bar can be dragged from anywhere in
        // the container's height.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSeekBar.getHitRect(mSeekRect);
                // x is shifted into the seek bar's own coordinates by subtracting its left edge. y
                // is fixed from the hit rectangle, so the finger's vertical position does not
                // matter.
                float x=event.getX()-mSeekRect.left;
                if(x<0||x>mSeekRect.width()){
                    return false;
                }
                float y=mSeekRect.top+mSeekRect.height()/2;
                MotionEvent sBarEvent=MotionEvent.obtain(event.getDownTime(),event.getEventTime(),event.getAction(),x,y,event.getMetaState());
                return mSeekBar.onTouchEvent(sBarEvent);
            }
        });
    }

    /**
     * Adds play-button taps to the standard SeekBar callbacks, so one object handles the whole
     * bar.
     */
    public static interface onSeekBarListener extends SeekBar.OnSeekBarChangeListener {
        void onPlayChanged();
    }
}
