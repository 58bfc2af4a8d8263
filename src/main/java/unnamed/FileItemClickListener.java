package unnamed;

import android.view.View;

import com.valtarel.afialedialog.view.FileItem;

import java.util.List;

/**
 * Click on a file item: when the item is selectable, each of its listeners is told.
 */
public class FileItemClickListener implements View.OnClickListener {
	final FileItem item;

	public FileItemClickListener(FileItem item) {
		this.item = item;
	}

	public void onClick(View v) {
		if (FileItem.isItemSelectable(item)) {
			List listeners = FileItem.getListeners(item);
			for (int i = 0; i < listeners.size(); i++) {
				((FileItem.OnFileClickListener) listeners.get(i)).onClick(item);
			}
		}
	}
}
