package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;
import android.util.Log;

/** Stand-in for the NetEase IM UIKit: the pinyin table of contact search, which nothing here queries. */
public class PinYin {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void validate() {
        Log.i("PinYin", context != null ? "ready" : "not initialised");
    }
}
