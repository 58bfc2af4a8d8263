/*
 * Input filter that accepts an edit only while the resulting text still matches, or could still
 * grow into a match of, the given regular expression.
 */
package com.valtarel.paid;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartialRegexInputFilter implements InputFilter {
	private Pattern pattern;

	public PartialRegexInputFilter(String regex) {
		pattern = Pattern.compile(regex);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		String result =
				dest.subSequence(0, dstart)
				+ source.subSequence(start, end).toString() 
				+ dest.subSequence(dend, dest.length());

		Matcher matcher = pattern.matcher(result);

		// hitEnd means matching ran into the end of the text, so more typing could still complete
		// a match. With regex \d{1,3}\.\d, "12." is kept, but "12a" fails at 'a' and the edit is
		// rejected.
		if (!matcher.matches() && !matcher.hitEnd())
		{
			return "";
		}

		return null; // keep original
	}
}
