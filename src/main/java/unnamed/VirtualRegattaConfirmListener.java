package unnamed;

import android.app.AlertDialog;
import android.preference.Preference;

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
    // Nothing happens until the user confirms: only the positive button runs
    // RaceFileClickListener.
    AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity()).setTitle(this.fragment.getString(2131690344)).setMessage(this.fragment.getString(2131690274)).setIcon(17301543);
    RaceFileClickListener raceFileClickListener = new RaceFileClickListener(this);
    builder.setPositiveButton(17039379, raceFileClickListener);
    // The negative button has no listener, so it just dismisses the dialog.
    builder.setNegativeButton(17039369, null).show();
    return true;
  }
}
