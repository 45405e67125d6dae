package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcelable;

/**
 * Draw shape
 */
public abstract class DrawShape implements Parcelable {

    /**
     * paint used to draw the shape
     */
    SerializablePaint paint;

    /**
     * The matrix maps shape coordinates onto the canvas.
     */
    public abstract void draw(Canvas canvas, Matrix matrix);

    public abstract DrawShape clone(float scale);

}
