/*
 * Reports memory and external-storage capacity, both as raw byte counts and as short readable
 * strings for diagnostics. Total memory is parsed once from the MemTotal line of /proc/meminfo
 * through readFileValue and parseSizeValue, then cached in memTotalCache. Available memory comes
 * from ActivityManager on every call, through EngineConfig.context. Storage figures come from
 * StatFs on the external storage directory. memoryUsageString and storageUsageString both report
 * the free share as a percentage, followed by the total passed through formatSize.
 */
package com.netease.nrtc.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.netease.nrtc.engine.impl.EngineConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public class MemoryStorageInfo {
    /**
     * Retrieve a line from a system file
     *
     * @param f system filepath
     * @param nameName field name of the line
     * @return a value string or null when not found or failed
     */
    public static String readFileValue(File f, String nameName) {
        String retval = null;
        if (f.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(f), 1024);
                String line = null;
                String[] a;
                while ((line = br.readLine()) != null) {
                    // Splits only at the first colon and its surrounding whitespace, so "MemTotal:
                    // 3882344 kB" gives ["MemTotal", "3882344 kB"]. Lines without a colon yield
                    // one element and are skipped.
                    a = Pattern.compile("\\s*:\\s*").split(line, 2);
                    if (a != null && a.length > 1) {
                        // Exact, case-sensitive key match; the first matching line wins.
                        if (a[0].equals(nameName)) {
                            retval = a[1];
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Read errors are printed and the method returns null.
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return retval;
    }

    /**
     * return a formatted string for memory usage
     *
     * @return formatted free memory
     */
    public static String memoryUsageString() {
        long totalMem = MemoryStorageInfo.totalMemory();
        long availMem = MemoryStorageInfo.availableMemory();
        // Percentage of memory still available; for example, 1 GB free of 4 GB gives "25.0% [4.00
        // GB]". A total of zero or less returns "--" instead.
        float ratio = totalMem > 0 ? (100f * availMem / totalMem) : 0;
        if (totalMem <= 0) {
            return "--";
        }
        return String.format(Locale.US, "%.01f%% [%s]", ratio, MemoryStorageInfo.formatSize(totalMem));
    }

    /**
     * get current available memory size informations
     *
     * @return available memory size informations(at bytes)
     */
    public static long availableMemory() {
        // Requires EngineConfig.context to be set. Unlike totalMemory, each call queries the
        // system afresh.
        ActivityManager am = (ActivityManager) EngineConfig.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * -1 means not yet read. A failed read or parse stores 0, which then stays cached. A unit
     * other than KB, MB or GB stores -1, which makes the next call read the file again.
     */
    public static long memTotalCache = -1;

    /**
     * get total memory size informations
     *
     * @return total memory in bytes
     */
    public static synchronized long totalMemory() {
        if (memTotalCache == -1) {
            long ret = 0;
            try {
                String mem = readFileValue(new File("/proc/meminfo"), "MemTotal");
                if (!TextUtils.isEmpty(mem)) {
                    // Upper-casing lets the kernel's "kB" match the "KB" suffix test below.
                    mem = mem.toUpperCase(Locale.US);
                    long size = -1;
                    if (mem.endsWith("KB")) {
                        // For "3882344 KB" this yields 3882344 * 1024 = 3975520256 bytes.
                        size = parseSizeValue(mem, "KB", 1024);
                    } else if (mem.endsWith("MB")) {
                        size = parseSizeValue(mem, "MB", 1024 * 1024);
                    } else if (mem.endsWith("GB")) {
                        size = parseSizeValue(mem, "GB", 1024 * 1024 * 1024);
                    }
                    ret = size;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            memTotalCache = ret;
        }
        return memTotalCache;
    }

    public static long parseSizeValue(String str, String unit, int shift) {
        // Takes the text before the first occurrence of the unit, trims it and multiplies by the
        // byte factor; non-numeric text throws NumberFormatException to the caller. The int factor
        // is widened to long for the product, and 1024^3 still fits in an int.
        return Long.parseLong(str.split(unit)[0].trim()) * shift;
    }

    /**
     * detect external storage space usage
     *
     * @return detected external storage stats(at bytes), all zero when not mounted;
     *         element with index=0 is total storage size;
     *         element with index=1 is available space.
     */
    @SuppressLint("NewApi")
    public static long[] storageStats() {
        long[] stats = new long[2];
        String sdcard = Environment.getExternalStorageState();
        // When external storage is not mounted, both entries stay 0, which storageUsageString
        // turns into "--".
        if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // The long getters exist from API 18. The older int getters are widened into long
            // locals, so the byte product is computed in 64 bits.
            if (Build.VERSION.SDK_INT >= 18) {
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getBlockCountLong();
                long availCount = sf.getAvailableBlocksLong();
                stats[0] = blockSize * blockCount;
                stats[1] = blockSize * availCount;
            } else {
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                stats[0] = blockSize * blockCount;
                stats[1] = blockSize * availCount;
            }
        }
        return stats;
    }

    /**
     * return a formatted string for storage usage
     *
     * @return formatted free external storage
     */
    public static String storageUsageString() {
        long[] stats = MemoryStorageInfo.storageStats();
        long totalBytes = stats[0];
        long availBytes = stats[1];
        // Same free-percentage format as memoryUsageString; for example, 16 GB free of 64 GB gives
        // "25.0% [64.00 GB]".
        float ratio = totalBytes > 0 ? (100f * availBytes / totalBytes) : 0;
        if (totalBytes <= 0) {
            return "--";
        }
        return String.format(Locale.US, "%.01f%% [%s]", ratio, MemoryStorageInfo.formatSize(totalBytes));
    }

    public static String formatSize(long size) {
        // Picks the largest unit the size reaches and prints two decimals: 1536 gives "1.50 KB"
        // and 1572864 gives "1.50 MB". Sizes below 1024 still print in KB, so 512 gives "0.50 KB".
        if (size >= 1024L * 1024L * 1024L) {
            return String.format(Locale.US, "%.02f GB", (float) size / (1024L * 1024L * 1024L));
        } else if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.02f MB", (float) size / (1024L * 1024L));
        } else {
            return String.format(Locale.US, "%.02f KB", (float) size / 1024L);
        }
    }

}
