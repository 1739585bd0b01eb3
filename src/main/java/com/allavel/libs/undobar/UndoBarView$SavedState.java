package com.allavel.libs.undobar;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Carries the undo bar message across a save and restore of instance state.
 */
class SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        public SavedState createFromParcel(final Parcel source) {
            return new SavedState(source);
        }

        public SavedState[] newArray(final int size) {
            return new SavedState[size];
        }
    };

    String text;

    SavedState(final Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        // Super state is written first, then text. The parcel constructor must read them in that
        // same order. text may be null.
        dest.writeString(text);
    }

    private SavedState(final Parcel parcel) {
        super(parcel);

        text = parcel.readString();
    }
}
