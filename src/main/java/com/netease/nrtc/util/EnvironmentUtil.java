/*
 * Static checks of the running app and device, used for diagnostics: application flags,
 * package-name prefixes, choice of log directory, battery-optimization and permission status,
 * battery level, and emulator and root heuristics. Each method reads Android state afresh and
 * keeps nothing between calls. isRooted builds on isEmulator, and isNetEaseApp combines the two
 * package-prefix checks. getBatteryLevel reads through EngineConfig.context instead of a passed
 * Context.
 */
package com.netease.nrtc.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.netease.nrtc.base.PermissionUtil;
import com.netease.nrtc.base.SdkVersionUtil;
import com.netease.nrtc.base.StatisticsJsonUtils;
import com.netease.nrtc.base.StringUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.impl.EngineConfig;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class EnvironmentUtil {

    /**
     * Fixed to false; no device property is examined.
     */
    public static boolean isTestDevice() {
        return false;
    }

    public static boolean isDebuggable(Context context) {
        StatisticsJsonUtils.checkNotNull(context);
        // Tests the debuggable bit in the application flags, which the manifest's
        // android:debuggable attribute sets.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static boolean isLargeHeap(Context context) {
        StatisticsJsonUtils.checkNotNull(context);
        // Same bit test, for the flag set by the manifest's android:largeHeap attribute.
        return ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0);
    }

    public static boolean isNetEaseApp(Context context) {
        return isNimApp(context) || isNrtcApp(context);
    }

    public static String getLogDir(Context context) {
        String logDir = null;
        boolean has_permission = true;
        // getExternalFilesDir returns null when shared storage is unavailable, which sends the
        // code to the private fallback below.
        File dir = context.getExternalFilesDir("log");

        // Even when an external directory exists, a missing WRITE_EXTERNAL_STORAGE grant also
        // forces the private directory.
        if (null != dir && PackageManager.PERMISSION_GRANTED != context.getPackageManager().checkPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName())) {
            has_permission = false;
        }

        if (null == dir || !has_permission) {
            // App-private internal directory, created if missing; the method returns null only if
            // both lookups yield null.
            dir = context.getDir("log", Context.MODE_PRIVATE);
        }

        if (null != dir) {
            logDir = dir.getAbsolutePath();
        }

        return logDir;
    }

    public static void checkBatteryWhitelist(Context context) {
        StatisticsJsonUtils.checkNotNull(context);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations exists from API 23 (Marshmallow), so older devices log
        // nothing.
        if (SdkVersionUtil.hasMarshmallow() && pm != null) {
            if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
                Trace.warn("NRTC", "app is not on the device's power whitelist, please refer to https://goo.gl/FE5SeB");
            } else {
                Trace.info("NRTC", "app is on the device's power whitelist");
            }
        }
    }

    public static void checkPermissions(Context context) {
        List<String> permissions = PermissionUtil.getMissingPermissions(context);
        // Expects a non-null list. An empty list logs a single OK line; otherwise one error line
        // is written per non-empty permission name.
        if (permissions.isEmpty()) {
            Trace.info("NRTC", "Permission is OK");
        } else {
            for (String permission : permissions) {
                if (!StringUtils.isEmpty(permission)) {
                    Trace.error("NRTC", "Permission miss : " + permission);
                }
            }
        }
    }

    public static boolean isNimApp(Context context) {
        return context.getPackageName().startsWith("com.netease.nim");
    }

    public static boolean isNrtcApp(Context context) {
        return context.getPackageName().startsWith("com.netease.nrtc");
    }

    public static String getBatteryLevel() {
        // A null receiver only fetches the last sticky ACTION_BATTERY_CHANGED broadcast and
        // registers nothing, so there is nothing to unregister.
        Intent batteryIntent = EngineConfig.context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryIntent == null) {
            return "--";
        }

        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (scale == -1) {
            return "--";
        }

        // Integer percentage of level over scale; for example, level 45 with scale 100 gives "45
        // %". The %% prints a literal percent sign.
        return String.format(Locale.US, "%d %%", (level * 100 / scale));
    }

    /**
     * Checks for signs of root: a test-keys build, Superuser.apk or an 'su' binary.
     *
     * @return true if the device appears to be rooted
     */
    public static boolean isRooted() {
        boolean emulator = isEmulator();
        String tags = Build.TAGS;
        // Emulators are excluded from the test-keys check and the su check; the Superuser.apk
        // check applies to every device.
        if (!emulator && tags != null && tags.contains("test-keys")) {
            return true;
        }

        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        } else if (!emulator && new File("/system/xbin/su").exists()) {
            return true;
        }

        return false;
    }

    public static boolean isEmulator() {
        // Each test is a lower-cased substring match, and any one match returns true; for example,
        // a MODEL of "Android SDK built for x86" contains "sdk".
        return (
                StringUtils.isNotEmpty(Build.MODEL) && Build.MODEL.toLowerCase().contains("sdk")
        ) || (
                StringUtils.isNotEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toLowerCase().contains("unknown")
        ) || (
                StringUtils.isNotEmpty(Build.DEVICE) && Build.DEVICE.toLowerCase().contains("generic")
        );

    }
}
