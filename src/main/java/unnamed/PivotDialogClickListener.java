/*
 * Dialog click listener that keeps the IsochronePivotOverlayItems it was given; its onClick body
 * is empty, so a click changes nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.weather_routing.overlay.IsochronePivotOverlayItems;

public
class PivotDialogClickListener implements DialogInterface.OnClickListener
{
  final IsochronePivotOverlayItems items;

  public
  PivotDialogClickListener(IsochronePivotOverlayItems items)
  {
    this.items = items;
  }

  public
  void onClick(DialogInterface dialog, int which)
  {
  }
}
