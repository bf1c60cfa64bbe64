/*
 * Parcelable creator for GingerEndpointsEntity: createFromParcel passes the Parcel straight to the
 * entity constructor, and newArray returns an empty typed array of the given size.
 */
package g.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.core.entity.GingerEndpointsEntity;

public final class GingerEndpointsEntityCreator implements Parcelable.Creator<GingerEndpointsEntity> {

    @Override
    public GingerEndpointsEntity createFromParcel(Parcel source) {
        return new GingerEndpointsEntity(source);
    }

    @Override
    public GingerEndpointsEntity[] newArray(int size) {
        return new GingerEndpointsEntity[size];
    }

}
