package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * Round image view of the meeting attendance screens. The drawing (circle filling the smaller
 * side, centre-cropped) lives in the shared view.CircleImageView.
 */
public class CircleImageView extends garneRio.EduYunClient.view.CircleImageView {

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
