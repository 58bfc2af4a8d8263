package unnamed;

import android.support.design.widget.BottomSheetDialog;
import android.view.MotionEvent;
import android.view.View;

/**
 * Returns true for every event, consuming each touch so the view it is attached to never handles
 * it.
 */
public class BottomSheetTouchBlocker implements View.OnTouchListener {
    final BottomSheetDialog dialog;

    public BottomSheetTouchBlocker(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
