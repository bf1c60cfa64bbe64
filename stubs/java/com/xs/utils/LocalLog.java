package com.xs.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the SingSound SDK's local log: error lines to logcat and, when switched on, to a
 * file in the log folder.
 */
public class LocalLog {

    private static String tag = "LocalLog";
    private static String fileName = "log";
    private static String logPath;
    private static boolean toLogcat = true;
    private static boolean toFile;

    public static void setDefalutTag(String defaultTag) {
        tag = defaultTag;
    }

    public static void setFileName(String name) {
        fileName = name;
    }

    public static void switchLog(boolean logcat, boolean file) {
        toLogcat = logcat;
        toFile = file;
    }

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static void e(String message) {
        e(tag, message);
    }

    public static synchronized void e(String logTag, String message) {
        if (toLogcat) {
            Log.e(logTag, message);
        }
        if (toFile && logPath != null) {
            try (FileWriter out = new FileWriter(new File(logPath, fileName), true)) {
                out.write(System.currentTimeMillis() + " " + logTag + ": " + message + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
