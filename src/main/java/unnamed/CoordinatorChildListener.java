/*
 * Hierarchy listener for a CoordinatorLayout that passes child added and child removed callbacks
 * on, unchanged, to layout.e whenever that field is not null.
 */
package unnamed;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

public class CoordinatorChildListener implements ViewGroup.OnHierarchyChangeListener {
    final CoordinatorLayout layout;

    public CoordinatorChildListener(final CoordinatorLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (layout.e != null) {
            layout.e.onChildViewAdded(parent, child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // On removal, a(2) runs before the relay, so it happens even when e is null.
        layout.a(2);

        if (layout.e != null) {
            layout.e.onChildViewRemoved(parent, child);
        }
    }
}
