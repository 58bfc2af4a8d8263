package unnamed;

import android.view.View;

import com.valtarel.paid.ZoomControls;

public class ZoomInListener implements View.OnClickListener {

    final ZoomControls controls;

    public ZoomInListener(ZoomControls controls) {
        super();
        this.controls = controls;
    }

    @Override
    public void onClick(View v) {
        // Asks the controller of the map view returned by ZoomControls.getMapView to zoom in when
        // the bound view is tapped.
        ZoomControls.getMapView().getController().zoomIn();
    }
}
