/*
 * Formats picker values zero-padded to two digits, so 5 becomes "05".
 */
package unnamed;

import android.widget.NumberPicker;

public final class TwoDigitFormatter implements NumberPicker.Formatter {

		  @Override
		 public String format(int value) {
		  return String.format("%02d", value);
		 }
		}
