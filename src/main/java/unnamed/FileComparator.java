package unnamed;

import com.valtarel.paid.FileListActivity;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the GRIB file list: most recently changed first, then by name.
 */
public class FileComparator implements Comparator<File> {
    final FileListActivity activity;

    public FileComparator(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(File f1, File f2) {
        int byDate = Long.compare(f2.lastModified(), f1.lastModified());
        if (byDate != 0) {
            return byDate;
        }
        return f1.getName().compareToIgnoreCase(f2.getName());
    }
}
