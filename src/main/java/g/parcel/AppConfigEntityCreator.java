/*
 * Parcelable creator that rebuilds an AppConfigEntity by handing the whole Parcel to its
 * constructor, and allocates typed arrays of the requested size.
 */
package g.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.core.entity.AppConfigEntity;

public final class AppConfigEntityCreator implements Parcelable.Creator<AppConfigEntity> {

    @Override
    public AppConfigEntity createFromParcel(Parcel source) {
        return new AppConfigEntity(source);
    }

    @Override
    public AppConfigEntity[] newArray(int size) {
        return new AppConfigEntity[size];
    }

}
