/*
 * A drawable stroke that pairs a serializable path with a serializable paint. It can be drawn
 * through a matrix, copied at a new scale, and written to and read back from a Parcel.
 */
package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Draw path line
 */
public class DrawPath extends DrawShape {

	private SerializablePath path;

	/**
	 * @param path path
	 * @param paint paint
	 */
	public DrawPath(SerializablePath path, SerializablePaint paint) {
		this.path = path;
		this.paint = paint;
	}

	@Override
	public void draw(Canvas canvas, Matrix matrix) {
		// Transforms the stored path itself, so each draw applies the matrix on top of any earlier
		// ones.
		path.transform(matrix);
		canvas.drawPath(path, paint.setStrokeWidth());
	}

	@Override
	public DrawShape clone(float scale) {
		// Builds a new paint from this one and scales only that new paint, so setScale does not
		// touch this shape's paint object.
		SerializablePaint paint = new SerializablePaint(this.paint);
		paint.setScale(scale);
		return new DrawPath(new SerializablePath(path), paint);
	}

	// Get paint/path from Parcel
	private DrawPath(Parcel in) {
		// Reads in the order writeToParcel writes, paint then path; changing one order without the
		// other breaks unparceling.
		paint = (SerializablePaint) in.readSerializable();
		path = (SerializablePath) in.readSerializable();
	}

	/**
	 * Put paint/path into Parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(paint);
		dest.writeSerializable(path);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR so Android can rebuild DrawPath instances from a
	 * Parcel.
	 */
	public static final Creator<DrawPath> CREATOR = new Creator<DrawPath>() {

		@Override
		public DrawPath[] newArray(int size) {
			return new DrawPath[size];
		}

		@Override
		public DrawPath createFromParcel(Parcel source) {
			return new DrawPath(source);
		}
	};
}
