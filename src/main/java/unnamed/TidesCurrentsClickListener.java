/*
 * Preference click handler that opens CurrentPackPurchaseActivity for users of type 1 or
 * authorized users. Everyone else gets an alert dialog instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.valtarel.current_atlas.CurrentPackPurchaseActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$TidesCurrentsPreferenceFragment;

public class TidesCurrentsClickListener implements Preference.OnPreferenceClickListener
{
  final SettingsActivity$TidesCurrentsPreferenceFragment fragment;

  public TidesCurrentsClickListener(SettingsActivity$TidesCurrentsPreferenceFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // The dialog appears only when the user type is not 1 and authorization fails; either
    // condition alone opens the purchase screen.
    if ((SettingsActivity.getUserType() != 1) && (!SettingsActivity.isAuthorized()))
    {
      // The dialog's only button has a null listener, so it just closes the dialog.
      new AlertDialog.Builder(this.fragment.getActivity()).setTitle(this.fragment.getString(2131690328)).setMessage(this.fragment.getString(2131690272)).setIcon(17301543).setPositiveButton(17039370, null).show();
    }
    else
    {
      Intent intent = new Intent(this.fragment.getActivity(), CurrentPackPurchaseActivity.class);
      this.fragment.startActivity(intent);
    }
    // Both branches report the click as handled.
    return true;
  }
}
