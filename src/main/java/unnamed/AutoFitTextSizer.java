/*
 * Decides whether the view's current text, drawn at a candidate size, fits a given rectangle,
 * returning a negative value for fits and a positive one for too big. It sets the size on the
 * view's own text paint. One line is measured directly, and several lines are laid out with
 * StaticLayout. The resulting box is then compared with the available space. The paint keeps the
 * tested size and the reused bounds rectangle keeps the last measurement after each call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

import com.valtarel.util.AutoFitTextView;

/**
 * Measures the text of the corresponding TextView at a given size and
 * checks it against the available space.
 * 
 */
public class AutoFitTextSizer implements TextFitChecker {
	final AutoFitTextView view;
	final RectF bounds;
	
	public AutoFitTextSizer(AutoFitTextView view)
	{
		this.view = view;
		this.bounds = new RectF();
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public int fitsTextSize(int size, RectF availableSpace) {
		AutoFitTextView.getTextPaint(view).setTextSize(size);
		String text = view.getText().toString();
		// Only an explicit limit of one line takes the direct path; the height is then the font
		// spacing and the width is the unwrapped text width.
		boolean singleLine = view.getMaxLines() == 1;
		if (singleLine) {
			bounds.bottom = AutoFitTextView.getTextPaint(view).getFontSpacing();
			bounds.right = AutoFitTextView.getTextPaint(view).measureText(text);
		} else {
			StaticLayout layout = new StaticLayout(text, AutoFitTextView.getTextPaint(view),
					AutoFitTextView.getWidthLimit(view), Layout.Alignment.ALIGN_NORMAL, AutoFitTextView.getSpacingMult(view),
					AutoFitTextView.getSpacingAdd(view), true);
			// A max-lines value of -1 is treated as no limit. Otherwise a layout with more lines
			// than allowed is reported as too big at once; for example, a limit of 2 with text
			// wrapping to 3 lines returns 1.
			if (view.getMaxLines() != -1
					&& layout.getLineCount() > view.getMaxLines()) {
				return 1;
			}
			bounds.bottom = layout.getHeight();
			int maxWidth = -1;
			// The width is that of the widest laid-out line, right edge minus left edge. maxWidth
			// starts at -1 so the first line always replaces it; for example, lines spanning
			// 10–110 and 0–80 give 100.
			for (int i = 0; i < layout.getLineCount(); i++) {
				if (maxWidth < layout.getLineRight(i)
						- layout.getLineLeft(i)) {
					maxWidth = (int) layout.getLineRight(i)
							- (int) layout.getLineLeft(i);
				}
			}

			bounds.right = maxWidth;
		}
		// Anchoring the box at (0,0) makes contains() test it against availableSpace as a box
		// starting at the origin.
		bounds.offsetTo(0, 0);
		if (availableSpace.contains(bounds)) {
			// fits
			return -1;
		}
		// else, too big
		return 1;
	}

}
