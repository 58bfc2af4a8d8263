/*
 * Base for map overlays; setMap detaches the overlay from its previous view before attaching it to
 * the new one, and passing null only detaches.
 */
package com.brinotor.android.nms;

public abstract class NMSOverlay
{
	public abstract void setTitle(String title);
	public abstract void setZIndex(int index);
	
	protected String title;
	protected int zIndex;
	protected NMSMapView map;

	public String getTitle()
	{
		return title;
	}
	public int getZIndex()
	{
		return zIndex;
	}
	public NMSMapView getMap()
	{
		return map;
	}
	public void setMap(NMSMapView nmsMapView)
	{
		if (map != null)
			map.removeOverlay(this);
		map = nmsMapView;
		if (map != null)
			map.addOverlay(this);
	}
}
