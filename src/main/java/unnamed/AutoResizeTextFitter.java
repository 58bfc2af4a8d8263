/*
 * Decides whether a view's text, drawn at a proposed size, fits inside a given rectangle,
 * returning -1 when it fits and 1 when it does not. It works directly on the view's shared paint
 * and text rectangle, so after each call the paint keeps the last size tested. Single-line text is
 * measured with the paint alone, and multi-line text is wrapped with a StaticLayout.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

import com.valtarel.util.AutoResizeTextView;

public class AutoResizeTextFitter implements TextFitTester {
    final AutoResizeTextView textView;

    public AutoResizeTextFitter(AutoResizeTextView textView) {
        this.textView = textView;
    }

    /**
     * getMaxLines needs API 16, which is why the method carries this target annotation.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int checkFit(int suggestedSize, RectF availableSpace) {
        // The size must be set first, because every measurement below reads this paint.
        AutoResizeTextView.getTextPaint(this.textView).setTextSize((float)suggestedSize);
        String text = this.textView.getText().toString();
        boolean singlelineEnabled = this.textView.getMaxLines() == 1;
        if(singlelineEnabled) {
            AutoResizeTextView.getTextRect(this.textView).bottom = AutoResizeTextView.getTextPaint(this.textView).getFontSpacing();
            AutoResizeTextView.getTextRect(this.textView).right = AutoResizeTextView.getTextPaint(this.textView).measureText(text);
        } else {
            StaticLayout layout = new StaticLayout(text, AutoResizeTextView.getTextPaint(this.textView), AutoResizeTextView.getWidthLimit(this.textView), Layout.Alignment.ALIGN_NORMAL, AutoResizeTextView.getSpacingMult(this.textView), AutoResizeTextView.getSpacingAdd(this.textView), true);
            // A max-lines value of -1 means no limit; more wrapped lines than allowed is too big,
            // whatever the height.
            if(this.textView.getMaxLines() != -1 && layout.getLineCount() > this.textView.getMaxLines()) {
                return 1;
            }

            AutoResizeTextView.getTextRect(this.textView).bottom = (float)layout.getHeight();
            int widest = -1;
            // The width is the widest line, cut to an int: lines of 120.7 and 95.2 give 120.
            for(int line = 0; line < layout.getLineCount(); ++line) {
                //Sometimes all the lines are not same length, get the longest line of them
                if(widest < layout.getLineWidth(line)) widest = (int)layout.getLineWidth(line);
            }
            AutoResizeTextView.getTextRect(this.textView).right = (float)widest;
        }

        // Moves the rectangle to the origin so contains() compares sizes: a 180x40 text rectangle
        // inside a 200x50 space at 0,0 gives -1.
        AutoResizeTextView.getTextRect(this.textView).offsetTo(0.0F, 0.0F);
        return availableSpace.contains(AutoResizeTextView.getTextRect(this.textView))?-1:1;
    }
}
