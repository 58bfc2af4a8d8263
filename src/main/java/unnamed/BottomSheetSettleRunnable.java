/*
 * Runs one frame of a bottom sheet's settling animation, reposts itself while the sheet still
 * moves, and then applies the target state.
 */
package unnamed;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class BottomSheetSettleRunnable implements Runnable {
    final BottomSheetBehavior behavior;
    private final int settleState;
    private final View view;

    public BottomSheetSettleRunnable(BottomSheetBehavior bottomsheetbehavior, View view1, int i) {
        behavior = bottomsheetbehavior;
        view = view1;
        settleState = i;
    }

    public void run() {
        // While continueSettling returns true, the runnable queues itself for the next animation
        // frame. With no drag helper, or once settling ends, settleState is applied.
        if (behavior.mViewDragHelper != null && behavior.mViewDragHelper.continueSettling(true))
            ViewCompat.postOnAnimation(view, this);
        else
            behavior.setStateInternal(settleState);
    }
}
