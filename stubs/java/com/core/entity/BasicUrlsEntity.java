package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import g.parcel.BasicUrlsEntityCreator;

/** Stand-in for the SingSound SDK's basic URLs entity (not served): the evaluation and log endpoints. */
public class BasicUrlsEntity implements Parcelable {

    public static final Creator<BasicUrlsEntity> CREATOR = new BasicUrlsEntityCreator();

    public GingerEndpointsEntity ginger;
    public LoggerEndpointsEntity logger;

    public BasicUrlsEntity(GingerEndpointsEntity ginger, LoggerEndpointsEntity logger) {
        this.ginger = ginger;
        this.logger = logger;
    }

    public BasicUrlsEntity(Parcel in) {
        ginger = in.readParcelable(GingerEndpointsEntity.class.getClassLoader());
        logger = in.readParcelable(LoggerEndpointsEntity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(ginger, flags);
        out.writeParcelable(logger, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
