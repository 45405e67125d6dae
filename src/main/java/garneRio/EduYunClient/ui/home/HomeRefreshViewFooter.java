/*
 * Supplies the footer view for a pull-up-to-load list. It inflates its layout into itself. On each
 * state callback from the refresh library it swaps the hint text, and it shows the progress bar
 * only while loading. initView must run before any callback touches the two fields, and both
 * constructors make sure of this.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IFooterCallBack;

import garneRio.EduYunClient.R;

public class HomeRefreshViewFooter extends LinearLayout implements IFooterCallBack {

    private View mProgressBar;
    private TextView mHintView;


    public HomeRefreshViewFooter(Context context) {
        this(context, null);
    }

    public HomeRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Nothing changes on show; the text and spinner are set by the state callbacks.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {
        mProgressBar.setVisibility(GONE);
        mHintView.setText("\u5df2\u7ecf\u5230\u5e95\u90e8");
    }

    @Override
    public void onStateNormal() {
        mHintView.setText("\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a");
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStateReady() {
        mHintView.setText("\u677e\u5f00\u67e5\u770b\u66f4\u591a");
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onStateLoading() {
        mHintView.setText("\u6b63\u5728\u52a0\u8f7d");
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onStateFinish() {
        mHintView.setText("\u52a0\u8f7d\u5b8c\u6210");
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onCompleted() {
        mHintView.setText("\u6ca1\u6709\u66f4\u591a\u4e86~");
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public int getFooterHeight() {
        // Measured height is zero until the view has gone through a layout pass.
        return getMeasuredHeight();
    }

    public void initView(Context context) {
        // Inflated with no parent, so its layout params are set by hand after it is added.
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_refresh_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressBar = moreView.findViewById(R.id.home_footer_progressbar);
        mHintView = (TextView) moreView.findViewById(R.id.home_footer_hint_textview);
    }
}
