/*
 * Adds one heart ImageView per like at the bottom centre, plays a short grow-in followed by a
 * curved rise that fades it out, and removes the view when the animation ends. Queued likes are
 * counted in mPendingCount and released by a main-thread runnable that reposts itself every
 * QUEUE_INTERVAL while any remain. mAnimators tracks running animations so cancel can stop them.
 * Each flight path is computed from the view's width and height when its heart starts, so hearts
 * need the view to be laid out.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import garneRio.EduYunClient.support.util.DensityUtil;

/**
 * 点赞飘心控件：每个赞从底部中间冒出一颗彩色的心，沿随机的曲线向上飘并渐隐消失。
 * <p>
 * addLikeView plays one heart at once (the user's own tap); addLikeViewCount queues hearts for
 * likes from others and lets them out one at a time, so a burst does not flood the view. cancel
 * stops everything, and is called when the screen closes.
 */
public class FlowLikeView extends RelativeLayout {
    /**
     * Each heart gets one of these colours at random.
     */
    private static final int[] COLORS = {0xFFFF4081, 0xFFFF5252, 0xFFFFB300, 0xFF7C4DFF, 0xFF40C4FF, 0xFF69F0AE};
    private static final long ENTER_DURATION = 300;
    private static final long FLOW_DURATION = 3000;
    /**
     * Gap between two queued hearts.
     */
    private static final long QUEUE_INTERVAL = 200;

    private final Random mRandom = new Random();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Running heart animations, kept so cancel can stop them; each one removes itself when it
     * ends.
     */
    private final List<Animator> mAnimators = new ArrayList<>();
    private int mLikeSize;
    /**
     * Hearts still waiting in the queue; the runnable is posted only when this goes from 0 to 1.
     */
    private int mPendingCount;

    public FlowLikeView(Context context) {
        super(context);
        init(context);
    }

    public FlowLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlowLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mLikeSize = DensityUtil.dip2px(context, 30);
    }

    /**
     * 立即飘出一颗心
     */
    public void addLikeView() {
        final ImageView likeView = new ImageView(getContext());
        likeView.setImageDrawable(createHeart(COLORS[mRandom.nextInt(COLORS.length)]));
        LayoutParams lp = new LayoutParams(mLikeSize, mLikeSize);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(likeView, lp);

        AnimatorSet animator = new AnimatorSet();
        animator.playSequentially(createEnterAnimator(likeView), createFlowAnimator(likeView));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(likeView);
                // Runs on a normal end and on cancel, so the view is removed either way.
                mAnimators.remove(animation);
            }
        });
        mAnimators.add(animator);
        animator.start();
    }

    /**
     * 排队飘出一颗心（别人的点赞），与前一颗相隔 QUEUE_INTERVAL
     */
    public void addLikeViewCount() {
        mPendingCount++;
        // A count above 1 means the runnable is already scheduled, so later calls only raise the
        // count; e.g. three quick calls give hearts at 0, 200 and 400 ms.
        if (mPendingCount == 1) {
            mHandler.post(mQueueRunnable);
        }
    }

    /**
     * 停止所有飘心并清空队列
     */
    public void cancel() {
        mHandler.removeCallbacks(mQueueRunnable);
        mPendingCount = 0;
        // Cancelling ends each animator, whose listener removes it from the list.
        for (Animator animator : new ArrayList<>(mAnimators)) {
            animator.cancel();
        }
        mAnimators.clear();
        removeAllViews();
    }

    private final Runnable mQueueRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPendingCount <= 0) {
                return;
            }
            addLikeView();
            mPendingCount--;
            // The last heart does not repost, so the next addLikeViewCount starts the chain again.
            if (mPendingCount > 0) {
                mHandler.postDelayed(this, QUEUE_INTERVAL);
            }
        }
    };

    private Animator createEnterAnimator(View target) {
        AnimatorSet enter = new AnimatorSet();
        // Fades in from 30% and grows from 20% to full size around the view's centre over 300 ms.
        enter.playTogether(ObjectAnimator.ofFloat(target, View.ALPHA, 0.3f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f));
        enter.setDuration(ENTER_DURATION);
        enter.setInterpolator(new LinearInterpolator());
        return enter;
    }

    /**
     * Moves the heart from the bottom centre to a random point at the top along a cubic Bezier
     * curve with one control point in the lower half and one in the upper half, fading it out.
     */
    private Animator createFlowAnimator(final View target) {
        int width = getWidth();
        int height = getHeight();
        // Points give the view's top-left corner, so the start sits at the bottom centre and every
        // random x keeps the heart inside the width.
        PointF start = new PointF((width - mLikeSize) / 2f, height - mLikeSize);
        PointF end = new PointF(randomX(width), 0);
        // The first control point lies in the lower half and the second in the upper half;
        // Math.max(1, …) keeps nextInt from getting 0 when the view is tiny or not laid out.
        PointF control1 = new PointF(randomX(width), height / 2f + mRandom.nextInt(Math.max(1, height / 2)));
        PointF control2 = new PointF(randomX(width), mRandom.nextInt(Math.max(1, height / 2)));
        ValueAnimator flow = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        flow.setDuration(FLOW_DURATION);
        flow.setInterpolator(new AccelerateDecelerateInterpolator());
        flow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                // The layout rule already places the view; the offset makes x/y match the point.
                target.setTranslationX(point.x - target.getLeft());
                target.setTranslationY(point.y - target.getTop());
                // Fades from fully opaque at the start of the flight to transparent at its end.
                target.setAlpha(1f - animation.getAnimatedFraction());
            }
        });
        return flow;
    }

    private float randomX(int width) {
        // For example, width 330 and heart size 30 give x from 0 to 299, so the right edge stays
        // inside the view.
        return mRandom.nextInt(Math.max(1, width - mLikeSize));
    }

    private ShapeDrawable createHeart(int color) {
        Path path = new Path();
        // Heart outline in a 100 by 100 box, with the lobes meeting at a notch at (50, 25) and the
        // point at (50, 90); PathShape scales it to the drawable's bounds.
        path.moveTo(50, 90);
        path.cubicTo(-10, 50, 10, 0, 50, 25);
        path.cubicTo(90, 0, 110, 50, 50, 90);
        path.close();
        ShapeDrawable heart = new ShapeDrawable(new PathShape(path, 100, 100));
        heart.getPaint().setColor(color);
        heart.setIntrinsicWidth(mLikeSize);
        heart.setIntrinsicHeight(mLikeSize);
        return heart;
    }

    private static class BezierEvaluator implements TypeEvaluator<PointF> {
        private final PointF mControl1;
        private final PointF mControl2;

        BezierEvaluator(PointF control1, PointF control2) {
            mControl1 = control1;
            mControl2 = control2;
        }

        @Override
        public PointF evaluate(float t, PointF start, PointF end) {
            // Cubic Bezier form: at t = 0 it returns start and at t = 1 end, and in between it is
            // pulled toward the two control points.
            float u = 1 - t;
            float x = u * u * u * start.x + 3 * u * u * t * mControl1.x + 3 * u * t * t * mControl2.x + t * t * t * end.x;
            float y = u * u * u * start.y + 3 * u * u * t * mControl1.y + 3 * u * t * t * mControl2.y + t * t * t * end.y;
            return new PointF(x, y);
        }
    }
}
