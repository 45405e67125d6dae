/*
 * Draws a radar-style panel: three dashed diameters through the centre (one vertical, two at 30
 * and 150 degrees) with a square scan bitmap centred over them, and can spin that bitmap.
 * onMeasure sizes the view once and derives the centre, radii and scaled bitmap from the width,
 * and onDraw relies on those values, so a measure pass must finish before drawing. setSearching
 * switches the spin on or off. While it is on, each onDraw advances the angle by 3 degrees and
 * calls invalidate to schedule the next frame.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import garneRio.EduYunClient.R;

@SuppressLint("DrawAllocation")
public class RadarView extends View {

	private Paint mPaint;
	private int mWidth;
	private int mHeight;
	int mCx;//原点的x坐标
	int mCy;//原点的y坐标
	int mOutsideRadius;//外圆半径
	int mInsideRadius;//内圆半径
	private Bitmap mScanBmp;//扫描图片
	/**
	 * Margin taken off the width. onMeasure sets it to a tenth of mWidth, e.g. 40 for a 400 px
	 * width.
	 */
	int mOutWidth = 0;//外部容器的大小
	private boolean isSearching = false;//默认不旋转
	/**
	 * While searching, this angle grows by 3 degrees each frame. When searching stops the bitmap
	 * is drawn unrotated, but the angle is kept, so the next start carries on from where it was.
	 */
	private int mOffsetArgs = 0;//扫描背景的偏移角度
	private Context mContext;
	public RadarView(Context context) {
		super(context);
		init(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context) {
		// 初始化相关
		mPaint = new Paint();
		mContext = context;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This block runs only while a dimension is still 0, so the geometry and bitmap are
		// computed once and kept on later measures. super.onMeasure above still records the
		// measured size itself.
		if(0 == mWidth || 0 == mHeight){
			int defaultWidth = getSuggestedMinimumWidth();//获取视图建议的最小宽度
			int defaultHeight = getSuggestedMinimumHeight();//获取视图建议的最小高度
			mWidth = resolveMeasured(widthMeasureSpec, defaultWidth);
			mHeight = resolveMeasured(heightMeasureSpec, defaultHeight);

			Bitmap mScanBmpTemp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.saomiao);
			//mWidth - mOutWidth = 2*mOutsideRadius 是绘制图片的最基本的矩形框宽高
			mScanBmp = Bitmap.createScaledBitmap(mScanBmpTemp, Math.max(1, mWidth - mOutWidth), Math.max(1, mWidth - mOutWidth), false);

			mCx = mWidth/2;
			mCy = mHeight/2;
			mOutWidth = mWidth/10;
			//外圆半径
			mOutsideRadius = mWidth/2;
			//内圆半径
			int insideWidth = mWidth-mOutWidth;
			// For mWidth 400 this gives mOutWidth 40, insideWidth 360 and mInsideRadius 45, so the
			// dashed diagonals in onDraw reach 4*45 = 180 px from the centre.
			mInsideRadius = insideWidth/4/2;
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setAntiAlias(true);//抗锯齿
		mPaint.setStyle(Paint.Style.STROKE);//描边样式
		mPaint.setStrokeWidth(3f);//粗细
		mPaint.setColor(0xffcbcbcb);//灰色
		// Each dash is 50 px drawn and 35 px blank, with the pattern starting 10 px in.
		DashPathEffect effects = new DashPathEffect(new float[]{50f,35f},10);//虚线
		mPaint.setPathEffect(effects);

		/********************绘制最外边的三条虚线********************/
		Path path = new Path();
		//竖直方向的虚线
		path.moveTo(mCx, mHeight - mOutWidth / 2);
		// The vertical line stops half a margin short of each edge, e.g. it runs from mHeight-20
		// to 20 for a 40 px margin.
		path.lineTo(mCx, mOutWidth / 2);
		canvas.drawPath(path, mPaint);

		//从原点到30
		double radian30 = Math.toRadians(30);
		int x30 = (int) (mCx + (mInsideRadius * 4) * Math.cos(radian30));
		// Screen y grows downward, so 30 degrees points right of and below the centre. With radius
		// 180, the int cast gives x30 = mCx+155 and y30 = mCy+90.
		int y30 = (int) (mCy + (mInsideRadius * 4) * Math.sin(radian30));

		//从原点到180+30
		double radian210 = Math.toRadians(180 + 30);
		int x210 = (int) (mCx + (mInsideRadius * 4) * Math.cos(radian210));
		int y210 = (int) (mCy + (mInsideRadius * 4) * Math.sin(radian210));

		//添加画第二条虚线，30度那条
		path.reset();
		path.moveTo(x30, y30);
		path.lineTo(x210, y210);
		canvas.drawPath(path, mPaint);

		//从原点到150
		double radian150 = Math.toRadians(150);
		int x150 = (int) (mCx + (mInsideRadius * 4) * Math.cos(radian150));
		int y150 = (int) (mCy + (mInsideRadius * 4) * Math.sin(radian150));

		//从原点到180+150
		double radian330 = Math.toRadians(180 + 150);
		int x330 = (int) (mCx + (mInsideRadius * 4) * Math.cos(radian330));
		int y330 = (int) (mCy + (mInsideRadius * 4) * Math.sin(radian330));

		//添加画第三条虚线，150度那条
		path.reset();
		path.moveTo(x150, y150);
		path.lineTo(x330, y330);
		canvas.drawPath(path, mPaint);

		canvas.save();
		// The rotation pivots on the centre, so the bitmap stays centred while it turns.
		if(isSearching){
			//旋转扫描图片
			canvas.rotate(mOffsetArgs, mCx, mCy);
			canvas.drawBitmap(mScanBmp, mCx - mScanBmp.getWidth()/2, mCy -mScanBmp.getHeight()/2, null);
			mOffsetArgs = mOffsetArgs+3;
		}else{
			canvas.drawBitmap(mScanBmp, mCx - mScanBmp.getWidth()/2, mCy -mScanBmp.getHeight()/2, null);
		}

		if(isSearching){
			// Asking for a redraw from inside onDraw repeats the drawing every frame, which gives
			// a continuous 3-degree-per-frame spin until setSearching(false).
			invalidate();//仅当搜索时旋转，默认不搜索
		}

	}
	
	/**
	 * The invalidate makes a stop show the unrotated bitmap at once, and makes a start kick off
	 * the self-repeating redraws.
	 */
	public void setSearching(boolean isSearching){
		this.isSearching = isSearching;
		//重新绘图
		invalidate();
	}
	
	//视图的默认大小由 measure 事件决定
	private int resolveMeasured(int measureSpec, int desired){
		// AT_MOST takes the smaller of the limit and the suggested minimum, UNSPECIFIED takes the
		// suggested minimum, and EXACTLY or any other mode takes the given size. For example,
		// AT_MOST 600 with desired 0 gives 0, which leaves onMeasure's guard open for the next
		// pass.
		int result = 0;
		int size = View.MeasureSpec.getSize(measureSpec);//获取size的值
		switch (View.MeasureSpec.getMode(measureSpec)){//获取mode的值
			case View.MeasureSpec.AT_MOST://当布局时给出wrap_content的时候，一般是最小值
				result = Math.min(size, desired);
				break;
			case View.MeasureSpec.UNSPECIFIED:
				result = desired;
				break;
			case View.MeasureSpec.EXACTLY://当布局时给出fill parent 或具体值时,measureSpec的size就是实际值
			default:
				result = size;
		}

		return result;
	}
	
}
