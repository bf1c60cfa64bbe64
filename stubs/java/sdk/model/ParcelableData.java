/*
 * Carries one Bundle, written to and read back from a parcel whole.
 */
package sdk.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.EmbeddedParcelCreator;

/** Stand-in for an unserved SDK's parcelable payload: a bundle of values carried between components. */
public class ParcelableData implements Parcelable {

    public static final Parcelable.Creator CREATOR = new EmbeddedParcelCreator();

    public Bundle data;

    public ParcelableData(Bundle data) {
        this.data = data;
    }

    public ParcelableData(Parcel in) {
        data = in.readBundle(ParcelableData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
