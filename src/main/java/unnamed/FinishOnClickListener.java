/*
 * Closes the chart activity when a dialog button is clicked, whatever the button or dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.valtarel.graph.RealtimeMultiLineChartActivity;

public class FinishOnClickListener implements DialogInterface.OnClickListener{

    final RealtimeMultiLineChartActivity cha;
    public FinishOnClickListener(RealtimeMultiLineChartActivity cha) {
        this.cha = cha;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        cha.finish();
    }
}
