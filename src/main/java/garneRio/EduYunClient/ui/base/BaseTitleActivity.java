/*
 * Activity base that wraps every content view in a BaseLayout so each screen gets a title bar, and
 * offers text, image and view setters for the bar's left, middle and right slots. setContentView
 * is final. It builds the layout, fits the title bar under the status bar, loads default text
 * sizes, calls the subclass's initTitle, and only then starts listening for layout changes. Large
 * jumps in the root's bottom edge are read as the keyboard opening or closing. A left click
 * finishes the activity by default; middle and right clicks do nothing unless overridden.
 */
package garneRio.EduYunClient.ui.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public abstract class BaseTitleActivity extends BaseActivity
        implements TitleBar.BarClickListener, View.OnLayoutChangeListener {
    private int mDefualtTitleTextSize = 0;
    /**
     * Starting pixel size for side text before shrinking; 0 until contentInit runs.
     */
    private int mDefualtLeftTextSize = 0;
    /**
     * Keyboard threshold in pixels, computed on first use as a third of the screen height for the
     * current orientation.
     */
    private int mKeyBoardFlag = 0;
    private BaseLayout mBaseLayout;

    @Override
    public final void setContentView(int resource) {
        mBaseLayout = new BaseLayout(this, resource);
        super.setContentView(mBaseLayout);
        // contentInit must run before initTitle, because the title setters use the click listener
        // and default sizes it sets.
        contentInit();
        initTitle();
        mBaseLayout.addOnLayoutChangeListener(this);
    }

    @Override
    public final void setContentView(View layout) {
        mBaseLayout = new BaseLayout(this, layout);
        super.setContentView(mBaseLayout);
        contentInit();
        initTitle();
        mBaseLayout.addOnLayoutChangeListener(this);
    }

    // 初始化标题栏
    public abstract void initTitle();

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        onActivityVisibleDisplayChange();
        // Skipped when the old or new bottom is 0, as on the first layout pass.
        if (oldBottom != 0 && bottom != 0) {
            if (mKeyBoardFlag == 0) {
                //1/3屏幕高度，用来判断键盘弹起
                int screenHeight;
                // In portrait the larger screen dimension is taken as the height, in landscape the
                // smaller, whatever order the helper returns them in; a 1080x1920 portrait screen
                // gives a threshold of 640 px.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenHeight = Math.max(ScreenlUtil.getScreenHeight(this), ScreenlUtil.getScreenWidth(this));
                } else {
                    screenHeight = Math.min(ScreenlUtil.getScreenHeight(this), ScreenlUtil.getScreenWidth(this));
                }
                mKeyBoardFlag = screenHeight / 3;
            }
            // A bottom rising by more than the threshold means the keyboard opened; one dropping
            // by more means it closed; smaller changes are ignored. For example, with 640, a
            // bottom going from 1920 to 1100 (a change of 820) reports popup true.
            int heightDifference = oldBottom - bottom;
            if (heightDifference > mKeyBoardFlag) {
                onKeyboardPopListener(true);
            } else if (bottom - oldBottom > mKeyBoardFlag){
                onKeyboardPopListener(false);
            }
        }
    }

    /**
     * Hook called on every layout change of the root, before the keyboard check.
     */
    protected void onActivityVisibleDisplayChange(){

    }

    //软键盘状态变化
    protected void onKeyboardPopListener(boolean popup){

    }

    @Override
    protected void onDestroy() {
        // Null when setContentView was never called.
        if (mBaseLayout != null) {
            mBaseLayout.removeOnLayoutChangeListener(this);
        }
        super.onDestroy();
    }

    public void setTitleLeft(View left) {
        mBaseLayout.setTitleLeft(left);
    }

    public void setDefaultBack() {
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.backgray);
        // Takes its drawable state from the parent slot, so pressed and enabled looks follow the
        // title bar.
        back.setDuplicateParentStateEnabled(true);
        setTitleLeft(back);
    }

    public void setTitleRightImage(int resource) {
        // Resource 0 clears the right slot; otherwise an ImageView already there is reused and
        // only its image changes.
        if (resource == 0) {
            setTitleRight((View) null);
            return;
        }
        View rightView = mBaseLayout.getRightView();
        ImageView rightImage;
        if (rightView instanceof ImageView) {
            rightImage = (ImageView) rightView;
        } else {
            rightImage = new ImageView(this);
            rightImage.setDuplicateParentStateEnabled(true);
            setTitleRight(rightImage);
        }
        rightImage.setImageResource(resource);
    }

    public void setTitleRight(View right) {
        mBaseLayout.setTitleRight(right);
    }

    public void setTitleRight(CharSequence text) {
        // Empty or null text clears the slot. Otherwise an existing TextView is reused, or a
        // secondary-style one is created, and the text is shrunk from the default side size to fit
        // the left slot's maximum width.
        if (TextUtils.isEmpty(text)) {
            mBaseLayout.setTitleRight(null);
            return;
        }
        View rightView = mBaseLayout.getRightView();
        TextView rightTv;
        if (rightView instanceof TextView) {
            rightTv = (TextView) rightView;
        } else {
            rightTv = TitleBar.newSecondaryTitleTextView(this);
            mBaseLayout.setTitleRight(rightTv);
        }
        adjustTvTextSize(rightTv, mBaseLayout.getTitleBarLeftMaxWidth(), text, mDefualtLeftTextSize);
    }

    public void setTitleLeft(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mBaseLayout.setTitleLeft(null);
            return;
        }
        View leftView = mBaseLayout.getLeftView();
        TextView leftTv;
        if (leftView instanceof TextView) {
            leftTv = (TextView) leftView;
        } else {
            leftTv = TitleBar.newSecondaryTitleTextView(this);
            mBaseLayout.setTitleLeft(leftTv);
        }
        adjustTvTextSize(leftTv, mBaseLayout.getTitleBarLeftMaxWidth(), text, mDefualtLeftTextSize);
    }

    public void setTitleMiddle(View mid) {
        mBaseLayout.setTitleMiddle(mid);
    }

    public void setTitleMiddle(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            mBaseLayout.setTitleMiddle(null);
            return;
        }
        View midView = mBaseLayout.getMidView();
        TextView midTv;
        if (midView instanceof TextView) {
            midTv = (TextView) midView;
        } else {
            // A newly created middle title turns the middle slot's enabled state off; a reused
            // TextView keeps its state. Middle text is set without any resizing.
            midTv = TitleBar.newTitleTextView(this);
            mBaseLayout.setTitleMiddle(midTv);
            setMidEnabled(false);
        }
        midTv.setText(text);
    }

    public static void adjustTvTextSize(TextView tv, int maxWidth, CharSequence text, int defaultSize) {
        // Measures with a copy of the view's paint, so the view is untouched while sizes are
        // tried. The size drops by one pixel until the text fits maxWidth, then is applied in
        // pixels. For example, a default of 42 px with text too wide at 42 and 41 but not at 40
        // ends at 40.
        TextPaint paint = new TextPaint(tv.getPaint());
        float defaultTextSize = defaultSize;
        paint.setTextSize(defaultTextSize);
        // String and other CharSequence text use different measureText overloads; both measure the
        // whole text.
        if (text instanceof String) {
            while (paint.measureText((String) text) > maxWidth) {
                defaultTextSize--;
                paint.setTextSize(defaultTextSize);
            }
        } else {
            while (paint.measureText(text, 0, text.length()) > maxWidth) {
                defaultTextSize--;
                paint.setTextSize(defaultTextSize);
            }
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        tv.setText(text);
    }

    public void setTitleBarBackground(int color) {
        mBaseLayout.setTitleBarBackground(color);
    }

    public void setTitleVisibility(int visible) {
        mBaseLayout.setTitleVisibility(visible);
    }

    public void removeLeft() {
        mBaseLayout.removeLeft();
    }

    public void removeRight() {
        mBaseLayout.removeRight();
    }

    public void removeMid() {
        mBaseLayout.removeMid();
    }

    private void contentInit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pads the title bar down by the status bar height and makes the status bar
            // translucent, so the bar's background draws behind it; status icons are set dark.
            setViewFitStatusBar(getWindow(), getTitleBar());
            setLightStatusBar(true);
        }
        mBaseLayout.setBarClickListener(this);
        Resources resources = getResources();
        mDefualtTitleTextSize = resources.getDimensionPixelSize(R.dimen.title_textsize);
        mDefualtLeftTextSize = resources.getDimensionPixelSize(R.dimen.medium_textsize);
    }

    public TitleBar getTitleBar() {
        return mBaseLayout.getTitleBar();
    }

    public int getTitleHeight() {
        return mBaseLayout.getTitleBar().getTitleHeight();
    }

    @Override
    public void onClickLeft() {
        // Default left action closes the screen, matching the back image from setDefaultBack.
        finish();
    }

    @Override
    public void onClickMiddle() {

    }

    @Override
    public void onClickRight() {

    }

    public void setLeftEnabled(boolean enable) {
        // Does nothing when the slot is already in the requested state.
        if (enable == mBaseLayout.isLeftEnabled()) {
            return;
        }
        mBaseLayout.setLeftEnabled(enable);
    }

    public void setRightEnabled(boolean enable) {
        if (enable == mBaseLayout.isRightEnabled()) {
            return;
        }
        mBaseLayout.setRightEnabled(enable);
    }

    public void setMidEnabled(boolean enable) {
        if (enable == mBaseLayout.isMidEnabled()) {
            return;
        }
        mBaseLayout.setMidEnabled(enable);
    }

    public boolean isLeftEnabled() {
        return mBaseLayout.isLeftEnabled();
    }

    public boolean isRightEnabled() {
        return mBaseLayout.isRightEnabled();
    }

    public boolean isMidEnabled() {
        return mBaseLayout.isMidEnabled();
    }
}
