/*
 * Same tap handling as HarborOverlayGestureListener, but the map context is reached through the
 * load task that builds the harbor overlay. A tap starts the tide screen at the item's
 * coordinates, and long presses are not consumed.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.valtarel.tide.TideShowActivity;
import com.valtarel.tide.TidesOverlay;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

class HarborTapListener implements ItemizedIconOverlay.OnItemGestureListener<OverlayItem> {
	/**
	 * Only its overlay field is used, to reach the context that starts the tide screen.
	 */
	final TidesOverlayLoadTask task;
	
	HarborTapListener(TidesOverlayLoadTask task)
	{
		this.task = task;
	}
	
	@Override
	public boolean onItemLongPress(int index, OverlayItem item) {
		return ignoreLongPress(index, item);
	}

	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		return showHarborDetails(index, item);
	}
	
	public boolean showHarborDetails(int index, OverlayItem item)
	{
		TidesOverlay.getLogger().debug("TidesOverlay, onItemSingleTapUp : "+item.getTitle());
		Log.d(TidesOverlay.getLogTag(), "onItemSingleTapUp timer1: " +item.getTitle());
		
		Intent intent = new Intent(TidesOverlay.getContext(task.overlay), TideShowActivity.class);
		// Lets startActivity run from the overlay's context even if that context is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("mLatitude", item.getPoint().getLatitude());
		intent.putExtra("mLongitude", item.getPoint().getLongitude());

		TidesOverlay.getContext(task.overlay).startActivity(intent);
		
		// True consumes the tap.
		return true;
	}
	
	public boolean ignoreLongPress(int index, OverlayItem item)
	{
		// False leaves long presses unconsumed.
		return false;
	}
}
