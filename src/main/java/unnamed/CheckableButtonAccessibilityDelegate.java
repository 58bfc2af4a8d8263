/*
 * Exposes a CheckableImageButton's checked state to accessibility services. Each event gets the
 * button's current state, and the node info marks the view as checkable. The button is read on
 * every call, so later state changes are reported without extra bookkeeping.
 */
package unnamed;

import android.support.design.widget.CheckableImageButton;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

// Create an accessibility delegate to communicate state change to accessibility services.
public class CheckableButtonAccessibilityDelegate extends AccessibilityDelegateCompat {
    final CheckableImageButton button;

    public CheckableButtonAccessibilityDelegate(CheckableImageButton button) {
        this.button = button;
    }

    @Override
    public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        event.setChecked(button.isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        // Marking the node checkable is what lets services announce the checked flag that is set
        // next.
        info.setCheckable(true);
        info.setChecked(button.isChecked());
    }
}
