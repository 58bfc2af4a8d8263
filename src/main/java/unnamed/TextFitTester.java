/*
 * Size test used in text auto-fitting; AutoResizeTextFitter returns -1 when text at the suggested
 * size fits the space and 1 otherwise.
 */
package unnamed;

import android.graphics.RectF;

public interface TextFitTester {
    int checkFit(int suggestedSize, RectF availableSpace);
}
