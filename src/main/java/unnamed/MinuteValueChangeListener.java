/*
 * Listens to a NumberPicker and copies each new value into the time picker's seconds via
 * setSecond, then calls notifyTimeChanged so listeners see the change.
 */
package unnamed;

import android.widget.NumberPicker;

import com.valtarel.util.TimePickerWithSeconds;

public class MinuteValueChangeListener implements NumberPicker.OnValueChangeListener {
	
	final TimePickerWithSeconds timePicker;
	
	public MinuteValueChangeListener(TimePickerWithSeconds aTimePicker) {
		timePicker = aTimePicker;
	}

	@Override
	public void onValueChange(NumberPicker aPicker, int aOldVal, int aNewVal) {

		TimePickerWithSeconds.setSecond(timePicker, aNewVal);

		TimePickerWithSeconds.notifyTimeChanged(timePicker);
	}

}
