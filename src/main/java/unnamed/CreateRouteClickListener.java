/*
 * Handles a click that starts route creation and then closes the action fragment. It sets
 * "create_route_from_action_menu" through the fragment's preference editor and commits it, then
 * calls createRoute on the hosting MainActivity. Next it removes the fragment held in the grib
 * container, and finally stores "fab_action_reset" as true.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import com.valtarel.paid.GribActionFragment;
import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class CreateRouteClickListener implements View.OnClickListener {
		
	
		final GribActionFragment fragment;
		
		
		public CreateRouteClickListener(GribActionFragment fragment){
			this.fragment = fragment;
		}
		public void onClick(View v) {
			// create a route via MainActivity
			GribActionFragment.getEditor(this.fragment).putBoolean("create_route_from_action_menu", true); 
			// Committed before createRoute is called, so the flag is already persisted when the
			// activity runs.
			GribActionFragment.getEditor(this.fragment).commit();
			
			((MainActivity)this.fragment.getActivity()).createRoute();
			
			// return to map fragment
			FragmentManager fragmentManager = this.fragment.getFragmentManager();
	        Fragment gribActionFragment = fragmentManager.findFragmentById(R.id.grib_fragment_container);
	        // The fragment removal is scheduled asynchronously, while the editor commit below
	        // writes at once.
	        fragmentManager.beginTransaction().remove(gribActionFragment).commit();	
	        GribActionFragment.getEditor(this.fragment).putBoolean("fab_action_reset", true); 
	 		GribActionFragment.getEditor(this.fragment).commit();
		}
		
	}
