/*
 * Drives a bottom bar from an animator: when the animation starts it calls animateContentIn(70,
 * 180) on what a returns for the bar, and when it ends it calls c on the bar.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.design.widget.BaseTransientBottomBar;

public class SnackbarAnimatorListener extends AnimatorListenerAdapter {
    final BaseTransientBottomBar bar;

    public SnackbarAnimatorListener(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    public void onAnimationStart(Animator animator) {
        BaseTransientBottomBar.a(bar).animateContentIn(70, 180);
    }

    public void onAnimationEnd(Animator animator) {
        bar.c();
    }
}
