/*
 * Dialog handler that restores the shortcut buttons, ignoring which button was pressed. The extra
 * shortcut reappears unless it is flagged hidden. With a GRIB loaded, all four GRIB shortcuts are
 * shown and the shortcuts button shrinks to mini size. Without a GRIB, the shortcuts button gets
 * the normal tint and normal size instead, and the four GRIB shortcuts keep their current
 * visibility.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.valtarel.paid.MainActivity;
import com.valtarel.paid.R;

public class ShortcutsRestoreListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public ShortcutsRestoreListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // change shortcuts buttons
        if (!MainActivity.isExtraShortcutHidden(this.activity)) {
            MainActivity.getExtraShortcutButton(this.activity).setVisibility(View.VISIBLE);
        }
        if (MainActivity.getGrib(this.activity) != null) {
            MainActivity.getFirstGribShortcut(this.activity).setVisibility(View.VISIBLE);
            MainActivity.getSecondGribShortcut(this.activity).setVisibility(View.VISIBLE);
            MainActivity.getThirdGribShortcut(this.activity).setVisibility(View.VISIBLE);
            MainActivity.getFourthGribShortcut(this.activity).setVisibility(View.VISIBLE);
            MainActivity.getShortcutsFab(this.activity).setSize(FloatingActionButton.SIZE_MINI);
        } else {
            MainActivity.getShortcutsFab(this.activity).setBackgroundTintList(ColorStateList.valueOf(this.activity.getResources().getColor(R.color.fab_tint_normal)));
            MainActivity.getShortcutsFab(this.activity).setSize(FloatingActionButton.SIZE_NORMAL);

        }
    }

}
