/*
 * Tap and long-tap callbacks for a view, restricted to its library group.
 */
package unnamed;

import android.support.annotation.RestrictTo;
import android.view.View;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface ViewActionListener {

    void onTap(View view);

    void onLongTap(View view);

}
