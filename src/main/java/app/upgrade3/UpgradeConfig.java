/*
 * Holds the upgrade client's settings as mutable statics: server base URLs, endpoint paths that
 * UpgradeBusiness joins onto gatewayUrl, the app key, the device-info file location and token
 * state.
 */
package app.upgrade3;

import android.os.Environment;

public class UpgradeConfig {

    public static String hostUrl = "http://172.30.0.8:5023";

    //网关
    public static String gatewayUrl = "http://172.30.0.8:5020/gateway/ota-openapi";

    public static String tokenPath = "/api_token";
    //最新的升级信息
    public static String upgradeInfoPath = "/app_upgrade/upgrade_info";

    public static String contentPath = "/app_upgrade/content";
    public static String devicePath = "/device_info/device";
    //升级日志
    public static String downloadLogPath = "/app_download_log/report_info";

    public static String currentTimePath = "/current_time";

    public static String appKey = "";

    public static String platform = "";

    /**
     * device info
     */

    public static final String DEVICE_FILE_NAME = "device.txt";
    /**
     * Computed once at class load from the external storage directory plus "/hf/device".
     */
    public static final String DEVICE_INFO_DIR = Environment.getExternalStorageDirectory() + "/hf/device";

    /**
     * Token state starts empty with zero times; apiToken is added to every request UpgradeBusiness
     * builds.
     */
    public static long tokenExpiration = 0L;
    public static long tokenReceivedTime = 0L;
    public static String apiToken = "";
    public static String KEY_UPLOADED_DEVICE_INFO = "key_have_upload_device_info";


}
