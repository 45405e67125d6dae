package garneRio.EduYunClient.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * DrawerLayout that can be laid out with wrap_content: DrawerLayout insists on exact sizes, so
 * any other measure is turned into an exact one of the offered size.
 */
public class MDrawerLayout extends DrawerLayout {

    public MDrawerLayout(Context context) {
        super(context);
    }

    public MDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever the mode, the size the parent offered becomes an exact size. With UNSPECIFIED
        // that size can be 0.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
