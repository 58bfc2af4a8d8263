/*
 * Relays each frame of a value animation to a collapsing toolbar layout.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.support.design.widget.CollapsingToolbarLayout;

public class ToolbarAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    final CollapsingToolbarLayout layout;

    public ToolbarAnimationListener(CollapsingToolbarLayout collapsingToolbarLayout){
        layout = collapsingToolbarLayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animated value is cast to Integer, so the animator must produce Integer values or
        // the cast throws ClassCastException.
        layout.a((Integer) animator.getAnimatedValue());
    }
}
