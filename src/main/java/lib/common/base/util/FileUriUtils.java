package lib.common.base.util;

import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/**
 * Uri 转 File: the file behind a picker's or chooser's Uri, or null.
 */
public class FileUriUtils {

    /**
     * Returns null when no file can be found for the Uri, so check before use.
     */
    public static File uriToFile(Uri uri) {
        return UriUtils.uri2File(uri);
    }
}
