/*
 * Parcelable creator that rebuilds CoordinatorLayout.SavedState objects from a Parcel, with the
 * interface methods delegating to typed helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;

public final class CoordinatorSavedStateCreator implements Parcelable.ClassLoaderCreator {
	
	@Override
	public Object createFromParcel(Parcel in) {
		return parseState(in);
	}

	@Override
	public Object createFromParcel(Parcel source, ClassLoader loader) {

		return parseState(source, loader);
	}

	@Override
	public Object[] newArray(int size) {
		// Returns an array typed as SavedState, so restored states can be stored in it.
		return newStateArray(size);
	}

	public CoordinatorLayout.SavedState parseState(Parcel in, ClassLoader loader) {
		return new CoordinatorLayout.SavedState(in, loader);
	}

	public CoordinatorLayout.SavedState parseState(Parcel in) {
		// The single-argument path passes null as the class loader.
		return new CoordinatorLayout.SavedState(in, null);
	}

	public CoordinatorLayout.SavedState[] newStateArray(int size) {
		return new CoordinatorLayout.SavedState[size];
	}

}
