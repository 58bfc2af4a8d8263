/*
 * Gives accessibility services a dismiss action for a bottom sheet dialog, tied to the dialog's
 * mCancelable flag. Building the node adds action 0x100000 and marks the node dismissable only
 * when the dialog is cancelable. Performing that same action cancels the dialog. Any other action,
 * or that action on a dialog that is not cancelable, goes to the default delegate.
 */
package unnamed;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;

public class BottomSheetAccessibilityDelegate extends AccessibilityDelegateCompat
{

    public BottomSheetAccessibilityDelegate(BottomSheetDialog bottomsheetdialog)
    {
        dialog = bottomsheetdialog;
    }

    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat accessibilitynodeinfocompat)
    {
        super.onInitializeAccessibilityNodeInfo(view, accessibilitynodeinfocompat);
        if (dialog.mCancelable)
        {
            accessibilitynodeinfocompat.addAction(0x100000);
            accessibilitynodeinfocompat.setDismissable(true);
            return;
        } else
        {
            accessibilitynodeinfocompat.setDismissable(false);
            return;
        }
    }

    public boolean performAccessibilityAction(View view, int i, Bundle bundle)
    {
        // The flag is read again here, so the action is refused if the dialog stopped being
        // cancelable after the node was built.
        if (i == 0x100000 && dialog.mCancelable)
        {
            dialog.cancel();
            return true;
        } else
        {
            return super.performAccessibilityAction(view, i, bundle);
        }
    }

    final BottomSheetDialog dialog;
}
