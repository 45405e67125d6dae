/*
 * Lays out up to nine images: one image fills the content area at its own scaled size, two or
 * three sit in a row, four form a 2×2 square and more fill rows of three. setImageSize supplies
 * the square cell size and the gap. onMeasure derives the view size from the image count. setRect
 * gives each cell's rectangle in view coordinates for touch hits and partial redraws, and
 * translateDraw moves the canvas to the same cell while drawing, so the two must place cells
 * alike.
 */
package garneRio.EduYunClient.view.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 九宫格
 */
@SuppressWarnings("NullableProblems")
public class ImageView9 extends ImageViewMult{

	public ImageView9(Context context) {
		super(context);
	}

	public ImageView9(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView9(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ImageView9(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * 渲染区域
	 */
	@Override
	protected void setRect(final int index) {
		// An out-of-range index gives an empty rect, which invalidate_index answers with a
		// whole-view redraw.
		final int size = getImageSize();
		if (index < 0 || index >= size)
			this.mRect.setEmpty();
		else {
			int x = getPaddingLeft();
			int y = getPaddingTop();
			if (size == 1)
				mRect.set(x, y, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			else {
				if (index > 0) {
					// Cells step by size plus gap: with cells of 100 and a gap of 10, index 4
					// lands in column 1, row 1, which is 110 past the padding each way. Four
					// images are placed apart so that index 3 sits beside index 2 instead of
					// starting a new row of three.
					if (size == 4) {
						if (index == 1)
							x += mSingleSize + mSpace;
						else if (index == 2)
							y += mSingleSize + mSpace;
						else if (index == 3) {
							x += mSingleSize + mSpace;
							y += mSingleSize + mSpace;
						}
					} else {
						x += (mSingleSize + mSpace) * (index % 3);
						y += (mSingleSize + mSpace) * (index / 3);
					}
				}
				mRect.set(x, y, x + mSingleSize, y + mSingleSize);
			}
		}
	}

	@Override
	protected int getImageWidth(int index) {
		return mSingleSize;
	}

	@Override
	protected int getImageHeight(int index) {
		return mSingleSize;
	}

	@Override
	protected void invalidate_this() {
		this.requestLayout();
	}

	@Override
	protected void invalidate_index(int index) {
		// A lone image sets the measured size and mSingleMatrix in onMeasure, so loading it needs
		// a new layout; otherwise only its cell is repainted.
		if (this.getImageSize() == 1)
			this.requestLayout();
		else {
			setRect(index);
			if (this.mRect.isEmpty())
				invalidate();
			else
				invalidate(this.mRect);
		}
	}

	/**
	 * 设置边框粗细及图片大小
	 *
	 * @param size  图片大小
	 * @param space 边框粗细
	 */
	public void setImageSize(final int size, final int space) {
		// Negative or unchanged values are ignored; the cell size feeds every fit, so all
		// drawables are refitted before relayout.
		if (size >= 0 && space >= 0 && (mSingleSize != size || mSpace != space)) {
			mSingleSize = size;
			mSpace = space;
			configureAllBounds();//重设所有图片边界
			configureDefauleDrawableBounds();//重设默认边界
			this.requestLayout();//重绘布局
		}
	}

	int mSpace = 0;
	int mSingleSize = 0;

	@Override
	protected void configureDefauleDrawableBounds() {
		if (this.mDefaultDrawable != null) {
			int width = mDefaultDrawable.getIntrinsicWidth();
			int height = mDefaultDrawable.getIntrinsicHeight();
			// A default drawable with its own size keeps it and is center-cropped by
			// mDefaultMatrix; otherwise it is stretched to fill the cell.
			if (width > 0 && height > 0 && (width != mSingleSize || height != mSingleSize))
				mDefaultDrawable.setBounds(0, 0, width, height);
			else
				mDefaultDrawable.setBounds(0, 0, mSingleSize, mSingleSize);
			getMatrix(mDefaultDrawable, mDefaultMatrix, mSingleSize, mSingleSize);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int oTfullWidth = getPaddingLeft() + getPaddingRight();
		int oTfullHeight = getPaddingTop() + getPaddingBottom();
		int fullWidth = 0, fullHeight = 0;
		int size = getImageSize();
		if (size != 0) {
			if (size == 1) {
				Param param = getParam(0);
				if (param != null && !TextUtils.isEmpty(param.param) && param.drawable != null) {
					Drawable drawable = param.drawable;
					fullWidth = drawable.getIntrinsicWidth();
					fullHeight = drawable.getIntrinsicHeight();
					// A loaded lone image may be at most a full three-column row wide: with cells
					// of 100 and a gap of 10 that is 320, so a 640×480 image scales by 0.5 to
					// 320×240, and that scale is kept in mSingleMatrix for drawing. Until it
					// loads, it takes one cell.
					int validWidth = mSingleSize * 3 + mSpace * 2;
					if (fullWidth > validWidth) {
						float scale = 1.0f * validWidth / fullWidth;
						mSingleMatrix.setScale(scale, scale);
						fullWidth = validWidth;
						fullHeight = (int) (fullHeight * scale + 0.5f);
					} else
						mSingleMatrix.setScale(1, 1);
				} else {
					fullWidth = mSingleSize;
					fullHeight = mSingleSize;
				}
			} else if (size == 2 || size == 3) {
				fullWidth = mSingleSize * size + mSpace * (size - 1);
				fullHeight = mSingleSize;
			} else if (size == 4) {
				//2个
				fullWidth = mSingleSize * 2 + mSpace;
				fullHeight = mSingleSize * 2 + mSpace;
			} else {
				// Seven images, for example, give three rows of up to three.
				int rows = getRows();
				fullWidth = mSingleSize * 3 + mSpace * 2;
				fullHeight = mSingleSize * rows + mSpace * (rows - 1);
			}
		}
		setMeasuredDimension(fullWidth + oTfullWidth, fullHeight + oTfullHeight);
	}


	@Override
	protected void DrawDrawable(Canvas canvas, final int index) {
		ImageViewMult.Param param = getParam(index);
		if (param == null)
			return;
		Drawable drawable = param.drawable;
		if (drawable == null)
			drawable = mDefaultDrawable;
		if (drawable == null)
			return;

		int count = canvas.getSaveCount();
		canvas.save();

		translateDraw(canvas, index);
		// The default drawable stands in for unloaded images and is clipped to the cell. A lone
		// loaded image is drawn unclipped at the onMeasure scale. Other images are clipped to the
		// cell and cropped by their configureBounds matrix, which is null when no transform is
		// needed.
		if (mDefaultDrawable != null && mDefaultDrawable == drawable) {
			canvas.clipRect(0, 0, mSingleSize, mSingleSize);
			canvas.concat(mDefaultMatrix);
		} else if (this.getImageSize() == 1) {
			canvas.concat(mSingleMatrix);
		} else {
			canvas.clipRect(0, 0, mSingleSize, mSingleSize);
			if (param.matrix != null)
				canvas.concat(param.matrix);
		}
		drawable.draw(canvas);
		canvas.restoreToCount(count);
	}

	/**
	 * 平移canvas
	 *
	 * @param canvas
	 * @param index
	 */
	private void translateDraw(Canvas canvas, final int index) {
		final int size = getImageSize();
		// Offsets match setRect minus the padding, which onDraw has already applied.
		if (size <= 1 || index == 0)
			return;
		if (size == 4) {
			if (index == 1)
				canvas.translate(mSingleSize + mSpace, 0);
			else if (index == 2)
				canvas.translate(0, mSingleSize + mSpace);
			else if (index == 3)
				canvas.translate(mSingleSize + mSpace, mSingleSize + mSpace);
		} else {
			int x = index % 3;
			int y = index / 3;
			canvas.translate((mSingleSize + mSpace) * x, (mSingleSize + mSpace) * y);
		}
	}

	/**
	 * 获取需要有多少行
	 *
	 * @return
	 */
	private int getRows() {
		int size = this.getImageSize();
		if (size == 0)
			return 0;
		// Rounds up to whole rows of three: five images give 1 + 1 = 2 rows.
		return (size / 3) + (size % 3 == 0 ? 0 : 1);
	}

	final Matrix mDefaultMatrix = new Matrix();
	final Matrix mSingleMatrix = new Matrix();

	@Override
	protected int getMultSize() {
		return 9;
	}

}
