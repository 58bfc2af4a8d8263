package unnamed;

import android.support.annotation.RestrictTo;
import android.view.View;

/**
 * Told by SnackbarLayout after each layout pass, with the view and its new bounds.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface LayoutCallback {

    void onLayoutChild(View view, int left, int top, int right, int bottom);

}
