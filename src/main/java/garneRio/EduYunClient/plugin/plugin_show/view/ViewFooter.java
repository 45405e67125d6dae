/*
 * Footer view for the andview refresh library. The library drives it through the IFooterCallBack
 * methods, each of which sets the status text and shows or hides an animated GIF spinner. The
 * footer builds its own layout in code: a centered horizontal row with the spinner followed by the
 * text. loadComplete lets the caller switch between text and spinner. Together with onStateLoading
 * it sets the mCanLoadMore flag that canLoadmore returns.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;

public class ViewFooter extends RelativeLayout implements IFooterCallBack{


    public ViewFooter(@NonNull Context context) {
        super(context);
        init();
    }

    public ViewFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewFooter(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * GIF spinner, declared as ImageView but built as a GifImageView.
     */
    private ImageView loadView;
    /**
     * Starts true; only loadComplete and onStateLoading change it.
     */
    private boolean mCanLoadMore = true;
    private TextView mTextView;
    private void init(){
        Context context = getContext();
        Resources resources = context.getResources();
        // Full width, with the height taken from the common_dp_40 dimension.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,resources.getDimensionPixelOffset(R.dimen.common_dp_40)));
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams linearLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the spinner-and-text row both horizontally and vertically in the footer.
        linearLayoutParams.addRule(CENTER_IN_PARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(linearLayout,linearLayoutParams);

        loadView = new GifImageView(context);
        loadView.setImageResource(R.drawable.video_buffer);
        LinearLayout.LayoutParams loadViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(loadView,loadViewParams);

        mTextView = new TextView(context);
        mTextView.setTextColor(resources.getColor(R.color.common_text_grey_color));
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(mTextView,textViewParams);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public int getFooterHeight() {
        // Returns 0 until the footer has been measured.
        return getMeasuredHeight();
    }

    @Override
    public void onStateNormal() {
        // Shows the "pull up to load more" prompt; only the text changes, so if
        // loadComplete(false) hid the text view it stays hidden.
        mTextView.setText("上拉加载更多");
        loadView.setVisibility(GONE);
    }

    @Override
    public void onStateReady() {
        // Shows the "release to see more" prompt once the drag has gone far enough, with the
        // spinner hidden.
        mTextView.setText("松开查看更多");
        loadView.setVisibility(GONE);
    }

    @Override
    public void onStateLoading() {
        mTextView.setText("正在加载");
        // Each load sets the flag back to true, even after loadComplete(true), so canLoadmore
        // reports true while loading.
        mCanLoadMore = true;
        loadView.setVisibility(VISIBLE);
    }

    @Override
    public void onStateFinish() {
        mTextView.setText("加载完成");
        loadView.setVisibility(GONE);
    }

    @Override
    public void onCompleted() {
        // Shows the "all loaded" text; unlike loadComplete, this does not change mCanLoadMore.
        mTextView.setText("全部加载完毕");
        loadView.setVisibility(GONE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * With true it shows the text, hides the spinner and marks that nothing more can load; with
     * false it does the reverse and shows the spinner only.
     */
    public void loadComplete(boolean completed){
        mCanLoadMore = !completed;
        if(completed){
            mTextView.setVisibility(VISIBLE);
            loadView.setVisibility(GONE);
        }else{
            mTextView.setVisibility(GONE);
            loadView.setVisibility(VISIBLE);
        }
    }

    /**
     * A flag stands for "more can be loaded", so this tracks the last
     * loadComplete or onStateLoading call.
     */
    public boolean canLoadmore(){
        return mCanLoadMore;
    }

}
