/*
 * Gives the upgrade code three device facts: a lasting device id, the installed version code and
 * whether the screen counts as a tablet. The methods share no state. getDeviceId reads the id file
 * first and makes and writes a new id only when that read fails or yields nothing but whitespace.
 */
package app.upgrade3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device number is made once and kept in UpgradeConfig.DEVICE_INFO_DIR, so it
 * stays the same across installs.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        File file = new File(UpgradeConfig.DEVICE_INFO_DIR, UpgradeConfig.DEVICE_FILE_NAME);
        try (InputStream in = new FileInputStream(file)) {
            // A missing file throws from the FileInputStream constructor before this line, which
            // sends control to the generating path below.
            byte[] data = new byte[(int) file.length()];
            // An empty file reads 0 or -1 bytes; Math.max clamps that to 0, so the id is empty and
            // a new one is made.
            int n = in.read(data);
            String id = new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
            if (!id.isEmpty()) {
                return id;
            }
        } catch (IOException ignored) {
            // 首次使用: 生成新的设备号
        }
        // Gives 32 hex characters: a random UUID with its four dashes removed.
        String id = UUID.randomUUID().toString().replace("-", "");
        // Creates the directory on first use so the write below can open the file; the result is
        // not checked.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // When the write fails, the new id is still returned but is not kept, so the next call
            // makes a different one.
            e.printStackTrace();
        }
        return id;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for a package the PackageManager cannot find.
            return 0;
        }
    }

    public static boolean isTablet(Context context) {
        // Only the size bits are compared, so large and xlarge screens count as tablets. For
        // example, normal (2) is below large (3).
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
