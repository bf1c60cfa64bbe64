package com.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import g.parcel.GingerEndpointsEntityCreator;

/** Stand-in for the SingSound SDK's evaluation endpoints entity (not served): the servers' addresses. */
public class GingerEndpointsEntity implements Parcelable {

    public static final Creator<GingerEndpointsEntity> CREATOR = new GingerEndpointsEntityCreator();

    public List<String> urls;

    public GingerEndpointsEntity(List<String> urls) {
        this.urls = urls;
    }

    public GingerEndpointsEntity(Parcel in) {
        urls = new ArrayList<>();
        in.readStringList(urls);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
