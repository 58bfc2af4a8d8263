package com.valtarel.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import unnamed.SavedStateCreator3;

/**
 * Saved state of a DatePreference whose dialog is open: the date shown in the picker.
 */
public class DatePreference$SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator3();

    String date;

    public DatePreference$SavedState(Parcel source) {
        super(source);
        date = source.readString();
    }

    public DatePreference$SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(date);
    }
}
