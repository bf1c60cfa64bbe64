package com.xs;

import android.content.Context;

import com.xs.utils.AiUtil;

import engine.constants.OffLineSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the SingSound SDK's offline-resource manager: copies the resource zip out of the
 * app's assets and unzips it, and skips the unzip when the folder already holds the zip of the
 * same MD5. Failures go to the caller's DecErrorCallback; a full disk to OnUnzipError.
 */
public class ZipMD5Manager {

    public interface OnUnzipError {
        void unZipError();
    }

    public interface DecErrorCallback {
        void decErrorCallback(Exception e);
    }

    private static final String MD5_FILE = ".zip_md5";

    private final Context context;
    private OnUnzipError onUnzipError;

    public ZipMD5Manager(Context context) {
        this.context = context;
    }

    public void setOnUzipErrorListener(OnUnzipError listener) {
        this.onUnzipError = listener;
    }

    /** Unzips into the default folder: external files, named after the zip. */
    public Object unzipResourceFile(String zipName, OffLineSource source, DecErrorCallback callback) {
        return unzipResourceFile(zipName, new File(AiUtil.externalFilesDir(context),
                zipName.replaceAll("\\.[^.]*$", "")).getPath(), source, callback);
    }

    /** Returns the folder the resources are in. */
    public Object unzipResourceFile(String zipName, String dir, OffLineSource source, DecErrorCallback callback) {
        try {
            File zip = new File(AiUtil.getFilePathFromAssets(context, zipName));
            String md5 = md5(zip);
            File marker = new File(dir, MD5_FILE);
            if (marker.isFile() && md5.equals(read(marker))) {
                return dir;
            }
            unzip(zip, new File(dir));
            try (OutputStream out = new FileOutputStream(marker)) {
                out.write(md5.getBytes());
            }
        } catch (Exception e) {
            if (String.valueOf(e.getMessage()).contains("ENOSPC") && onUnzipError != null) {
                onUnzipError.unZipError();
            }
            callback.decErrorCallback(e);
        }
        return dir;
    }

    private static void unzip(File zip, File dir) throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        o.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return new String(data, 0, Math.max(n, 0));
        }
    }
}
