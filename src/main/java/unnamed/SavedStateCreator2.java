/*
 * Rebuilds BottomSheetBehavior saved state from a Parcel during Parcelable restoration; each of
 * the three interface methods forwards to a public helper that constructs the state or the array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.BottomSheetBehavior;

public final class SavedStateCreator2 implements Parcelable.ClassLoaderCreator<BottomSheetBehavior.SavedState> {

    // constructor
    public SavedStateCreator2() {
    }

    /**
     * Without a class loader, the state is built with a null loader.
     */
    public BottomSheetBehavior.SavedState createFromParcel(Parcel in) {
        return this.createSavedState(in);
    }

    public BottomSheetBehavior.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return this.createSavedStateWithLoader(in, loader);
    }

    /**
     * Returns an array of the requested size whose entries are all null.
     */
    public BottomSheetBehavior.SavedState[] newArray(int size) {
        return this.newSavedStateArray(size);
    }

    public BottomSheetBehavior.SavedState createSavedStateWithLoader(Parcel in, ClassLoader loader) {
        return new BottomSheetBehavior.SavedState(in, loader);
    }

    public BottomSheetBehavior.SavedState createSavedState(final Parcel in) {
        return new BottomSheetBehavior.SavedState(in, (ClassLoader) null);
    }

    public BottomSheetBehavior.SavedState[] newSavedStateArray(final int size) {
        return new BottomSheetBehavior.SavedState[size];
    }
}
