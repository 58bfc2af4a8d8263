package com.valtarel.chart;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric does not build the framework's zoom buttons (their controls view is null), so
 * osmdroid's built-in zoom controls would fail; on a device they show. Test support only.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}

	@Implementation
	protected void setVisible(boolean visible) {
	}
}
