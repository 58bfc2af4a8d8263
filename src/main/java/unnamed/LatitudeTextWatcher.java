/*
 * Shapes latitude typing into the form DD°MM.MMM'H, one character at a time. After each edit, only
 * the newest character is checked against the rule for its position, and an invalid one is cut off
 * with setText. Separators (degree sign, point, apostrophe) are appended automatically once the
 * character before them is accepted. Every setText or append here re-enters the watcher, and
 * beforeTextChanged records the length for that nested call.
 */
package unnamed;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valtarel.paid.RouteWaypointEditActivity;

public class LatitudeTextWatcher implements TextWatcher {
	final RouteWaypointEditActivity activity;
	final EditText textField;
	/**
	 * Checks run only when the text has grown, so deletions, including removal of auto-inserted
	 * separators, are never validated.
	 */
	int previousLength;

	public LatitudeTextWatcher(RouteWaypointEditActivity a, EditText t) {
		activity = a;
		textField = t;
		previousLength = 0;
	}

	public void afterTextChanged(Editable s) {
		String latTextInput = textField.getText().toString();
		
		// The cursor is forced to the end after every change, so each check sees the character
		// just typed.
		Selection.setSelection(s, latTextInput.length());
		
		// A first digit of 9 can only mean 90°, so "0°00.000'" is appended at once. That append
		// re-enters the watcher at length 10 with an apostrophe last, which passes, leaving only N
		// or S to type.
		if (latTextInput.length() == 1  &&  previousLength < latTextInput.length()) {
			if (!Character.isDigit(latTextInput.charAt(0))) {
    			textField.setText(latTextInput.substring(0, 0));
    		}
    		if (Character.toString(latTextInput.charAt(0)).equals("9")) {
    			textField.setInputType(InputType.TYPE_CLASS_TEXT);
    			textField.append("0\u00B000.000'");
    		}
    	} else if (latTextInput.length() == 2  &&  previousLength < latTextInput.length()) {
    		// After 9 only 0 is allowed, so "95" is cut back to "9". A valid digit gets the degree
    		// sign appended, which re-enters at length 3 and passes there.
    		if (!Character.isDigit(latTextInput.charAt(1))  ||  (latTextInput.startsWith("9")  &&  latTextInput.charAt(1) != '0')) {
    			latTextInput = latTextInput.substring(0, 1);
    			textField.setText(latTextInput);
    		} else {
    			textField.setInputType(InputType.TYPE_CLASS_TEXT);
    			textField.append("\u00B0");
    			textField.setInputType(InputType.TYPE_CLASS_NUMBER);
    		}
    	} else if (latTextInput.length() == 3  &&  previousLength < latTextInput.length()) {
    		if (!Character.toString(latTextInput.charAt(2)).equals("\u00B0")) {
    			latTextInput = latTextInput.substring(0, 2);
    			textField.setText(latTextInput);
    		}
    	} else if (latTextInput.length() == 4  &&  previousLength < latTextInput.length()) {
    		// The tens digit of minutes rejects non-digits and 6 to 9, keeping minutes below 60.
    		if (!Character.isDigit(latTextInput.charAt(3))) {
    			latTextInput = latTextInput.substring(0, 3);
    			textField.setText(latTextInput);
    		} else if (Character.toString(latTextInput.charAt(3)).toUpperCase().equals("6")  ||
    				Character.toString(latTextInput.charAt(3)).toUpperCase().equals("7")  ||
    				Character.toString(latTextInput.charAt(3)).toUpperCase().equals("8")  ||
    				Character.toString(latTextInput.charAt(3)).toUpperCase().equals("9")) {
    			latTextInput = latTextInput.substring(0, 3);
    			textField.setText(latTextInput);
    		}
    	} else if (latTextInput.length() == 5  &&  previousLength < latTextInput.length()) {
    		// Once the units digit of minutes is accepted, the decimal point is appended.
    		if (!Character.isDigit(latTextInput.charAt(4))) {
    			latTextInput = latTextInput.substring(0, 4);
    			textField.setText(latTextInput);
    		} else {
    			textField.setInputType(InputType.TYPE_CLASS_TEXT);
    			textField.append(".");
    			textField.setInputType(InputType.TYPE_CLASS_NUMBER);
    		}
    	} else if (latTextInput.length() == 6  &&  previousLength < latTextInput.length()) {
    		if (!Character.toString(latTextInput.charAt(5)).equals(".")) {
    			latTextInput = latTextInput.substring(0, 5);
    			textField.setText(latTextInput);
    		}
    	} else if (latTextInput.length() == 7  &&  previousLength < latTextInput.length()) {
    		// Positions 6 to 8 hold the three decimal digits of the minutes.
    		if (!Character.isDigit(latTextInput.charAt(6))) {
    			latTextInput = latTextInput.substring(0, 6);
    			textField.setText(latTextInput);
    		}
    	} else if (latTextInput.length() == 8  &&  previousLength < latTextInput.length()) {
    		if (!Character.isDigit(latTextInput.charAt(7))) {
    			latTextInput = latTextInput.substring(0, 7);
    			textField.setText(latTextInput);
    		}
    	} else if (latTextInput.length() == 9  &&  previousLength < latTextInput.length()) {
    		if (!Character.isDigit(latTextInput.charAt(8))) {
    			latTextInput = latTextInput.substring(0, 8);
    			textField.setText(latTextInput);
    		} else {
    			// The apostrophe is appended and the cursor set after it at 10. The input type is
    			// left as text so the hemisphere letter can be typed.
    			textField.setInputType(InputType.TYPE_CLASS_TEXT);
    			textField.append("'");
    			Selection.setSelection(s, 10);
    		}
    	} else if (latTextInput.length() == 10  &&  previousLength < latTextInput.length()) {
    		if (!Character.toString(latTextInput.charAt(9)).equals("'")) {
    			latTextInput = latTextInput.substring(0, 9);
    			textField.setText(latTextInput);
    		}
    	} else if (latTextInput.length() == 11  &&  previousLength < latTextInput.length()) {
    		// Only N or S in either case is kept, and the text is upper-cased, so "45°12.345'n"
    		// becomes "45°12.345'N". Nothing past 11 characters is checked.
    		if (!Character.toString(latTextInput.charAt(10)).toUpperCase().equals("N")  &&  !Character.toString(latTextInput.charAt(10)).toUpperCase().equals("S")) {
    			latTextInput = latTextInput.substring(0, 10);
    			textField.setText(latTextInput);
    			Selection.setSelection(s, 10);
    		} else {
    			textField.setText(latTextInput.toUpperCase());
    			Selection.setSelection(s, 11);
    		}
    	}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousLength = textField.getText().toString().length(); 
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
