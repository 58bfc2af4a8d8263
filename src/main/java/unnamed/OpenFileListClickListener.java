/*
 * Launches the file list for a result and stamps "user_action_timestamp" with the current UTC
 * milliseconds through the fragment's editor.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.valtarel.paid.FileListActivity;
import com.valtarel.paid.GribActionFragment;
import com.valtarel.paid.MainActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class OpenFileListClickListener implements View.OnClickListener {

		final GribActionFragment fragment;
	
		
		public OpenFileListClickListener(GribActionFragment fragment){
			this.fragment = fragment;
		}
		// open the file list 
		public void onClick(View v) {
			 
			Intent myIntent_FileListActivity = new Intent(fragment.getActivity(), FileListActivity.class);

			// Started from the activity rather than the fragment, so the result reaches the
			// activity's onActivityResult under MainActivity.REQUEST_FILE_LIST, not the fragment.
			fragment.getActivity().startActivityForResult(myIntent_FileListActivity, MainActivity.REQUEST_FILE_LIST);
			// log timestamp
			GribActionFragment.getEditor(this.fragment).putLong("user_action_timestamp", new DateTime(DateTimeZone.UTC).getMillis()); 
			GribActionFragment.getEditor(this.fragment).commit();
		}
		
	}
