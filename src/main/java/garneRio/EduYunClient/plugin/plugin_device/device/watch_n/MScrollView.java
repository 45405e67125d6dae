/*
 * A ScrollView that forwards each scroll-position change to one optional listener, after the
 * normal ScrollView handling has run.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MScrollView extends ScrollView {
    public MScrollView(Context context) {
        super(context);
    }

    public MScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface onScrollChangeListener{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    onScrollChangeListener scrollListener;

    /**
     * Takes this class's own listener type, so it is an overload beside the platform's
     * View.setOnScrollChangeListener, not an override; passing null stops forwarding.
     */
    public void setOnScrollChangeListener(onScrollChangeListener listener){
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so the listener sees the view after the base class has
        // handled the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener!=null){
            scrollListener.onScrollChanged(l,t,oldl,oldt);
        }
    }
}
