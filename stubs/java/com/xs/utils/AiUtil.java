package com.xs.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the SingSound SDK's file helpers.
 */
public class AiUtil {

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File externalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** Creates the file and its folders when missing. */
    public static void createFile(String path) {
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies an asset into the files folder and returns the copy's path; null when there is no such asset. */
    public static String getFilePathFromAssets(Context context, String name) {
        File out = new File(context.getFilesDir(), name);
        try (InputStream in = context.getAssets().open(name); OutputStream o = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                o.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.getPath();
    }
}
