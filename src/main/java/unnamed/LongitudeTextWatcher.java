/*
 * Shapes longitude typing into the form DDD°MM.MMM'H. It works like the latitude watcher, with one
 * more degree digit and W or E as the hemisphere. Each growing edit checks only its newest
 * character and cuts it off with setText if it breaks the rule for its position. The degree sign,
 * point and apostrophe are appended automatically, and each setText or append re-enters the
 * watcher with previousLength updated by beforeTextChanged.
 */
package unnamed;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valtarel.paid.RouteWaypointEditActivity;

public class LongitudeTextWatcher implements TextWatcher {
	final RouteWaypointEditActivity activity;
	final EditText textField;
	/**
	 * Set before every edit; because the checks need the length to have grown, backspacing is
	 * never validated.
	 */
	int previousLength;

	public LongitudeTextWatcher(RouteWaypointEditActivity a, EditText t) {
		activity = a;
		textField = t;
		previousLength = 0;
	}

	public void afterTextChanged(Editable s) {
		String lonTextInput = textField.getText().toString();

		Selection.setSelection(s, lonTextInput.length());

		// Degrees start with 0 or 1; any other first character empties the field.
		if (lonTextInput.length() == 1  &&  previousLength < lonTextInput.length()) {
			if (!Character.toString(lonTextInput.charAt(0)).equals("0")  &&  !Character.toString(lonTextInput.charAt(0)).equals("1")) {
				lonTextInput = lonTextInput.substring(0, 0);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 2  &&  previousLength < lonTextInput.length()) {
			if (Character.toString(lonTextInput.charAt(0)).equals("0")) {
				if (!Character.isDigit(lonTextInput.charAt(1))) {
					lonTextInput = lonTextInput.substring(0, 1);
					textField.setText(lonTextInput);
				}
			}
			// After a leading 1, only 0 to 8 may follow, so "19" reverts to "1".
			if (Character.toString(lonTextInput.charAt(0)).equals("1")) {
				if (!Character.isDigit(lonTextInput.charAt(1))) {	    			
					textField.setText(lonTextInput.substring(0, 1));
				}
				if (Character.toString(lonTextInput.charAt(1)).equals("9")) {
					textField.setText(lonTextInput.substring(0, 1));
				}	    			
			}
			// "18" can only become 180°, so "0°00.000'" is appended. That append re-enters at
			// length 11 with an apostrophe last, which passes, and the input type stays text for
			// the hemisphere letter.
			if (Character.toString(lonTextInput.charAt(0)).equals("1")  &&  Character.toString(lonTextInput.charAt(1)).equals("8")) {
				textField.setInputType(InputType.TYPE_CLASS_TEXT);
				textField.append("0\u00B000.000'");	    			
			}
		} else if (lonTextInput.length() == 3  &&  previousLength < lonTextInput.length()) {
			// After "18", the third digit must be 0. For example, typing 5 after deleting back to
			// "18" gives "185", which is cut to "18". A valid digit gets the degree sign appended.
			if (!Character.isDigit(lonTextInput.charAt(2))  ||  (lonTextInput.startsWith("18")  &&  lonTextInput.charAt(2) != '0')) {
				lonTextInput = lonTextInput.substring(0, 2);
				textField.setText(lonTextInput);
			} else {
				textField.setInputType(InputType.TYPE_CLASS_TEXT);
				textField.append("\u00B0");
				textField.setInputType(InputType.TYPE_CLASS_NUMBER);
			}	    		
		} else if (lonTextInput.length() == 4  &&  previousLength < lonTextInput.length()) {
			if (!Character.toString(lonTextInput.charAt(3)).equals("\u00B0")) {
				lonTextInput = lonTextInput.substring(0, 3);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 5  &&  previousLength < lonTextInput.length()) {
			// The tens digit of minutes rejects non-digits and 6 to 9, keeping minutes below 60.
			if (!Character.isDigit(lonTextInput.charAt(4))) {
				lonTextInput = lonTextInput.substring(0, 4);
				textField.setText(lonTextInput);
			} else if (Character.toString(lonTextInput.charAt(4)).toUpperCase().equals("6")  ||
					Character.toString(lonTextInput.charAt(4)).toUpperCase().equals("7")  ||
					Character.toString(lonTextInput.charAt(4)).toUpperCase().equals("8")  ||
					Character.toString(lonTextInput.charAt(4)).toUpperCase().equals("9")) {
				lonTextInput = lonTextInput.substring(0, 4);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 5  &&  previousLength < lonTextInput.length()) {
			if (!Character.isDigit(lonTextInput.charAt(4))) {
				lonTextInput = lonTextInput.substring(0, 4);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 6  &&  previousLength < lonTextInput.length()) {
			// After the units digit of minutes, the decimal point is appended.
			if (!Character.isDigit(lonTextInput.charAt(5))) {
				lonTextInput = lonTextInput.substring(0, 5);
				textField.setText(lonTextInput);
			} else {
				textField.setInputType(InputType.TYPE_CLASS_TEXT);
				textField.append(".");
				textField.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
		} else if (lonTextInput.length() == 7  &&  previousLength < lonTextInput.length()) {
			if (!Character.toString(lonTextInput.charAt(6)).equals(".")) {
				lonTextInput = lonTextInput.substring(0, 6);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 8  &&  previousLength < lonTextInput.length()) {
			// Positions 7 to 9 hold the three decimal digits of the minutes.
			if (!Character.isDigit(lonTextInput.charAt(7))) {
				lonTextInput = lonTextInput.substring(0, 7);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 9  &&  previousLength < lonTextInput.length()) {
			if (!Character.isDigit(lonTextInput.charAt(8))) {
				lonTextInput = lonTextInput.substring(0, 8);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 10  &&  previousLength < lonTextInput.length()) {
			if (!Character.isDigit(lonTextInput.charAt(9))) {
				lonTextInput = lonTextInput.substring(0, 9);
				textField.setText(lonTextInput);
			} else {
				// The apostrophe is appended with the cursor set after it at 11. The input type
				// stays text so W or E can be entered.
				textField.setInputType(InputType.TYPE_CLASS_TEXT);
				textField.append("'");
				Selection.setSelection(s, 11);
			}
		} else if (lonTextInput.length() == 11  &&  previousLength < lonTextInput.length()) {
			if (!Character.toString(lonTextInput.charAt(10)).equals("'")) {
				lonTextInput = lonTextInput.substring(0, 10);
				textField.setText(lonTextInput);
			}
		} else if (lonTextInput.length() == 12  &&  previousLength < lonTextInput.length()) {
			// W or E in either case is kept and upper-cased; anything else is removed and the
			// cursor returned to 11.
			if (!Character.toString(lonTextInput.charAt(11)).toUpperCase().equals("W")  &&  !Character.toString(lonTextInput.charAt(11)).toUpperCase().equals("E")) {
				lonTextInput = lonTextInput.substring(0, 11);
				textField.setText(lonTextInput);
				Selection.setSelection(s, 11);
			} else {
				textField.setText(lonTextInput.toUpperCase());
				Selection.setSelection(s, 12);
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousLength = textField.getText().toString().length(); 
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
