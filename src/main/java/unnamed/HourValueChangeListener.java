/*
 * Listens to a NumberPicker and writes each new value into the time picker's minute via setMinute,
 * then calls notifyTimeChanged; the old value is ignored.
 */
package unnamed;

import android.widget.NumberPicker;

import com.valtarel.util.TimePickerWithSeconds;

public class HourValueChangeListener implements NumberPicker.OnValueChangeListener{
	
	final TimePickerWithSeconds timePicker;
	
	public HourValueChangeListener(TimePickerWithSeconds aTimePicker) {
		timePicker = aTimePicker;
	}

	@Override
	public void onValueChange(NumberPicker aPicker, int aOldVal, int aNewVal) {

		TimePickerWithSeconds.setMinute(timePicker, aNewVal); 

		TimePickerWithSeconds.notifyTimeChanged(timePicker);

	}
}
