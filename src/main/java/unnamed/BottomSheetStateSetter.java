/*
 * Captures a behavior, a view and a state at construction and, when run, passes the view and state
 * to the behavior's a method, so the call can be posted and made later.
 */
package unnamed;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;

public class BottomSheetStateSetter implements Runnable {

	final BottomSheetBehavior behavior;
	final View view;
	final int state;
	
	public BottomSheetStateSetter(BottomSheetBehavior behavior, View view, int state) {
		this.behavior=behavior;
		this.view=view;
		this.state=state;
	}

	@Override
	public void run() {
		behavior.a(view, state);		
	}
	
}
