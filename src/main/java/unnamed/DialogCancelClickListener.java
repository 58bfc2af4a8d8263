/*
 * Cancels the given bottom sheet dialog on a tap, but only when its field a is true, it is showing
 * and a() also returns true.
 */
package unnamed;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;

public class DialogCancelClickListener implements View.OnClickListener {

    final BottomSheetDialog dialog;
    public DialogCancelClickListener(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        if (dialog.a && dialog.isShowing() && dialog.a()) {
            dialog.cancel();
        }
    }
}
