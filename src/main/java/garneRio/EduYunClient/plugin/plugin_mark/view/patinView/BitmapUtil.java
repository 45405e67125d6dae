/*
 * Static helpers that compute a fit scale for a bitmap and add centering translations to a Matrix;
 * the positioning methods use the bitmap's unscaled width and height.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {
	/**
	 * 获得图片自适应屏幕的一个缩放比例
	 * 
	 * @param w
	 *            屏幕宽度
	 * @param h
	 *            屏幕高度
	 */
	public static float zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = w / (float) width;
		float scale2 = h / (float) height;
		// Takes the larger ratio so the bitmap covers both sides: 200x100 into 400x400 gives 2 and
		// 4 and returns 4, making it 800x400.
		return scale < scale2 ? scale2 : scale;
	}

	/**
	 * 居中显示
	 */
	public static void setBitmapPosition(Bitmap bitmap, int w, int h, Matrix matrix) {
		// The subtraction and halving are integer math and round toward zero before the float
		// conversion: w 101 with width 50 gives 25.
		float x = (w - bitmap.getWidth()) / 2;
		float y = (h - bitmap.getHeight()) / 2;
		if (bitmap.getWidth() < w && bitmap.getHeight() < h) {
			matrix.postTranslate(x, y);	// 居中显示
		} else if (bitmap.getWidth() < w) {	// 水平居中
			matrix.postTranslate(x, 0);
		} else if (bitmap.getHeight() < h) {	// 垂直居中
			matrix.postTranslate(0, y);
		}
	}

	/**
	 * 居中显示
	 */
	public static void setBitmapPositionCenter(Bitmap bitmap, int w, int h, Matrix matrix) {
		float x = (w - bitmap.getWidth()) / 2;
		float y = (h - bitmap.getHeight()) / 2;
		matrix.postTranslate(x, y);
	}

	/**
	 * 使图片恢复到垂直居中显示
	 * 
	 * @param h
	 *            View高
	 * @param bitmapHeight
	 *            图片高
	 */
	public static void setBitmapVerticaPosition(int h, int bitmapHeight, Matrix matrix) {
		// This is negative when the bitmap is shorter than the view: h 800 with bitmapHeight 600
		// gives -100, so the bitmap moves down 100; a taller bitmap is left in place.
		float y = (bitmapHeight - h) / 2;	// 距离
		if (y < 0) {
			matrix.postTranslate(0, -y);
		}
	}
}
