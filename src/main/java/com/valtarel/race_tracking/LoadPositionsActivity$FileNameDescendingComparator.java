/*
 * Orders File objects by name in reverse of String.compareTo, so the newest-named file comes first
 * when names sort by date. updateFileList sorts its combined file array with it.
 */
package com.valtarel.race_tracking;

import java.io.File;
import java.util.Comparator;

class LoadPositionsActivity$FileNameDescendingComparator implements Comparator {

   final LoadPositionsActivity activity;

   LoadPositionsActivity$FileNameDescendingComparator(LoadPositionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public int compare(Object first, Object second) {
      // Raw Comparator, so a non-File argument fails with a ClassCastException here.
      return this.compareFiles((File)first, (File)second);
   }

   // sorts by file name, descending
   public int compareFiles(File file1, File file2) {
      String name1 = file1.getName();
      String name2 = file2.getName();
      // Arguments swapped for descending order, e.g. "track_2.txt" comes before "track_10.txt"
      // because '2' is greater than '1'.
      return name2.compareTo(name1);
   }
}
