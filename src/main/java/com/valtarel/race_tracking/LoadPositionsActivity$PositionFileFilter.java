/*
 * Filters directory listings to names ending in any of the given suffixes, rejecting every name
 * that contains "rank_" anywhere. With no suffixes given, nothing is accepted.
 */
package com.valtarel.race_tracking;

import java.io.File;
import java.io.FilenameFilter;

public class LoadPositionsActivity$PositionFileFilter implements FilenameFilter {
   private String[] extensions;

   final LoadPositionsActivity activity;

   public LoadPositionsActivity$PositionFileFilter(LoadPositionsActivity activity, String ... extensions) {
      this.activity = activity;
      this.extensions = extensions;
   }

   // accepts files with one of the extensions, skipping ranking files
   @Override
   public boolean accept(File dir, String filename) {
      for(String ext : this.extensions) {
         // The suffix is matched exactly as passed, with no dot added, so "txt" also accepts a
         // name such as "datatxt".
         if(filename.endsWith(ext) && !filename.contains("rank_")) {
            return true;
         }
      }

      return false;
   }
}
