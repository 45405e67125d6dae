package garneRio.EduYunClient.plugin.plugin_education_shanxi.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;

/**
 * Animations of the film-review screens: folding the top bar away and back, and the "+1" label.
 * They run as view animations, so view.getAnimation() can cancel them.
 */
public class TopLLAnimUtils {
    /**
     * Length in ms of both height animations. The "+1" label takes its length from the caller
     * instead.
     */
    private static final long DURATION = 300;

    /**
     * Folds the view to height 0, then hides it (GONE) and gives it back its layout height, so
     * showing it again without animation shows it whole.
     */
    public static void invisibleAnimator(final View view) {
        // A view that is already hidden has nothing to fold, so it is left as it is.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Saved before the animation overwrites lp.height each frame, e.g. WRAP_CONTENT or a fixed
        // pixel height. It is put back on end.
        final int layoutHeight = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Folds from the current measured height. A view not yet laid out reports 0 and just
        // hides.
        int from = view.getHeight();
        HeightAnimation animation = new HeightAnimation(view, from, 0);
        animation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Without this restore, the view would stay at height 0 when made visible again.
                setHeight(view, layoutHeight);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Shows the view and unfolds it from height 0 to height.
     */
    public static void visibleAnimator(View view, int height) {
        // A view that is already showing grows from its current height rather than jumping to 0.
        int from = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        // The height is set before the view is made visible, so it does not show at full height
        // for a frame.
        setHeight(view, from);
        view.setVisibility(View.VISIBLE);
        // The layout height stays at height after the end; unlike the fold, nothing is restored.
        view.startAnimation(new HeightAnimation(view, from, height));
    }

    /**
     * STATE_HIDDEN: the view floats up by its own height while fading out over duration ms, then
     * is hidden (GONE). STATE_SHOW: the view is shown and fades in over duration ms.
     */
    public static void showAndHiddenAnimation(final View view, PlusOneAnimUtils.AnimationState state, long duration) {
        if (state == PlusOneAnimUtils.AnimationState.STATE_HIDDEN) {
            // true makes the translate and the fade share the set's interpolator.
            AnimationSet set = new AnimationSet(true);
            // Moves from 0 to -1 of the view's own height, i.e. up by exactly its height.
            set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            set.setDuration(duration);
            set.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }
            });
            // Made visible first, so a view that starts hidden still shows the fade-out.
            view.setVisibility(View.VISIBLE);
            view.startAnimation(set);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
            alpha.setDuration(duration);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(alpha);
        }
    }

    /**
     * A view without layout params is left unchanged.
     */
    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Changes the layout height of the view step by step from one value to another.
     */
    private static class HeightAnimation extends Animation {
        private final View view;
        private final int from;
        private final int to;

        HeightAnimation(View view, int from, int to) {
            this.view = view;
            this.from = from;
            this.to = to;
            setDuration(DURATION);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: from 120 to 0 at interpolatedTime 0.25 gives 90. The cast drops the
            // fraction.
            setHeight(view, (int) (from + (to - from) * interpolatedTime));
        }

        @Override
        public boolean willChangeBounds() {
            // The height changes every frame, so the framework must not assume the bounds stay
            // fixed.
            return true;
        }
    }

    /**
     * Empty callbacks, so callers override only onAnimationEnd.
     */
    private static class SimpleAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
