/*
 * Orders files by lower-cased name for sorting the polar list; compare casts both arguments to
 * File, so other objects throw ClassCastException.
 */
package com.valtarel.race_tracking;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator {
    final EditRaceBoatActivity activity;
    FileNameComparator(EditRaceBoatActivity activity) {this.activity = activity;}

    public int compare(Object a, Object b){
        return compareFileNames((File)a,(File)b);
    }
    public int compareFileNames(File a, File b){
        String aStr = String.valueOf(a.getName().toLowerCase());
        return aStr.compareTo(b.getName().toLowerCase());
    }
}
