/*
 * Saves the date format spinner's chosen position to the default shared preferences whenever the
 * user picks an entry. onCreate reads the value back, with 1 as its default, to restore the
 * choice.
 */
package com.valtarel.race_tracking;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

class LoadPositionsActivity$DateFormatSelectedListener implements AdapterView.OnItemSelectedListener {
   protected Adapter adapter = null;

   final LoadPositionsActivity activity;

   LoadPositionsActivity$DateFormatSelectedListener(LoadPositionsActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
      SharedPreferences.Editor editor = this.activity.preferences.edit();
      // Reads the position from the spinner itself rather than the position argument, which holds
      // the same value for this listener.
      editor.putInt("race_tracking_selected_position_date_format", this.activity.dateFormatSpinner.getSelectedItemPosition());
      // commit writes synchronously on the UI thread before returning.
      editor.commit();
   }

   @Override
   public void onNothingSelected(AdapterView<?> parentView) {
   }
}
