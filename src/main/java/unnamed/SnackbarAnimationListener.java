/*
 * Applies each animation frame's integer value to field b of the bar. When
 * BaseTransientBottomBar.e() returns true, it offsets by the change since the previous frame;
 * otherwise it sets an absolute Y translation.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v4.view.ViewCompat;

public class SnackbarAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final BaseTransientBottomBar bar;
    final int startTop;

    /**
     * Starts at startTop, so the first offset is the first animated value minus startTop.
     */
    private int lastTranslation;

    public SnackbarAnimationListener(BaseTransientBottomBar bar, int startTop) {
        this.bar = bar;
        this.startTop = startTop;
        this.lastTranslation = startTop;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int translation = (Integer) animator.getAnimatedValue();
        if (BaseTransientBottomBar.e()) {
            ViewCompat.offsetTopAndBottom(this.bar.b, translation - this.lastTranslation);
        } else {
            this.bar.b.setTranslationY((float) translation);
        }
        this.lastTranslation = translation;
    }
}
