/*
 * Animation listener holding a bottom bar. It reacts only to the end of an animation, by calling
 * the bar's c method, and ignores start and repeat events.
 */
package unnamed;

import android.support.design.widget.BaseTransientBottomBar;
import android.view.animation.Animation;

/**
 * Animation listener that notifies the bottom bar when its animation ends.
 */
public class SnackbarAnimationListener2 implements Animation.AnimationListener{
    final BaseTransientBottomBar bar;

    public SnackbarAnimationListener2(BaseTransientBottomBar bar) {
        this.bar = bar;
    }
    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        bar.c();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

}
