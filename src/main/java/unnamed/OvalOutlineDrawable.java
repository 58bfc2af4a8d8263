/*
 * Gives a drawable an oval outline that fills its current bounds, for use from API level 21 up.
 */
package unnamed;

import android.graphics.Outline;
import android.os.Build;
import android.support.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class OvalOutlineDrawable extends BoundsDrawable {
    @Override
    public void getOutline(Outline outline)
    {
        // The parent's bounds rect is refreshed from the current bounds on every call, so the oval
        // tracks any resize.
        copyBounds(bounds);
        outline.setOval(bounds);
    }
}
