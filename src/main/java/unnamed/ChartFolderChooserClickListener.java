/*
 * Opens FileChooserActivity in folder mode at the given start folder, showing the full path in the
 * title and a cancel button, without the file creation extra.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.afialedialog.FileChooserActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;

public class ChartFolderChooserClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;
	final String startFolder;

	public ChartFolderChooserClickListener (SettingsActivity$ChartsPreferenceFragment fragment, String startFolder) {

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
		// Request code 1 comes back with the result; ChartFileChooserClickListener sends the same
		// extras with code 0, so only the code tells them apart.
		fragment.startActivityForResult(intent, 1);
		return true;
	}
}
