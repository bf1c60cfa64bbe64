/*
 * Absolute path of a DOWNLOAD folder under the external storage root, built once when the class
 * loads.
 */
package com.pribetia.picsdk.constants;

import android.os.Environment;

/**
 * 主要用来提供给其他模块的变量
 */

public class MainConstants {
    public static final String DOWNLOAD_SAVE_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/yjrc/DOWNLOAD";

}
