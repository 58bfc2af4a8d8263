/*
 * Spinner listener that acts on a real harbor choice. It looks the harbor up by its displayed
 * name, moves the activity to that harbor's coordinates and reloads the tides.
 */
package unnamed;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.valtarel.tide.TideShowActivity;

public class HarborSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TideShowActivity activity;
	/**
	 * The adapter seen on the last callback. It is null at start, so the first selection ever
	 * reported only records it. For example, setting an adapter fires one ignored callback, and
	 * the next pick triggers the reload.
	 */
	protected Adapter selectedAdapter;
	
	public HarborSpinnerListener(TideShowActivity activity)
	{
		this.activity = activity;
		this.selectedAdapter = null;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	
		if(selectedAdapter != parentView.getAdapter()) {  
	         // ignore the first selection after the adapter changes
	        selectedAdapter = parentView.getAdapter();  
	    } else {  
	    	int selectedHarborId;
	    	// The harbor is found by the item's string form, so the list entries must match the
	    	// stored harbor names.
	    	String selectedHarborName = parentView.getItemAtPosition(position).toString();
			selectedHarborId = activity.tideDb.getHarborId(selectedHarborName);
			
			activity.latitude = activity.tideDb.getHarborLatitude(selectedHarborId);
			activity.longitude = activity.tideDb.getHarborLongitude(selectedHarborId);
	    	
			TideShowActivity.refreshTides(activity);
	    }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	// do nothing
	}
}
