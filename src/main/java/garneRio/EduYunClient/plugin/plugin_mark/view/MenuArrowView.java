/*
 * A compound view made of a text label and an arrow icon, inflated from a layout, that toggles
 * between open and closed when its content area is tapped. Each tap rotates the arrow from 0 to
 * DEGREES to open it, or back from DEGREES to 0 to close it, flips mVisible and then notifies the
 * registered OnMenuClickListener. Callers read the state through getIsOpen, or drive it with
 * expand and collapse.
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
public class MenuArrowView extends RelativeLayout {

    /**
     * Angle the arrow reaches when opened; expand ends here and collapse starts here, so the two
     * animations meet without a jump.
     */
    private float DEGREES = 180;
    private RotateAnimation rotateAnimator;
    private static final int DURATION = 600;
    private RelativeLayout clickableLayout;
    private TextView mNameText;
    private MenuArrowView mRootView;
    private ImageView rightIcon;
    private OnMenuClickListener onMenuClickListener;
    /**
     * Starts false, so the first tap expands.
     */
    private boolean mVisible = false;

    public MenuArrowView(Context context) {
        super(context);
        init();
    }

    public MenuArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout's children, which the
        // findViewById calls below depend on.
        inflate(getContext(), R.layout.layout_menu_arrow, this);
        clickableLayout = (RelativeLayout) findViewById(R.id.layout_arrow_menu_content);
        rightIcon = (ImageView) findViewById(R.id.img_arrow);
        mNameText = (TextView) findViewById(R.id.text_menu);
        clickableLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen from the state before the tap, and the listener runs after
                // the state flips, so getIsOpen inside the callback already returns the new state.
                if (mVisible) {
                    collapse();
                } else {
                    expand();
                }
                // Called without a null check, so setOnMenuClickListener must run before the first
                // tap.
                onMenuClickListener.OnMenuClick(mRootView);
            }
        });
        // The listener receives this whole view, not the tapped inner layout.
        mRootView = this;
    }

    public void setName(String name) {
        mNameText.setText(name);
    }

    public boolean getIsOpen() {
        return mVisible;
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    public void expand() {
        // The pivot is the icon's centre in pixels, e.g. a 24x24 icon gives (12, 12); before
        // measurement both are 0 and the arrow spins about its top-left corner.
        int centerX = rightIcon.getMeasuredWidth() / 2;
        int centerY = rightIcon.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(0, DEGREES, centerX, centerY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        // Keeps the arrow at the end angle after the 150 ms run instead of snapping back.
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(150);
        rightIcon.startAnimation(rotateAnimator);
        // The state changes at once, not when the animation ends.
        mVisible = true;
    }

    public void collapse() {
        int centerX = rightIcon.getMeasuredWidth() / 2;
        int centerY = rightIcon.getMeasuredHeight() / 2;
        rotateAnimator = new RotateAnimation(DEGREES, 0, centerX, centerY);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(0);
        rotateAnimator.setFillAfter(true);
        rotateAnimator.setDuration(150);
        rightIcon.startAnimation(rotateAnimator);
        mVisible = false;
    }

    public interface OnMenuClickListener {
        void OnMenuClick(View rootView);
    }
}
