/*
 * Swipe-to-dismiss behavior for a snackbar layout. A press inside the snackbar pauses
 * TouchTracker, and a release or cancel resumes it, each time passing the snackbar's c member. The
 * swipe handling itself is left to SwipeDismissBehavior.
 */
package unnamed;

import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.SwipeDismissBehavior;
import android.view.MotionEvent;
import android.view.View;

public final class SnackbarSwipeBehavior extends SwipeDismissBehavior
{
    final BaseTransientBottomBar snackbar;

    public SnackbarSwipeBehavior(BaseTransientBottomBar b)
    {
        super();
        snackbar = b;
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event)
    {
        return interceptTouch(parent, (SnackbarLayout) child, event);
    }

    public boolean canSwipeDismissView(View child)
    {
        // Only SnackbarLayout children can be swiped away, which matches the cast made in
        // onInterceptTouchEvent.
        return child instanceof SnackbarLayout;
    }

    public boolean interceptTouch(CoordinatorLayout parent, SnackbarLayout child, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            // Action 0 is ACTION_DOWN; a press outside the child's bounds does not pause.
            case 0:
                if (parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY()))
                {
                    TouchTracker.getInstance().pause(snackbar.c);
                    break;
                }
                break;
            // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL; both resume, even when the press
            // began outside the snackbar.
            case 1:
            case 3:
                TouchTracker.getInstance().resume(snackbar.c);
                break;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }
}
