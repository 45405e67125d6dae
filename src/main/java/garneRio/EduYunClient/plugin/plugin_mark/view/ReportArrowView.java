/*
 * Shows a text label beside an arrow icon that turns half a turn on each tap, acting as an
 * expandable menu header. init inflates the layout and wires the tap handler. The handler picks
 * expand or collapse from the open flag, then passes this view to the registered listener.
 * getIsOpen reports that flag.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ReportArrowView extends RelativeLayout {
    private RelativeLayout clickableLayout;

    private TextView mNameText;
    private ReportArrowView mRootView;
    private ImageView rightIcon;
    /**
     * Angle for the open state: 180 makes the arrow point the opposite way, and collapse turns it
     * back from this value to 0.
     */
    private float DEGREES = 180f;
    private static final int DURATION = 600;
    private RotateAnimation rotateAnimator;


    /**
     * Open flag, false at construction; it changes before the listener runs, so getIsOpen inside
     * the callback already reports the new state.
     */
    private boolean mVisible = false;
    private OnMenuClickListener onMenuClickListener;


    public ReportArrowView(Context context) {
        super(context);
        init();
    }

    public ReportArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReportArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }



    private void init() {
        inflate(getContext(), R.layout.layout_report_menu_arrow, this);
        clickableLayout = (RelativeLayout) findViewById(R.id.layout_arrow_menu_content);
        rightIcon = (ImageView) findViewById(R.id.img_arrow);
        mNameText = (TextView) findViewById(R.id.text_menu);
        clickableLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVisible == true) {
                    collapse();
                } else {
                    expand();
                }
                // There is no null check here, so setOnMenuClickListener must be called before the
                // first tap.
                onMenuClickListener.OnMenuClick(mRootView);
            }
        });
        mRootView=this;
    }

    public void setName(String name) {
        mNameText.setText(name);
    }

    public boolean getIsOpen(){
        return mVisible;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
        this.onMenuClickListener=onMenuClickListener;
    }

    public void expand() {
        int cx = rightIcon.getMeasuredWidth() / 2;
        int cy = rightIcon.getMeasuredHeight() / 2;
        // The pivot is in pixels relative to the icon, so a 48x48 icon turns about (24, 24);
        // before the icon is measured both values are 0 and it turns about its top-left corner.
        rotateAnimator = new RotateAnimation(0, DEGREES, cx, cy);
        // 设置匀速旋转
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        // Keeps the final pose after the 150 ms run; without it the arrow would snap back to its
        // starting direction.
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(150);
        rightIcon.startAnimation(rotateAnimator);
        mVisible=true;
    }

    public void collapse() {
        int cx = rightIcon.getMeasuredWidth() / 2;
        int cy = rightIcon.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(DEGREES, 0, cx, cy);
        // 设置匀速旋转
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(150);
        rightIcon.startAnimation(rotateAnimator);
        mVisible=false;
    }

    public interface OnMenuClickListener {
        void OnMenuClick(View v);
    }
}
