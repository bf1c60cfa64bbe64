package com.pribetia.picsdk.utils;

import android.content.Context;
import android.net.Uri;

import g.b.a.b.jb;

import java.io.File;

/**
 * 分享文件FileProvider
 */
public class FileProviderUtils {

    public static Uri getUriForFile(Context context,File file){
        // The context argument is not used; the URI comes from jb.a alone.
        return jb.a(file);
    }

}
