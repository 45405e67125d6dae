/*
 * Measures text bounds at a paint's actual text size, and gives the distance between the first two
 * touch pointers of an event.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

public class PaintUtil {
	public static Rect measureText(SerializablePaint paint, String text) {
		Rect rect = new Rect();
		Paint bgPat = new Paint(paint);
		bgPat.setTextSize(paint.getActualTextSize());
		bgPat.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}

	/**
	 * 获取两点间的距离
	 * 
	 * @return float
	 */
	public static float getDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Needs at least two pointers; pointers at (0,0) and (3,4) give 5.
		return (float) Math.sqrt(x * x + y * y);
	}
}
