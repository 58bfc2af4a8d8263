/*
 * Keeps entries whose name contains .pol anywhere, e.g. a.pol.bak too, plus every subdirectory,
 * for the polar list.
 */
package com.valtarel.race_tracking;

import java.io.File;
import java.io.FilenameFilter;

class PolarFileFilter implements FilenameFilter {
    private final EditRaceBoatActivity activity;
    PolarFileFilter(EditRaceBoatActivity activity) {this.activity = activity;}

    @Override
    public boolean accept(File dir, String name) {
        File sel = new File(dir, name);
        return (name.contains(".pol") || sel.isDirectory());
    }
}
