/*
 * Handles a NumberPicker change by writing the new value as the time picker's hour, converting it
 * to 24-hour form when the picker is not in 24-hour view, then notifying the time listeners.
 */
package unnamed;

import android.widget.NumberPicker;

import com.valtarel.util.TimePickerWithSeconds;

public class AmPmChangeListener implements NumberPicker.OnValueChangeListener {
	
	final TimePickerWithSeconds timePicker;
	
	public AmPmChangeListener(TimePickerWithSeconds aTimePicker) {
		timePicker = aTimePicker;
	}

	@Override
	public void onValueChange(NumberPicker aPicker, int aOldVal, int aNewVal) {
		TimePickerWithSeconds.setHour(timePicker, aNewVal);
		// in 12-hour mode, convert the picked hour to a 24-hour value
		if (!TimePickerWithSeconds.is24HourView(timePicker)){
			// Example: 12 with PM becomes 0, then 12; 3 with PM becomes 15; 12 with AM becomes 0.
			if( TimePickerWithSeconds.getHour(timePicker) == 12) 
				TimePickerWithSeconds.setHour(timePicker, 0 );

			if( !TimePickerWithSeconds.isAm(timePicker) ) 
				TimePickerWithSeconds.setHour(timePicker, TimePickerWithSeconds.getHour(timePicker) + 12);
		}

		TimePickerWithSeconds.notifyTimeChanged(timePicker);
	}

}
