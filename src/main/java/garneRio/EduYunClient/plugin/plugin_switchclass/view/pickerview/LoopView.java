/*
 * Draws a list of lesson time entries as a vertical wheel picker: nine rows bent around a half
 * circle, with the centre row drawn in black between two divider lines. The shared state is
 * totalScrollY, the distance scrolled from the start item positon. Touch moves change it directly;
 * LoopTimerTask changes it from a Timer thread and posts codes to MessageHandler, so redraws and
 * snapping run on the handler's thread. Until setList supplies a list, nothing is drawn and the
 * measured size stays zero.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Timer;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeChoseEntity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoopView extends View {
    /**
     * Timer of the most recently started scroll animation; each start creates a new Timer.
     */
    Timer mTimer;
    /**
     * MessageHandler bound to the looper of the thread that constructs the view; timer tasks post
     * 1000 to redraw and 2000 to snap through it.
     */
    Handler handler;
    Context context;
    /**
     * paintA draws rows outside the centre band, paintB the centre row, and paintC the two divider
     * lines.
     */
    Paint paintA;
    Paint paintB;
    Paint paintC;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener simpleOnGestureListener;
    public LoopListener loopListener;
    /**
     * Items shown; each row's text is name, begin and end joined with spaces and 至.
     */
    List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> arrayList;
    int textSize;
    int itemMaxWidth;
    /**
     * Height of the sample text from measureItems; the row pitch is itemHeight ×
     * lineSpacingMultiplier.
     */
    int itemHeight;
    /**
     * Arc length covering the visible rows; radius and measuredHeight are derived from it in
     * setupLayout.
     */
    int halfCircumference;
    int radius;
    int measuredHeight;
    int measuredWidth;
    /**
     * Rows laid out per draw; onDraw's offset of 4 puts the current item in the middle of these 9
     * slots.
     */
    int visibleItemCount;
    int scrollItemOffset;
    /**
     * topLineY and bottomLineY are the y positions of the divider lines around the centre row.
     */
    int topLineY;
    int bottomLineY;
    /**
     * Index shown in the centre row, recomputed on every onDraw.
     */
    int mCurrentItem;
    boolean isViewYear = true;
    float lastTouchY;// 按下时的y坐标
    float rawTouchY;
    float touchDeltaY;// y坐标的位移
    int totalScrollY;// 滚动的总y轴距离
    float lineSpacingMultiplier;
    boolean isLoop;
    int colorGray;
    int colorBlack;
    int colorGrayLight;
    /**
     * Index centred when totalScrollY is 0; -1 lets setupLayout choose one.
     */
    int positon;
    private int mSelectItem;

    public LoopView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        textSize=0;
        colorGray=-5263441;
        colorBlack=-13553359;
        colorGrayLight=-3815995;
        lineSpacingMultiplier=2.0f;
        isLoop=true;
        positon=-1;
        visibleItemCount=9;
        lastTouchY=0.0f;
        rawTouchY=0.0f;
        touchDeltaY=0.0f;
        totalScrollY=0;
        simpleOnGestureListener=new LoopViewGestureListener(this);
        handler= new MessageHandler(this);
        // All three constructors set the same defaults and then call initLoopView, so a size set
        // here must be set in each of them.
        initLoopView(context);
    }

    public LoopView(Context context)
    {
        super(context);
        textSize=0;
        colorGray=-5263441;
        colorBlack=-13553359;
        colorGrayLight=-3815995;
        lineSpacingMultiplier=2.0f;
        isLoop=true;
        positon=-1;
        visibleItemCount=9;
        lastTouchY=0.0f;
        rawTouchY=0.0f;
        touchDeltaY=0.0f;
        totalScrollY=0;
        simpleOnGestureListener=new LoopViewGestureListener(this);
        handler = new MessageHandler(this);
        initLoopView(context);
    }

    public LoopView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset,i);
        textSize=0;
        colorGray=-5263441;
        colorBlack=-13553359;
        colorGrayLight=-3815995;
        lineSpacingMultiplier=2.0f;
        isLoop=true;
        positon=-1;
        visibleItemCount=9;
        lastTouchY=0.0f;
        rawTouchY=0.0f;
        touchDeltaY=0.0f;
        totalScrollY=0;
        simpleOnGestureListener=new LoopViewGestureListener(this);
        handler = new MessageHandler(this);
        initLoopView(context);
    }

    public void setIsViewYear(boolean isYear){
        isViewYear = isYear;
    }

     private void initLoopView(Context context)
    {
        this.context = context;
        // At density 3 this gives textSize 54 px.
        setTextSize(18F);
    }

    static int getSelectItem(LoopView loopview)
    {
        return loopview.getCurrentItem();
    }

    static void resumeScroll(LoopView loopview)
    {
        loopview.startSmoothScroll();
    }

    /**
     * Rebuilds the paints, gesture detector and wheel geometry from the current list; setList and
     * every onMeasure call it.
     */
    private void setupLayout()
    {
        if(arrayList == null)
            return;
        paintA = new Paint();
        paintA.setColor(colorGray);
        paintA.setAntiAlias(true);
        paintA.setTypeface(Typeface.MONOSPACE);
        paintA.setTextSize(textSize);
        paintB = new Paint();
        paintB.setColor(colorBlack);
        paintB.setAntiAlias(true);
        paintB.setTextScaleX(1.0F);
        paintB.setTypeface(Typeface.MONOSPACE);
        paintB.setTextSize(textSize);
        paintC = new Paint();
        paintC.setColor(colorGrayLight);
        paintC.setAntiAlias(true);
        paintC.setTypeface(Typeface.MONOSPACE);
        paintC.setTextSize(textSize);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(1, null);
        gestureDetector = new GestureDetector(context, simpleOnGestureListener);
        // Long press is off, so a held finger is not treated as a long press by the detector.
        gestureDetector.setIsLongpressEnabled(false);
        measureItems();
        // With itemHeight 20, multiplier 2 and 9 rows: halfCircumference 320, measuredHeight 203,
        // radius 101, topLineY 81 and bottomLineY 121.
        halfCircumference = (int)((float)itemHeight * lineSpacingMultiplier * (float)(visibleItemCount - 1));
        measuredHeight = (int)(2.0D * (double)halfCircumference / 3.1415926535897931D);
        radius = (int)((double)halfCircumference / 3.1415926535897931D);
        measuredWidth = itemMaxWidth + textSize;
        topLineY = (int)(((float)measuredHeight - (float)itemHeight * lineSpacingMultiplier) / 2.0F);
        bottomLineY = (int)(((float)measuredHeight + (float)itemHeight * lineSpacingMultiplier) / 2.0F);
        // The start item is chosen only once: with looping and 5 items it is 3; without looping it
        // is 0.
        if(positon == -1)
        {
            if(isLoop)
                positon = (arrayList.size() + 1) / 2;
            else
                positon = 0;

        }
        mCurrentItem = positon;
    }

    /**
     * itemMaxWidth becomes the widest row text; itemHeight is the height of the fixed sample 星期,
     * the same on every pass. Both fields only grow, because neither is reset.
     */
    private void measureItems()
    {
        Rect rect = new Rect();
        for(int i = 0; i < arrayList.size(); i++)
        {
            String s = arrayList.get(i).name + "   "+ arrayList.get(i).begin +"   至   " + arrayList.get(i).end;
            paintB.getTextBounds(s, 0, s.length(), rect);
            int j = rect.width();
            if(j > itemMaxWidth)
                itemMaxWidth = j;
            paintB.getTextBounds("星期", 0, 2, rect);
            int k = rect.height();
            if(k > itemHeight)
                itemHeight = k;
        }

    }

    /**
     * Hands the distance past the last row boundary to an MTimer run every 10 ms on a new Timer;
     * for example, totalScrollY 130 with a 40 px pitch gives 10.
     */
    private void startSmoothScroll()
    {
        int i =(int)((float)totalScrollY % ((float)itemHeight * lineSpacingMultiplier));
        mTimer = new Timer();
        mTimer.schedule(new MTimer(this,i,mTimer), 0L, 10L);
    }

    public final void setNotLoop()
    {
        isLoop = false;
    }

    public final void setCyclic(boolean flag)
    {
        isLoop = flag;
    }

    /**
     * Non-positive sizes are ignored; others are multiplied by the display density to get pixels.
     */
    public final void setTextSize(float f)
    {
        if(f > 0.0F)
            textSize = (int)(context.getResources().getDisplayMetrics().density * f);
    }

    /**
     * Resetting totalScrollY makes item i the centre row; the snap then starts from an offset of
     * 0.
     */
    public final void setCurrentItem(int i)
    {
        positon = i;
        totalScrollY = 0;
        startSmoothScroll();
        invalidate();
    }

    public final void setListener(LoopListener loopItemSelectedListener)
    {
        loopListener = loopItemSelectedListener;
    }

    public final void setList(List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> list)
    {
        arrayList = list;
        setupLayout();
        invalidate();
    }

    /**
     * Values of zero or below are reported as 0.
     */
    public final int getCurrentItem()
    {
        if(mCurrentItem <= 0)
            return 0;
        else
            return mCurrentItem;
    }

    /**
     * Starts a LoopTimerTask with fling velocity f, run every 20 ms on a new Timer.
     */
    protected final void startFlingScroll(float f)
    {
        mTimer = new Timer();
        mTimer.schedule(new LoopTimerTask(this, f, mTimer), 0L, 20L);
    }

    /**
     * Runs a MyTimerTask with offset i every 20 ms on a new Timer.
     */
    protected final void startSnapScroll(int i)
    {
        mTimer = new Timer();
        mTimer.schedule(new MyTimerTask(this, i, mTimer), 0L, 20L);
    }

    protected final void notifyItemSelected()
    {
        // The new Handler belongs to the calling thread, and LoopRunnable reports the item 200 ms
        // later.
        if(loopListener != null)
            (new Handler()).postDelayed(new LoopRunnable(this), 200L);
    }

    protected void onDraw(Canvas canvas)
    {
        if(arrayList == null)
        {
            super.onDraw(canvas);
            return;
        }
        String[] listItem = new String[visibleItemCount];
        // Whole rows scrolled: with a 40 px pitch, totalScrollY 130 gives 3; with positon 2 and 5
        // items, the centre becomes 5, which wraps to 0 when looping. Java's % keeps the sign, so
        // -50 gives -1 and a centre of 1.
        scrollItemOffset = (int)((float)totalScrollY / ((float)itemHeight * lineSpacingMultiplier));
        mCurrentItem = positon + scrollItemOffset % arrayList.size();
        if(!isLoop)
        {
            if(mCurrentItem < 0)
                mCurrentItem = 0;
            if(mCurrentItem > arrayList.size() - 1)
                mCurrentItem = arrayList.size() - 1;
        } else
        {
            if(mCurrentItem < 0)
                mCurrentItem += arrayList.size();
            if(mCurrentItem > arrayList.size() - 1)
                mCurrentItem -= arrayList.size();
        }
        // Part-row remainder, 10 in the example above, which shifts every row up by that many
        // pixels.
        int j = (int)(totalScrollY % (lineSpacingMultiplier * itemHeight));
        for(int i = 0; i < visibleItemCount; i++)
        {
            // Slot 4 holds the current item; looping wraps indices past either end, otherwise
            // those slots get empty text.
            int l = mCurrentItem - (4 - i);
            if(isLoop)
            {
                if(l < 0)
                    l += arrayList.size();
                if(l > arrayList.size() - 1)
                    l -= arrayList.size();
                listItem[i] = arrayList.get(l).name + "   "+ arrayList.get(l).begin +"   至   " + arrayList.get(l).end;
            } else
            if(l < 0)
                listItem[i] = "";
            else
            if(l > arrayList.size() - 1)
                listItem[i] = "";
            else
                listItem[i] = arrayList.get(l).name + "   "+ arrayList.get(l).begin +"   至   " + arrayList.get(l).end;
        }
        int i1 = (measuredWidth - itemMaxWidth) / 2;
        canvas.drawLine(0.0F, topLineY, measuredWidth, topLineY, paintC);
        canvas.drawLine(0.0F, bottomLineY, measuredWidth, bottomLineY, paintC);
        for(int k = 0; k < visibleItemCount; k++)
        {
            canvas.save();
            // Each slot's position along the arc becomes an angle: d1 = π·d / halfCircumference
            // radians and f = 90 − d1 in degrees. Slot 0 with no remainder gives f = 90 and is
            // skipped; slot 4 with a 40 px pitch and halfCircumference 320 gives d1 = π/2 and f =
            // 0, the centre.
            double d = (float)(k * itemHeight) * lineSpacingMultiplier - (float)j;
            double d1 = 3.1415926535897931D * (d / (double)halfCircumference);
            float f= (float)(90D - (d1 / 3.1415926535897931D) * 180D);
            // 旋转角度超出可见半圆的项不绘制
            if(f >= 90.0F || f <= -90.0F)
            {
                canvas.restore();
            } else
            {
                // Vertical offset on the circle, less half a squashed row; the scale by sin(d1)
                // flattens rows near the edges. For the centre row with radius 101 and itemHeight
                // 20: 101 − 0 − 10 = 91.
                int radius_nowd = (int)((double)radius - Math.cos(d1) * (double)radius - (Math.sin(d1) * (double)itemHeight) / 2D);
                canvas.translate(0.0F, radius_nowd);
                canvas.scale(1.0F, (float)Math.sin(d1));
                String item =listItem[k];
                // The row text size comes from a dimension resource on every draw, replacing
                // textSize for drawing; measureItems measured with textSize.
                paintA.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_14));
                paintB.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_14));//控制字体大小
                // Text is centred within the view width less an inset lx on each side; an empty
                // row starts at lx.
                int lx = (int) (topLineY + getLeft()*0.5);//左侧起始位置
                Rect rect = new Rect();
                paintB.getTextBounds(item, 0, item.length(), rect);
                int textWidth = rect.width(); //当前项文字的宽度
                int availableWidth = getWidth()-2*lx; //可用宽度
                i1 = lx;
                if(textWidth>0){
                    i1 = (int) (lx+ (double) (availableWidth - textWidth) *0.5);
                }
                // A row crossing the top line is drawn twice: clipped gray above the line and
                // black below it.
                if(radius_nowd <= topLineY && itemHeight + radius_nowd >= topLineY)
                {
                    canvas.save();
                    canvas.clipRect(0, 0, measuredWidth, topLineY - radius_nowd);
                    canvas.drawText(listItem[k], i1, itemHeight, paintA);
                    canvas.restore();
                    canvas.save();
                    canvas.clipRect(0, topLineY - radius_nowd, measuredWidth, (int)((float)itemHeight * lineSpacingMultiplier));
                    canvas.drawText(listItem[k], i1, itemHeight, paintB);
                    canvas.restore();
                } else
                if(radius_nowd <= bottomLineY && itemHeight + radius_nowd >= bottomLineY)
                {
                    canvas.save();
                    canvas.clipRect(0, 0, measuredWidth, bottomLineY - radius_nowd);
                    canvas.drawText(listItem[k], i1, itemHeight, paintB);
                    canvas.restore();
                    canvas.save();
                    canvas.clipRect(0, bottomLineY - radius_nowd, measuredWidth, (int)((float)itemHeight * lineSpacingMultiplier));
                    canvas.drawText(listItem[k], i1, itemHeight, paintA);
                    canvas.restore();
                } else
                if(radius_nowd >= topLineY && radius_nowd + itemHeight <= bottomLineY)
                {
                    canvas.clipRect(0, 0, measuredWidth, (int)((float)itemHeight * lineSpacingMultiplier));
                    canvas.drawText(listItem[k], i1, itemHeight, paintB);
                    mSelectItem = arrayList.indexOf(listItem[k]);
                } else
                {
                    canvas.clipRect(0, 0, measuredWidth, (int)((float)itemHeight * lineSpacingMultiplier));
                    canvas.drawText(listItem[k], i1, itemHeight, paintA);
                }
                canvas.restore();
            }
        }

        super.onDraw(canvas);
    }

    /**
     * The size comes only from setupLayout's geometry; the measure specs from the parent are not
     * used.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setupLayout();
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        switch(motionevent.getAction())
        {
            case MotionEvent.ACTION_MOVE:
                rawTouchY = motionevent.getRawY();
                // Moving the finger up gives a positive delta, raising totalScrollY toward later
                // items.
                touchDeltaY = lastTouchY - rawTouchY;
                lastTouchY = rawTouchY;
                totalScrollY = (int)((float)totalScrollY + touchDeltaY);
                // Without looping, scrolling cannot go above the first item, -positon rows from
                // the start.
                if(!isLoop)
                    if(totalScrollY <= (int)((float)(-positon) * (lineSpacingMultiplier * (float)itemHeight)))
                        totalScrollY = (int)((float)(-positon) * (lineSpacingMultiplier * (float)itemHeight));
	            break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = motionevent.getRawY();
                break;
            // UP, CANCEL and other actions go only to the gesture detector; an UP it does not
            // handle starts the snap.
            default:
                if(!gestureDetector.onTouchEvent(motionevent) && motionevent.getAction() == MotionEvent.ACTION_UP)
                    startSmoothScroll();
                return true;
        }

        // The clamp at the last item applies whether or not the list loops: with 5 items, positon
        // 3 and a 40 px pitch, the limit is 40.
        if(totalScrollY < (int)((float)(arrayList.size() - 1 - positon) * (lineSpacingMultiplier * (float)itemHeight)))
        {
            invalidate();
        }else{
            totalScrollY = (int)((float)(arrayList.size() - 1 - positon) * (lineSpacingMultiplier * (float)itemHeight));
            invalidate();
        }

        // DOWN and MOVE also reach the gesture detector, so it sees the whole gesture.
        if(!gestureDetector.onTouchEvent(motionevent) && motionevent.getAction() == MotionEvent.ACTION_UP)
            startSmoothScroll();
        return true;
    }

}
