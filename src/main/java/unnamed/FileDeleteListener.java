/*
 * Confirm handler of the delete dialog. It deletes the file whose path FileLongClickListener
 * stored in szSelectedFile if it still exists, then refreshes the activity's file list and redraws
 * the list view.
 */
package unnamed;

import android.content.DialogInterface;

import java.io.File;

class FileDeleteListener implements DialogInterface.OnClickListener {
    final FileLongClickListener listener;

    FileDeleteListener(FileLongClickListener fileLongClickListener) {
        listener = fileLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        File file = new File(listener.activity.szSelectedFile);
        if (file.exists()) {
            file.delete();
        }
        listener.activity.refreshFileList();
        listener.activity.listView.invalidateViews();

    }
}
