/*
 * Passes the window insets delivered for a view to the a method of the stored
 * CollapsingToolbarLayout and returns its result as the insets to use.
 */
package unnamed;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

public class CollapsingToolbarInsetsListener implements OnApplyWindowInsetsListener{

	final CollapsingToolbarLayout layout;
	
	public CollapsingToolbarInsetsListener(CollapsingToolbarLayout layout) {
		this.layout = layout;
	
	}
	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view,
			WindowInsetsCompat insets) {
		
		return layout.a(insets);
	}

}
