/*
 * Rebuilds ParcelableData objects from a parcel and makes arrays of that type, as the raw
 * Parcelable.Creator contract requires.
 */
package app.parcel;

import sdk.model.ParcelableData;

import android.os.Parcel;
import android.os.Parcelable;

public final class EmbeddedParcelCreator implements Parcelable.Creator{
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new ParcelableData(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return new ParcelableData[size];
    }
}
