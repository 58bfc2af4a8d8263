/*
 * Cancels the held dialog as soon as its bottom sheet reaches the hidden state, so swiping the
 * sheet away counts as a cancel.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

public class BottomSheetHideCallback extends BottomSheetBehavior.BottomSheetCallback {
    final BottomSheetDialog dialog;

    public BottomSheetHideCallback(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Only STATE_HIDDEN acts; other states leave the dialog open.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.cancel();
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
