/*
 * Pull-to-refresh header that shows an animated GIF, switching between a pull-down animation and a
 * refreshing animation as the refresh library reports state changes. Every constructor path runs
 * initView once, which adds a full-width image view 90dp tall and decodes both GIFs up front.
 * currentDrawable records which GIF is displayed, so repeated state callbacks do not reassign the
 * image.
 */
package garneRio.EduYunClient.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;

public class CommonRefreshViewHeader extends LinearLayout implements IHeaderCallBack {
    GifImageView gifImageView;

    /**
     * Either may be null if decoding its resource failed; the state callbacks then leave the image
     * unchanged.
     */
    GifDrawable beginDrawable;
    GifDrawable refreshDrawable;
    GifDrawable currentDrawable;

    public CommonRefreshViewHeader(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Delegates to the three-argument constructor, which calls initView, so this path does not
     * call it again.
     */
    public CommonRefreshViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonRefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public CommonRefreshViewHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        gifImageView = new GifImageView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,context.getResources().getDimensionPixelSize(R.dimen.common_dp_90));
        addView(gifImageView,params);

        try {
            beginDrawable = new GifDrawable(context.getResources(), R.drawable.gif_dropdown_refresh);
        } catch (Resources.NotFoundException | IOException e) {
            e.printStackTrace();
            beginDrawable = null;
        }

        try {
            refreshDrawable = new GifDrawable(context.getResources(), R.drawable.gif_refresh_ing);
        } catch (Resources.NotFoundException | IOException e) {
            e.printStackTrace();
            refreshDrawable = null;
        }

    }

    @Override
    public void onHeaderMove(double v, int i, int i1) {

    }

    @Override
    public void onStateReady() {

    }

    @Override
    public void onStateNormal() {
        // Switches to the pull-down GIF only if it loaded and isn't already shown; two
        // onStateNormal calls in a row set the image once.
        if(beginDrawable!=null&&beginDrawable!= currentDrawable){
            currentDrawable = beginDrawable;
            gifImageView.setImageDrawable(beginDrawable);
        }

    }

    @Override
    public void onStateRefreshing() {
        if(refreshDrawable!=null&&refreshDrawable!= currentDrawable){
            currentDrawable = refreshDrawable;
            gifImageView.setImageDrawable(refreshDrawable);
        }
    }

    @Override
    public void onStateFinish() {

    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public int getHeaderHeight() {
        // The measured height is 0 until the view has been through a measure pass.
        return getMeasuredHeight();
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
    }

}
