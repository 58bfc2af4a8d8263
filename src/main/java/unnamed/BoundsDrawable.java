package unnamed;

import android.graphics.Rect;
import android.support.design.widget.CircularBorderDrawable;

/**
 * The support library's circular border drawable, with a scratch Rect that subclasses fill from
 * the current bounds.
 */
class BoundsDrawable extends CircularBorderDrawable {
    final Rect bounds = new Rect();
}
