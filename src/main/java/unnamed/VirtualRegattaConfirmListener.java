/*
 * Preference click handler that asks the user to confirm loading a race. The yes button runs
 * RaceFileClickListener, while no has a null listener and only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

import com.valtarel.paid.R;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$VirtualRegattaPreferenceFragment;

public class VirtualRegattaConfirmListener
  implements Preference.OnPreferenceClickListener
{
  final SettingsActivity$VirtualRegattaPreferenceFragment fragment;

  public VirtualRegattaConfirmListener(SettingsActivity$VirtualRegattaPreferenceFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity()).setTitle(this.fragment.getString(R.string.title_virtual_regatta)).setMessage(this.fragment.getString(R.string.message_virtual_regatta_load_race)).setIcon(android.R.drawable.ic_dialog_alert);
    // The confirm listener is passed to the button handler so the handler keeps a reference back
    // to it.
    RaceFileClickListener raceFileClickListener = new RaceFileClickListener(this);
    builder.setPositiveButton(android.R.string.yes, raceFileClickListener);
    builder.setNegativeButton(android.R.string.no, null).show();
    // Returning true marks the click as handled, whichever choice the user later makes.
    return true;
  }
}
