/*
 * Callback contract for camera changes, registered on a map view through setOnCameraMove.
 */
package com.brinotor.android.nms;

import com.brinotor.android.nms.core.listen.NMSWatcher$NMSAbstractListener;

public abstract interface NMSMapView$OnCameraMoveListener extends NMSWatcher$NMSAbstractListener
{
	void onCameraChange(NMSCameraPosition position);
}
