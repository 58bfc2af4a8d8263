package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.PolarEditActivity;

/**
 * Mirror of the minimum listener: keeps the maximum at or above the minimum, then stores it and
 * redraws.
 */
public class MaxWindSelectionListener implements AdapterView.OnItemSelectedListener {
	final PolarEditActivity activity;

	public MaxWindSelectionListener(PolarEditActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)
		String selectedPolFile = (String) activity.polarNames[activity.polarSpinner.getSelectedItemPosition()];


		int minWindIndex = (int) Double.parseDouble((String) activity.minWindSpinner.getSelectedItem());
		// Items are parsed as doubles and truncated, so "20.0" gives 20.
		int maxWindIndex = (int) Double.parseDouble((String) activity.maxWindSpinner.getSelectedItem());

		//prevent a bug if we select a min wind greater than max wind
		if (minWindIndex > maxWindIndex)
			//force max wind = min wind
			activity.maxWindSpinner.setSelection(activity.minWindSpinner.getSelectedItemPosition());

		SharedPreferences.Editor prefEditor = activity.preferences.edit();
		// Stored as text like "min_wind"; the position goes under "max_wind_id" for restoring the
		// spinner.
		prefEditor.putString("max_wind", String.valueOf(maxWindIndex)); // Storing integer
		prefEditor.putString("max_wind_id", String.valueOf(activity.maxWindSpinner.getSelectedItemPosition())); // Storing string
		prefEditor.commit(); // commit changes


		activity.polarView.setPolar(selectedPolFile, minWindIndex, maxWindIndex, activity.sourceType);
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing.
	}
}
