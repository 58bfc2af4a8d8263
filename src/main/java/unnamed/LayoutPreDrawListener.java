/*
 * Pre-draw hook that calls a(0) on the given coordinator layout before each frame and returns true
 * so drawing proceeds.
 */
package unnamed;

import android.support.design.widget.CoordinatorLayout;
import android.view.ViewTreeObserver;

public class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final CoordinatorLayout layout;
	
	public LayoutPreDrawListener(CoordinatorLayout layout)
	{
		this.layout = layout;
	}
	
	@Override
	public boolean onPreDraw() {
		layout.a(0);
		
		return true;
	}
}
