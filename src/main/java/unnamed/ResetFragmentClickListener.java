/*
 * Closes the action overlay by removing the fragment held in the grib container and setting
 * "fab_action_reset" to true in the fragment's preferences.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import com.valtarel.paid.GribActionFragment;
import com.valtarel.paid.R;

public class ResetFragmentClickListener implements View.OnClickListener {
		final GribActionFragment fragment;
		
		
		public ResetFragmentClickListener(GribActionFragment fragment){
			this.fragment = fragment;
		}
		public void onClick(View v) {
			FragmentManager fragmentManager = fragment.getFragmentManager();
			Fragment gribActionFragment = fragmentManager.findFragmentById(R.id.grib_fragment_container);
	        // The transaction commit is asynchronous, but the editor commit below writes
	        // synchronously, so the flag can be saved before the fragment is gone.
	        fragmentManager.beginTransaction().remove(gribActionFragment).commit();	
	        GribActionFragment.getEditor(this.fragment).putBoolean("fab_action_reset", true); 
	 		GribActionFragment.getEditor(this.fragment).commit();
			
		}
		
	}
