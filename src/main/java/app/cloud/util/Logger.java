/*
 * Only logLong produces output: it writes content at error level, split into pieces of at most
 * 2048 characters. Every other method has an empty body, so calls such as verbose in the alias
 * callbacks write nothing.
 */
package app.cloud.util;

import android.util.Log;

public class Logger {

    public static final String tag = "TAG";

    public static void logLong(String temTag, String content) {
        long strLength = content.length();
        int maxNum = 2048;
        // Content of up to 2048 characters goes out in one call.
        if (strLength < maxNum || strLength == maxNum) {
            Log.e(temTag, content);
        }else {
            //循环打印
            do {
                // For 5000 characters the loop prints 2048 and 2048, leaving 904 for the final
                // call; for exactly 4096 it prints 2048 once, then the final call prints the
                // remaining 2048.
                String logContent = content.substring(0, maxNum);
                content = content.substring(maxNum);
                Log.e(temTag, logContent);
            }while(content.length() > maxNum);
            Log.e(temTag, content);
        }


    }

    public static void verbose(String msg) {
    }

    public static void verbose(String tag, String msg) {
    }

    public static void verbose(String tag, String msg, Throwable t) {
    }

    public static void debug(String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void debug(String tag, String msg, Throwable t) {
    }

    public static void info(String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void info(String tag, String msg, Throwable t) {
    }

    public static void warn(String msg) {
    }

    public static void warn(String tag, String msg, Throwable t) {
    }

    public static void error(String msg) {
    }

    public static void error(String tag, String msg) {
    }

    public static void error(String tag, String msg, Throwable t) {
    }

    public static void wtf(String tag, String msg) {
    }
}
