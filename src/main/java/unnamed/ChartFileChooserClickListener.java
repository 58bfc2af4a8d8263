/*
 * Opens FileChooserActivity in folder mode at the given start folder, with the full path in the
 * title and a cancel button but no file creation extra.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.afialedialog.FileChooserActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;

public class ChartFileChooserClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;
	final String startFolder;

	public ChartFileChooserClickListener (SettingsActivity$ChartsPreferenceFragment fragment, String startFolder) {

		this.fragment= fragment;
		this.startFolder = startFolder;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(fragment.getActivity(), FileChooserActivity.class);
		intent.putExtra("input_start_folder",startFolder);
		intent.putExtra("input_folder_mode",true);
		intent.putExtra("input_show_full_path_in_title",true);
		intent.putExtra("input_show_cancel_button",true);
		// Request code 0 comes back with the result; ChartFolderChooserClickListener sends the
		// same extras with code 1.
		fragment.startActivityForResult(intent, 0);
		return true;
	}
}
