/*
 * Deletes GRIB files older than a cutoff once the user confirms a dialog. Each file in the given
 * array is checked for age and extension, and each match is deleted. A toast naming the file
 * reports every result, and whichButton is not examined.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valtarel.paid.R;
import com.valtarel.paid.SailGribApp;

import java.io.File;

public final class OldFileDeleteListener implements DialogInterface.OnClickListener
{
    final File[] files;
    final long cutoffTime;
    final Context context;

    /**
     * limitTime is compared with File.lastModified, so it is in milliseconds since the epoch. The
     * context supplies the toast strings.
     */
    public OldFileDeleteListener(final File[] files, final long limitTime, final Context avatarParams)
    {
        this.files = files;
        this.cutoffTime = limitTime;
        this.context = avatarParams;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        Toast mToast = new Toast(SailGribApp.getAppContext());
        for (final File file : this.files) {
            // Only ".grb" and ".bz2" qualify, so ".gz" files are kept. The test is strict, so a
            // file modified exactly at the cutoff survives. A missing file reports lastModified as
            // 0, counts as old, and gets the not-deleted toast.
            if (file.lastModified() < this.cutoffTime && (file.getName().endsWith(".grb") || file.getName().endsWith(".bz2"))) {
                if (file.delete()) {
                    // Cancelling the previous toast keeps only the latest file's message on
                    // screen.
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this.context, this.context.getString(R.string.file_deleted_toast) + file.getName(), Toast.LENGTH_SHORT);
                    mToast.show();
                }
                else {
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(this.context, this.context.getString(R.string.file_not_deleted_toast) + file.getName(), Toast.LENGTH_SHORT);
                    mToast.show();
                }
            }
        }
    }
}
