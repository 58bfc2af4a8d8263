package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valtarel.util.RadioGroupDoubleTap;

/**
 * Gestures of a RadioGroupDoubleTap: a double tap acts as the group's long click.
 */
public class RadioGroupDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final RadioGroupDoubleTap group;

    // the second argument is not used
    public RadioGroupDoubleTapListener(RadioGroupDoubleTap group, Object unused) {
        this.group = group;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return group.performLongClick();
    }
}
