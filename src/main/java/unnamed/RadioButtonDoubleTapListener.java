package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valtarel.util.RadioButtonDoubleTap;

/**
 * Gestures of a RadioButtonDoubleTap: a single tap checks the button (its click), a double tap
 * acts as its long click.
 */
public class RadioButtonDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final RadioButtonDoubleTap button;

    // the second argument is not used
    public RadioButtonDoubleTapListener(RadioButtonDoubleTap button, Object unused) {
        this.button = button;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return button.performClick();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return button.performLongClick();
    }
}
