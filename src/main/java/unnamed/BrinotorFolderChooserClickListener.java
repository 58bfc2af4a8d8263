/*
 * Opens FileChooserActivity in folder mode at the given start folder when the preference is
 * clicked, with the full path in the title, a cancel button and file creation allowed.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.valtarel.afialedialog.FileChooserActivity;
import com.valtarel.paid.SettingsActivity;
import com.valtarel.paid.SettingsActivity$ChartsPreferenceFragment;

public class BrinotorFolderChooserClickListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity$ChartsPreferenceFragment fragment;
	final String startFolder;

	public BrinotorFolderChooserClickListener (SettingsActivity$ChartsPreferenceFragment fragment, String startFolder) {
		this.fragment= fragment;
		this.startFolder = startFolder;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(fragment.getActivity(), FileChooserActivity.class);
		intent.putExtra("input_start_folder",startFolder);
		intent.putExtra("input_folder_mode",true);
		intent.putExtra("input_show_full_path_in_title",true);
		intent.putExtra("input_can_create_files",true);
		intent.putExtra("input_show_cancel_button",true);
		// Request code 2 comes back to the fragment with the result, setting this chooser apart
		// from the chart choosers, which use 0 and 1.
		fragment.startActivityForResult(intent, 2);
		return true;
	}

}
