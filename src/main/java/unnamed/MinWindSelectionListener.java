package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.valtarel.paid.PolarEditActivity;

/**
 * Keeps the minimum wind at or below the maximum, then stores it and redraws the polar.
 */
public class MinWindSelectionListener implements AdapterView.OnItemSelectedListener {
	final PolarEditActivity activity;

	public MinWindSelectionListener(PolarEditActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)

		String selectedPolFile = (String) activity.polarNames[activity.polarSpinner.getSelectedItemPosition()];

		String minWindValue = (String) activity.minWindSpinner.getSelectedItem();

		// Spinner items are numeric strings; a value such as "12.5" truncates to 12.
		int minWindIndex = (int) Double.parseDouble((String) activity.minWindSpinner.getSelectedItem());
		int maxWindIndex = (int) Double.parseDouble((String) activity.maxWindSpinner.getSelectedItem());


		//prevent a bug if we select a min wind greater than max wind
		if (minWindIndex > maxWindIndex) {
			//force min wind = max wind
			activity.minWindSpinner.setSelection(activity.maxWindSpinner.getSelectedItemPosition());
		}

		SharedPreferences.Editor prefEditor = activity.preferences.edit();
		// The wind value is stored as text, alongside the spinner position used to restore the
		// selection.
		prefEditor.putString("min_wind", String.valueOf(minWindIndex)); // Storing integer
		prefEditor.putString("min_wind_id", String.valueOf(activity.minWindSpinner.getSelectedItemPosition())); // Storing string
		prefEditor.commit(); // commit changes

		activity.polarView.setPolar(selectedPolFile, minWindIndex, maxWindIndex, activity.sourceType);

	}

	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing.
	}
}
