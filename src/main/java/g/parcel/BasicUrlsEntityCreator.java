/*
 * Parcelable creator that rebuilds a BasicUrlsEntity by passing the Parcel to its constructor, and
 * allocates typed arrays of the requested size.
 */
package g.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.core.entity.BasicUrlsEntity;

public final class BasicUrlsEntityCreator implements Parcelable.Creator<BasicUrlsEntity> {

    @Override
    public BasicUrlsEntity createFromParcel(Parcel source) {
        return new BasicUrlsEntity(source);
    }

    @Override
    public BasicUrlsEntity[] newArray(int size) {
        return new BasicUrlsEntity[size];
    }

}
