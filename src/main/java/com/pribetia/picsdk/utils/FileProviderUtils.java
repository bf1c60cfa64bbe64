package com.pribetia.picsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/**
 * 分享文件FileProvider
 */
public class FileProviderUtils {

    public static Uri getUriForFile(Context context,File file){
        // The context argument is not used; the URI comes from UriUtils alone.
        return UriUtils.file2Uri(file);
    }

}
