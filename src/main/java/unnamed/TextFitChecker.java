package unnamed;

import android.graphics.RectF;

/**
 * Interface to check if text size fits in the bounds of a text view.
 * 
 */
public interface TextFitChecker {
	/**
	 * Checks the text drawn at the given size against the available space.
	 * 
	 * @param size Text size to test.
	 * @param availableSpace The available space that the TextView has.
	 * @return < 0 if the text fits in the available space, > 0 if it doesn't fit.
	 */
	int fitsTextSize(int size, RectF availableSpace);
}
