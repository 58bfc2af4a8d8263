/*
 * Parcelable creator for DatePreference$SavedState, whose untyped interface methods hand off to
 * typed ones that rebuild the state from a Parcel or allocate an array of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtarel.util.DatePreference$SavedState;

public final class SavedStateCreator3 implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createSavedState(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newSavedStateArray(size);
    }

    public DatePreference$SavedState createSavedState(Parcel parcel) {
        // The state's Parcel constructor reads the fields, so its read order must match the order
        // in which they were written.
        return new DatePreference$SavedState(parcel);
    }

    public DatePreference$SavedState[] newSavedStateArray(int size) {
        return new DatePreference$SavedState[size];
    }
}
