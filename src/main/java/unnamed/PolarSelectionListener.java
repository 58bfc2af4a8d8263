package unnamed;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import java.util.ArrayList;

import com.valtarel.paid.Polar;
import com.valtarel.paid.PolarEditActivity;
import com.valtarel.paid.PolarExcel;
import com.valtarel.paid.R;

/**
 * Reacts to a new polar choice. It stores the choice by source type, loads its wind speeds into
 * both wind spinners and redraws the polar.
 */
public class PolarSelectionListener implements AdapterView.OnItemSelectedListener {
	final PolarEditActivity activity;

	public PolarSelectionListener(PolarEditActivity activity) {
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)


		String selectedPolFile = (String) activity.polarNames[activity.polarSpinner.getSelectedItemPosition()];

		String[] windForce = null;

		// Source type 0 takes ".pol" files and type 1 takes ".xls" files; the extension check
		// ignores case.
		if ((activity.sourceType == 0) && selectedPolFile.substring(selectedPolFile.length() - 3, selectedPolFile.length()).equalsIgnoreCase("pol")) {
			SharedPreferences.Editor prefEditor = activity.preferences.edit();
			prefEditor.putString("polar", selectedPolFile); // Storing string
			prefEditor.putString("polar_pol", selectedPolFile); // Storing string
			prefEditor.putString("polar_pol_id", String.valueOf(activity.polarSpinner.getSelectedItemPosition())); // Storing string

			prefEditor.commit(); // commit changes


			// read polar
			ArrayList<String> polar = Polar.readPolar(selectedPolFile);

			// get wind intensity array
			windForce = Polar.extractWindToStringArray(polar);
		} else if ((activity.sourceType == 1) && selectedPolFile.substring(selectedPolFile.length() - 3, selectedPolFile.length()).equalsIgnoreCase("xls")) {
			SharedPreferences.Editor prefEditor = activity.preferences.edit();
			prefEditor.putString("polar_xls", selectedPolFile); // Storing string
			prefEditor.putString("polar_xls_id", String.valueOf(activity.polarSpinner.getSelectedItemPosition())); // Storing string

			prefEditor.commit(); // commit changes


			// get wind intensity array
			windForce = PolarExcel.extractWindToStringArray(selectedPolFile);
		}


		String minWind = activity.preferences.getString("min_wind", "0");
		int minWindIndex = Integer.parseInt(activity.preferences.getString("min_wind_id", "0"));

		String maxWind = activity.preferences.getString("max_wind", "0");
		int maxWindIndex = Integer.parseInt(activity.preferences.getString("max_wind_id", "5"));

		// A single-entry wind array means the file cannot be edited as a polar, so only an error
		// dialog is shown.
		if (windForce.length == 1) {
			new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.error))
					.setMessage((activity.getString(R.string.warning_not_a_polar_file_so_can_not_be_edited)))
					.setPositiveButton(activity.getString(R.string.ok), new NoOpClickListener3(this))
					.show();
		} else {
			//if polar have less than 6 values then position 3 (or the last one) is selected,
			//otherwise the stored max wind position
			int maxWindLevel;
			// Example: 4 wind columns select position 3 and 2 columns select position 1. With 6 or
			// more columns the stored "max_wind_id" is reused, defaulting to 5.
			if (windForce.length <= 5) {
				maxWindLevel = Math.min(windForce.length - 1, 3);
			} else {
				maxWindLevel = maxWindIndex;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, windForce);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			activity.minWindSpinner.setAdapter(adapter);
			activity.minWindSpinner.setSelection(minWindIndex);

			activity.maxWindSpinner.setAdapter(adapter);
			activity.maxWindSpinner.setSelection(maxWindLevel);

			// The redraw uses the stored min and max wind values, not the spinner selections just
			// set.
			activity.polarView.setPolar(selectedPolFile, Integer.parseInt(minWind), Integer.parseInt(maxWind), activity.sourceType);
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		// Do nothing.
	}
}
