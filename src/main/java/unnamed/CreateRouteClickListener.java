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
			GribActionFragment.a(this.fragment).putBoolean("create_route_from_action_menu", true); 
			GribActionFragment.a(this.fragment).commit();
			
			((MainActivity)this.fragment.getActivity()).createRoute();
			
			// return to map fragment
			FragmentManager fragmentManager = this.fragment.getFragmentManager();
	        Fragment gribActionFragment = fragmentManager.findFragmentById(R.id.gribActionFragment);
	        fragmentManager.beginTransaction().remove(gribActionFragment).commit();	
	        GribActionFragment.a(this.fragment).putBoolean("fab_action_reset", true); 
	 		GribActionFragment.a(this.fragment).commit();
		}
		
	}
