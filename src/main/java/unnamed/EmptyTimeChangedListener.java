/*
 * A time-changed listener that ignores every callback and leaves the picker's time untouched.
 */
package unnamed;

import com.valtarel.util.TimePickerWithSeconds;

public final class EmptyTimeChangedListener implements TimePickerWithSeconds.OnTimeChangedListener {
	
	@Override
	public void onTimeChanged(TimePickerWithSeconds aTimePicker, int aHourOfDay,
			int aMinute, int aSeconds) {}
	
}
