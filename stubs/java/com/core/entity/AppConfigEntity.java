package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import g.parcel.AppConfigEntityCreator;

/** Stand-in for the SingSound SDK's app configuration entity (not served): the app key and the evaluation mode. */
public class AppConfigEntity implements Parcelable {

    public static final Creator<AppConfigEntity> CREATOR = new AppConfigEntityCreator();

    public String appKey;
    public String coreProvideType;
    public boolean logEnabled;

    public AppConfigEntity(String appKey, String coreProvideType, boolean logEnabled) {
        this.appKey = appKey;
        this.coreProvideType = coreProvideType;
        this.logEnabled = logEnabled;
    }

    public AppConfigEntity(Parcel in) {
        appKey = in.readString();
        coreProvideType = in.readString();
        logEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appKey);
        out.writeString(coreProvideType);
        out.writeInt(logEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
