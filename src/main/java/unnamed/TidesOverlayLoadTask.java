/*
 * Rebuilds the harbor markers on the map. In the background it replaces the overlay's tide list.
 * When the zoom is 8 or more, there are at most 50 harbors and tides are shown, it computes one
 * tide per harbor at the overlay's current time. Back on the main thread it builds one item per
 * harbor, using a tide marker where a tide exists for that index. It then creates the harbor
 * overlay on first use or swaps its items, and redraws the map.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import com.valtarel.paid.R;
import com.valtarel.tide.TidesOverlay;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class TidesOverlayLoadTask extends AsyncTask<Integer, Void, Void> {
	/**
	 * Also read by HarborTapListener, which reaches the context through it.
	 */
	final TidesOverlay overlay;
	
	public TidesOverlayLoadTask(TidesOverlay overlay)
	{
		this.overlay = overlay;
	}
	
	@Override
	protected Void doInBackground(Integer... zoomLevel) {
		return loadHarbors(zoomLevel);
	}
	
	@Override
	protected void onPostExecute(Void result){
		updateOverlay(result);
	}
	
	protected Void loadHarbors(Integer...zoomLevel)
	{
		// A fresh list each run, so tides from an earlier zoom or time never mix with new ones; it
		// stays empty when the conditions below fail.
		TidesOverlay.setTides(overlay, new ArrayList<TideEntry>());
		
		if(TidesOverlay.isDebug(overlay)) {
			Log.d("SailGrib_tides", "mZoomLevel[0] :  " + zoomLevel[0]);
			Log.d("SailGrib_tides", "mHarborList.size() : " + TidesOverlay.getHarbors(overlay).size());
		}
		
		
		// The zoom here comes from the execute argument, while updateOverlay rereads the map
		// view's live zoom.
		if(zoomLevel[0] >= 8 && TidesOverlay.getHarbors(overlay).size() <= 50 && TidesOverlay.isShowTides(overlay)) {
			// calculate the tide of each harbor in the background
			for(int i=0; i < TidesOverlay.getHarbors(overlay).size(); i++) {
				int harbId = TidesOverlay.getHarbors(overlay).get(i).getId();
				TideEntry tide = new TideEntry();
				
				// Tides are added in harbor order, so tide i belongs to harbor i; updateOverlay
				// relies on that pairing.
				tide = TidesOverlay.getTide(overlay, harbId, TidesOverlay.getCurrentTime(overlay));
				TidesOverlay.getTides(overlay).add(tide);
			}
		}
		return null;
	}
	
	protected void updateOverlay(Void result) {
		super.onPostExecute(null);
		
		Drawable marker = TidesOverlay.getContext(overlay).getResources().getDrawable(R.drawable.ic_tide_marker);
		 
		ArrayList<OverlayItem> anotheroverlayItemArray = new ArrayList<OverlayItem>();
		
		int i=0;
		
		
		try {
			for(i=0; i<TidesOverlay.getHarbors(overlay).size(); i++) {
				  
				 GeoPoint newPoint = new GeoPoint(TidesOverlay.getHarbors(overlay).get(i).latitude, TidesOverlay.getHarbors(overlay).get(i).longitude);
	
				 // Rechecks the live zoom and the 50-harbor limit. The index check covers harbors
				 // without a computed tide, for example when the tide list was left empty.
				 if(TidesOverlay.getMapView().getZoomLevel() >= 8 && TidesOverlay.getHarbors(overlay).size() <= 50) { 
					if(i < TidesOverlay.getTides(overlay).size() ) {
						marker = TidesOverlay.createTideMarker(overlay, TidesOverlay.getTides(overlay).get(i));
					}
				 }
				//adding an OverlayItem to the ArrayList
				OverlayItem newMyLocationItem = new OverlayItem(
						TidesOverlay.getHarbors(overlay).get(i).name, "tide", newPoint);
				 
				newMyLocationItem.setMarker(marker);
				anotheroverlayItemArray.add(newMyLocationItem);
				 
			  }
			 
				// The first run creates the icon overlay with a HarborTapListener and adds it to
				// the map. Later runs call removeOverlayItems and add the new items only when
				// tides are shown.
				if(TidesOverlay.getHarborOverlay(overlay) == null)
				 {
					TidesOverlay.setHarborOverlay(overlay, new ItemizedIconOverlay<OverlayItem>(anotheroverlayItemArray, new HarborTapListener(this), TidesOverlay.getContext(overlay)));		     
					TidesOverlay.getMapView().getOverlays().add(TidesOverlay.getHarborOverlay(overlay));
				 }
				 else
				 {
					overlay.removeOverlayItems();

					if(TidesOverlay.isShowTides(overlay)) {
						TidesOverlay.getHarborOverlay(overlay).addItems(anotheroverlayItemArray);
					}
				}
			 
			 
			  // Forces a redraw so the new markers appear.
			  TidesOverlay.getMapView().invalidate();
	  	}
	  	catch(java.lang.IndexOutOfBoundsException e) {
	  		// Index errors and any other exception are only logged, leaving the overlay as far as
	  		// it was updated.
	  		Log.e(TidesOverlay.getLogTag(),"IndexOutOfBoundsException"+ e);
	    }
	    	   
	    catch(Exception e) {
	    	Log.e(TidesOverlay.getLogTag(),"Exception"+e);
	    }
	}
}
