/*
 * Steps the dates spinner one entry forward on each playback tick and wraps to the first entry
 * after the last.
 */
package unnamed;

class SpinnerAdvanceRunnable implements Runnable {

    final PlaybackTask task;

    SpinnerAdvanceRunnable(PlaybackTask task) {
        this.task = task;
    }

    @Override public void run() {
        advance();
    }

    private void advance() {
        int numSpinnerValues = task.owner.activity.datesSpinner.getCount();
        int spinnerCurrentPos = task.owner.activity.datesSpinner.getSelectedItemPosition();
        // Example: with 5 entries, position 4 wraps back to 0 and position 2 moves to 3.
        if (spinnerCurrentPos < (numSpinnerValues - 1)) {
            task.owner.activity.datesSpinner.setSelection(spinnerCurrentPos + 1);
        } else {
            task.owner.activity.datesSpinner.setSelection(0);
        }
    }
}
