/*
 * Refreshes, once a second, the counts of files waiting in the datalog, photo and event subfolders
 * of the login activity's outgoing-files path. Each count goes to its own TextView, and the
 * files-to-send view is hidden when the total is zero. Each run reposts itself on the activity's
 * handler, so the updates go on until the runnable is removed from that handler.
 */
package unnamed;

import com.valtarel.paid.R;

import android.view.View;
import android.widget.TextView;

import com.valtarel.anemomind.AnemomindLoginActivity;

import java.io.File;

public class FileCountUpdater implements Runnable {

	private final AnemomindLoginActivity activity;

	public FileCountUpdater(AnemomindLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int totalFilesCount = 0;

			TextView datalogFileCount = activity.findViewById(R.id.anemomind_info_content_datalog_files);
			File datalogDir = new File((AnemomindLoginActivity.ANEMOLAB_TO_SEND_FILES_PATH + "datalog/"));
			// A missing folder adds nothing to the total and leaves its TextView with its old
			// text, so a count can stay stale after its folder is deleted.
			if (datalogDir.exists()) {
				int count = AnemomindLoginActivity.getFilesCountNoSubdirectories(datalogDir);
                totalFilesCount += count;
				datalogFileCount.setText(Integer.toString(count));
			}

			TextView photoFileCount = activity.findViewById(R.id.anemomind_info_content_photo_files);
			File photoDir = new File((AnemomindLoginActivity.ANEMOLAB_TO_SEND_FILES_PATH + "photo/"));
			if (photoDir.exists()) {
				int count = AnemomindLoginActivity.getFilesCountNoSubdirectories(photoDir);
                totalFilesCount += count;
				photoFileCount.setText(Integer.toString(count));
			}

			TextView eventFileCount = activity.findViewById(R.id.anemomind_info_content_event_files);
			File eventDir = new File((AnemomindLoginActivity.ANEMOLAB_TO_SEND_FILES_PATH + "event/"));
			if (eventDir.exists()) {
				int count = AnemomindLoginActivity.getFilesCountNoSubdirectories(eventDir);
                totalFilesCount += count;
				eventFileCount.setText(Integer.toString(count));
			}

        // The one-second delay is counted from this post, and it is queued before the visibility
        // update below.
        AnemomindLoginActivity.getHandler(activity).postDelayed(this, 1000);
			if(totalFilesCount==0) {
			    AnemomindLoginActivity.getFilesToSendView(activity).setVisibility(View.GONE);
			} else {
				AnemomindLoginActivity.getFilesToSendView(activity).setVisibility(View.VISIBLE);
			}

	}
}
