/*
 * Handles the time chosen in the seconds-capable picker: shows it as HH:mm:ss UTC and stores hour,
 * minute and second on the activity for Save.
 */
package com.valtarel.race_tracking;

import com.valtarel.util.TimePickerWithSeconds;
import com.valtarel.util.TimePickerWithSecondsDialog;

import java.util.Locale;

class ArrivalTimeSetListener implements TimePickerWithSecondsDialog.OnTimeSetListener {
    final ArrivalTimeClickListener parent;

    ArrivalTimeSetListener(ArrivalTimeClickListener parent) {this.parent = parent;}
    @Override
    public void onTimeSet(TimePickerWithSeconds view, int hourOfDay, int minute, int second) {
        // Each part is zero-padded to two digits with Locale.US digits, e.g. 9, 5, 0 shows as
        // 09:05:00 UTC.
        parent.timeText.setText(String.format(Locale.US, "%02d", hourOfDay)+":"+String.format(Locale.US, "%02d", minute)+":"+String.format(Locale.US, "%02d", second)+" UTC");

        parent.activity.arrivalHour = hourOfDay;
        parent.activity.arrivalMinute = minute;
        parent.activity.arrivalSecond = second;
    }
}
