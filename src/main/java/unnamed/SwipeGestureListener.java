/*
 * Turns horizontal fling gestures into left or right swipe callbacks on the held
 * OnSwipeTouchListener.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valtarel.paid.OnSwipeTouchListener;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final OnSwipeTouchListener listener;

    public SwipeGestureListener(OnSwipeTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // GestureDetector returns this value for ACTION_DOWN, and a touch listener that returns
        // false there gets no later events, so no fling would be seen.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // Example: diffX -150, diffY 40 and velocityX -800 make a horizontal fling past both 100
        // limits, so onSwipeLeft runs and true is returned.
        if (Math.abs(diffX) > Math.abs(diffY)) {
            // Only horizontal flings past both distance and velocity thresholds count
            if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                if (diffX > 0) {
                    listener.onSwipeRight();
                } else {
                    listener.onSwipeLeft();
                }
                result = true;
            }
        }
        return result;
    }
}
