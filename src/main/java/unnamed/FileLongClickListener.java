/*
 * On a long press in the file list, stores the full path of the pressed entry in the activity and
 * asks for confirmation; only the positive button triggers FileDeleteListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.FileListActivity;
import com.valtarel.paid.R;

public class FileLongClickListener implements AdapterView.OnItemLongClickListener {
    final FileListActivity activity;

    public FileLongClickListener(FileListActivity fileListActivity) {
        activity = fileListActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // The path is the storage directory string joined directly to the list entry, with no
        // separator added here.
        activity.szSelectedFile = FileListActivity.getExternalStorageDir() + FileListActivity.getFilePaths(activity).get(position);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.file_delete_title))
                .setMessage(activity.getString(R.string.file_delete_message) + "\n" + FileListActivity.getFilePaths(activity).get(position).split("\\.")[0])
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new FileDeleteListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();

        // Returning true consumes the long press, so no ordinary click follows.
        return true;
    }
}
