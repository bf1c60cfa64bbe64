/*
 * Parcelable creator for LoggerEndpointsEntity: createFromParcel passes the Parcel straight to the
 * entity constructor, and newArray returns an empty typed array of the given size.
 */
package g.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.core.entity.LoggerEndpointsEntity;

public final class LoggerEndpointsEntityCreator implements Parcelable.Creator<LoggerEndpointsEntity> {

    @Override
    public LoggerEndpointsEntity createFromParcel(Parcel source) {
        return new LoggerEndpointsEntity(source);
    }

    @Override
    public LoggerEndpointsEntity[] newArray(int size) {
        return new LoggerEndpointsEntity[size];
    }

}
