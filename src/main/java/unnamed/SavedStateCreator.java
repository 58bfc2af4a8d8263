/*
 * Parcelable creator that rebuilds BottomNavigationView.SavedState from a parcel. The form without
 * a class loader passes null as the loader, and newArray allocates an array of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.BottomNavigationView;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<BottomNavigationView.SavedState> {
    @Override
    public BottomNavigationView.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new BottomNavigationView.SavedState(in, loader);
    }

    @Override
    public BottomNavigationView.SavedState createFromParcel(Parcel in) {
        return new BottomNavigationView.SavedState(in, null);
    }

    @Override
    public BottomNavigationView.SavedState[] newArray(int size) {
        return new BottomNavigationView.SavedState[size];
    }
}
