/*
 * Forwards each window-insets dispatch to the coordinator layout given at construction and hands
 * that layout's result back as the insets returned to the caller.
 */
package unnamed;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

public class InsetsListener implements OnApplyWindowInsetsListener {

    final CoordinatorLayout layout;

    public InsetsListener(CoordinatorLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        return layout.a(insets);
    }

}
