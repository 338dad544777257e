/*
 * Rebuilds saved view state from a Parcel, with kind choosing among a ViewPager state, an
 * extendable state, an empty state and a sparse array.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.internal.ParcelableSparseArray;
import com.google.android.material.stateful.ExtendableSavedState;

/**
 * Creator shared by several saved-state types; {@link #kind} selects which one is created.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (kind) {
            case 0:
                return new ViewPager.SavedState(source, loader);
            case 1:
                return new ExtendableSavedState(source, loader);

            case 2:
                // Kind 2 accepts only a parcel whose stored super state is null, and then returns
                // the single shared AbsSavedState.j object rather than a new instance.
                Parcelable superState = source.readParcelable(loader);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.j;

            default:
                return new ParcelableSparseArray(source, loader);
        }
    }

    @Override
    public Object createFromParcel(Parcel source) {
        // Delegates with a null loader, so both overloads share one kind switch.
        return createFromParcel(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        // Kinds here must line up with createFromParcel; any kind other than 0, 1 or 2 gets the
        // sparse-array type.
        switch (kind) {
            case 0:
                return new ViewPager.SavedState[size];
            case 1:
                return new ExtendableSavedState[size];
            case 2:
                return new AbsSavedState[size];
            default:
                return new ParcelableSparseArray[size];
        }
    }
}
