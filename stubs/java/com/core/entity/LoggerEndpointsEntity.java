package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import g.parcel.LoggerEndpointsEntityCreator;

/** Stand-in for the SingSound SDK's log endpoint entity (not served): where logs are uploaded. */
public class LoggerEndpointsEntity implements Parcelable {

    public static final Creator<LoggerEndpointsEntity> CREATOR = new LoggerEndpointsEntityCreator();

    public String uploadUrl;

    public LoggerEndpointsEntity(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public LoggerEndpointsEntity(Parcel in) {
        uploadUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uploadUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
