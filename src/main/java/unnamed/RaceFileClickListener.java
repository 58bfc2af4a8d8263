/*
 * Dialog button handler that builds a Race from the string "boat" and calls getRaceFile on it,
 * ignoring the result and the button pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.vr.Race;

class RaceFileClickListener
  implements DialogInterface.OnClickListener
{
  final VirtualRegattaConfirmListener listener;

  RaceFileClickListener(VirtualRegattaConfirmListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    new Race("boat").getRaceFile();
  }
}
