/*
 * Preference click handler that hands every click to the fragment's static handlePreferenceClick
 * and reports the click as handled.
 */
package unnamed;

import android.preference.Preference;

import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$VirtualRegattaPreferenceFragment;

public class VirtualRegattaClickListener implements Preference.OnPreferenceClickListener
{
  final SettingsActivity$VirtualRegattaPreferenceFragment fragment;

  public VirtualRegattaClickListener(SettingsActivity$VirtualRegattaPreferenceFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    SettingsActivity$VirtualRegattaPreferenceFragment.handlePreferenceClick(this.fragment);
    return true;
  }
}
