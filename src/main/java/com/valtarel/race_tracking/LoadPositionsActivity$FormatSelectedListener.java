/*
 * Handles a new choice in the position format spinner. It stores the spinner index in preferences,
 * shows or hides the date format controls, and rebuilds the file list. The date format controls
 * are hidden only when the entry's label is "Expedition", ignoring case. onCreate makes the same
 * choice from the stored index 1, so the two agree only while that label sits at index 1.
 */
package com.valtarel.race_tracking;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class LoadPositionsActivity$FormatSelectedListener implements AdapterView.OnItemSelectedListener {
   protected Adapter adapter = null;

   final LoadPositionsActivity activity;

   LoadPositionsActivity$FormatSelectedListener(LoadPositionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
      SharedPreferences.Editor editor = this.activity.preferences.edit();
      editor.putInt("race_tracking_selected_format", this.activity.formatSpinner.getSelectedItemPosition());
      editor.commit();
      // Matched on the displayed label, not on the index that is saved above.
      if(this.activity.formatSpinner.getSelectedItem().toString().equalsIgnoreCase("Expedition")) {
         this.activity.dateFormatSpinner.setVisibility(View.GONE);
         this.activity.dateFormatLabel.setVisibility(View.GONE);
      } else {
         this.activity.dateFormatSpinner.setVisibility(View.VISIBLE);
         this.activity.dateFormatLabel.setVisibility(View.VISIBLE);
      }

      // Reads formatSpinner again, so the list is rebuilt for the format just chosen.
      this.activity.refreshFileList();
   }

   @Override
   public void onNothingSelected(AdapterView<?> parentView) {
   }
}
