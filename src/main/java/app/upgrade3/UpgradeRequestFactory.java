/*
 * Builds the OkHttp requests the upgrade client sends: a version check, a status report, an
 * upgrade detail query, an app info query and a device registration. Each comes from its own
 * fluent builder, whose setters fill public fields and whose build(tag) assembles the URL, body
 * and headers. All but the app info request carry signed headers from buildHeaders, which reads
 * TimeManager's clock, so building one can also queue a time sync. baseUrl and path default to
 * empty and are joined by plain concatenation, so any slash between them must come from one of the
 * two strings.
 */
package app.upgrade3;

import android.text.TextUtils;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import app.upgrade.sdk.util.FileMd5Util;

/**
 * 请求工厂
 */
public class UpgradeRequestFactory {

    /**
     * The signature input is appKey, platform, the current second and the token joined with no
     * separator, and it is passed to FileMd5Util.md5. The timestamp is read once, so the header
     * and the signed string always agree. Example: appKey "k", platform "p", time 1000500 and
     * token "t" sign "kp1000500t".
     */
    public static Headers buildHeaders(String token){
        // Without a completed time sync this is the device wall clock, and the call also queues a
        // sync request.
        String curTimestamp = String.valueOf(TimeManager.getInstance().getCurrentTimeSeconds());
        // A null token is concatenated as the text "null", both in the signed string and in the
        // apiToken header.
        String sourceString = UpgradeConfig.appKey + UpgradeConfig.platform + curTimestamp + token;
        String sign = FileMd5Util.md5(sourceString);
        // OkHttp's Headers.Builder.add throws on a null value, so UpgradeConfig.appKey must be set
        // here; the token is safe from that only because it goes through String.valueOf.
        return new Headers.Builder()
                .add("appId", UpgradeConfig.appKey)
                .add("timestamp",curTimestamp)
                .add("apiToken",String.valueOf(token))
                .add("Sign",sign)
                .build();
    }

    /**
     * 构建检查升级请求
     */
    public static final class UpgradeCheckRequestBuilder{

        public String baseUrl;
        public String path;
        public String appId;
        public String currentVersion;
        public String platformCode;
        public String deviceNum;
        /**
         * Used only for the signed headers and never placed in the URL.
         */
        public String apiToken;

        /**
         * Only baseUrl and path get defaults. The other fields stay null until set, and a null
         * platformCode or deviceNum reaches the URL as the text "null", just as a null apiToken
         * does in the headers.
         */
        public UpgradeCheckRequestBuilder() {
            baseUrl = "";
            path = "";
        }

        public UpgradeCheckRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public UpgradeCheckRequestBuilder setApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        /**
         * 设置产品id
         * @param appId 产品id
         * @return 当前请求构造者
         */
        public UpgradeCheckRequestBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 设置当前版本号
         * @param currentVersion 当前版本号
         * @return 当前请求构造者
         */
        public UpgradeCheckRequestBuilder setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
            return this;
        }

        /**
         * 设置设备id
         * @param deviceNum 设备id
         * @return 当前请求构造者
         */
        public UpgradeCheckRequestBuilder setDeviceNum(String deviceNum) {
            this.deviceNum = deviceNum;
            return this;
        }

        /**
         * 设置平台代码
         * @param platformCode 平台代码
         * @return 当前请求构造者
         */
        public UpgradeCheckRequestBuilder setPlatformCode(String platformCode) {
            this.platformCode = platformCode;
            return this;
        }

        public UpgradeCheckRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * 构建请求
         * @return 构建请求体
         */
        public Request build(Object tag) {

            // Any value beginning with "http" passes this test, which covers https as well.
            if (TextUtils.isEmpty(baseUrl)
                    || !baseUrl.startsWith("http")) {
                throw new IllegalArgumentException("升级服务器地址不合法");
            }
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("产品Id不能为空");
            }
            if (TextUtils.isEmpty(currentVersion)) {
                throw new IllegalArgumentException("当前版本号不能为空");
            }
            String mUrl = baseUrl + path +
                    "?appId=" +
                    appId +
                    "&currentVersion=" +
                    currentVersion +
                    "&platformCode=" +
                    platformCode +
                    "&deviceNum=" +
                    deviceNum;

            Headers headers = buildHeaders(apiToken);

            // The caller's tag is attached to the request and can be read back from it with
            // Request.tag().
            return new Request.Builder().url(mUrl)
                    .headers(headers)
                    .get()
                    .tag(tag)
                    .build();
        }
    }

    /**
     * 上报升级状态请求
     */
    public static final class UpgradeReportRequestBuilder{
        public String baseUrl;
        public String path;
        public String appId;
        public String deviceNum;
        public String upgradeId;
        public String upgradeMode;
        public String downloadStatus;
        public String remark;
        public String updateRemark;
        /**
         * Feeds only buildHeaders; it is not part of the JSON body.
         */
        public String apiToken;

        /**
         * Fields other than baseUrl and path stay null until set. build runs upgradeId,
         * upgradeMode, remark, downloadStatus, updateRemark and deviceNum through String.valueOf
         * before quoting, so an unset one is sent as the string "null". appId is the exception,
         * because build refuses an empty one.
         */
        public UpgradeReportRequestBuilder() {
            baseUrl = "";
            path = "";
        }

        public UpgradeReportRequestBuilder setApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        /**
         * 设置产品id
         * @param appId 产品id
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 设置设备id
         * @param deviceNum 设备id
         * @return当前请求构造者
         */
        public UpgradeReportRequestBuilder setDeviceNum(String deviceNum) {
            this.deviceNum = deviceNum;
            return this;
        }

        /**
         *设置下载状态
         * @param downloadStatus 下载状态
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setDownloadStatus(String downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        /**
         * 设置升级备注
         * @param remark 备注
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        /**
         * 设置升级备注（更新内容）
         * @param updateRemark 备注
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setUpdateRemark(String updateRemark) {
            this.updateRemark = updateRemark;
            return this;
        }

        /**
         * 设置升级类型
         * @param upgradeMode 升级类型
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setUpgradeMode(String upgradeMode) {
            this.upgradeMode = upgradeMode;
            return this;
        }

        /**
         * 设置升级Id
         * @param upgradeId 升级Id
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setUpgradeId(String upgradeId) {
            this.upgradeId = upgradeId;
            return this;
        }

        /**
         * 设置请求相对路径
         * @param path 请求相对路径
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * 设置升级服务器域名
         * @param baseUrl 域名
         * @return 当前请求构造者
         */
        public UpgradeReportRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * 构建请求
         * @return 构建请求体
         */
        public Request build(Object tag) {
            // Only the server address and appId are validated here; every other field may be left
            // unset.
            if (TextUtils.isEmpty(baseUrl)
                    || !baseUrl.startsWith("http")) {
                throw new IllegalArgumentException("升级服务器地址不合法");
            }
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("产品Id不能为空");
            }

            // JSON is built by hand, each value quoted and escaped.
            String json = "{" +
                    "\"appId\":" + JSONObject.quote(appId) +
                    ",\"upgradeId\":" + JSONObject.quote(String.valueOf(upgradeId)) +
                    ",\"upgradeMode\":" + JSONObject.quote(String.valueOf(upgradeMode)) +
                    ",\"remark\":" + JSONObject.quote(String.valueOf(remark)) +
                    ",\"downloadStatus\":" + JSONObject.quote(String.valueOf(downloadStatus)) +
                    ",\"updateRemark\":" + JSONObject.quote(String.valueOf(updateRemark)) +
                    ",\"deviceNum\":" + JSONObject.quote(String.valueOf(deviceNum)) +
                    "}";
            // Example: appId "a" with only downloadStatus "1" set gives
            // {"appId":"a","upgradeId":"null","upgradeMode":"null","remark":"null","downloadStatus":"1","updateRemark":"null","deviceNum":"null"}.
            // The charset in the media type makes OkHttp encode the body as UTF-8.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // This URL has no query string, unlike the check request; all report data travels in
            // the POST body.
            return new Request.Builder().url(baseUrl + path).tag(tag).post(body)
                    .headers(buildHeaders(apiToken))
                    .build();
        }
    }

    /**
     * 获取升级信息请求
     */
    public static final class UpgradeDetailRequestBuilder{

        public String baseUrl;
        public String path;
        public String apiToken;
        public String appId;
        public String upgradeId;

        /**
         * appId is stored by its setter, but build reads only baseUrl, path, upgradeId and
         * apiToken.
         */
        public UpgradeDetailRequestBuilder() {
            baseUrl = "";
            path = "";
        }

        public UpgradeDetailRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public UpgradeDetailRequestBuilder setApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public UpgradeDetailRequestBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public UpgradeDetailRequestBuilder setUpgradeId(String  upgradeId) {
            this.upgradeId = upgradeId;
            return this;
        }

        public UpgradeDetailRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * This build checks nothing itself. An empty or malformed baseUrl is rejected only by
         * Request.Builder.url, which throws IllegalArgumentException for a string that is not an
         * http or https URL.
         */
        public Request build(Object tag) {
            // A null upgradeId is sent as upgradeId=null.
            String mUrl = baseUrl + path + "?upgradeId=" + upgradeId;
            Headers headers = buildHeaders(apiToken);
            return new Request.Builder()
                    .url(mUrl)
                    .headers(headers)
                    .tag(tag)
                    .get()
                    .build();

        }

    }

    /**
     * 应用信息
     */
    public static final class AppInfoRequestBuilder{

        public String baseUrl;
        public String path;

        public AppInfoRequestBuilder() {
            baseUrl = "";
            path = "";
        }

        public AppInfoRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public AppInfoRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * This request has no signature: it sends only the appId header, so it needs no token and
         * does not read TimeManager's clock. An unset appKey still makes addHeader throw.
         */
        public Request build(Object tag) {
            if (TextUtils.isEmpty(baseUrl)
                    || !baseUrl.startsWith("http")) {
                throw new IllegalArgumentException("升级服务器地址不合法");
            }
            return new Request.Builder()
                    .url(baseUrl + path)
                    .tag(tag)
                    .get()
                    .addHeader("appId",UpgradeConfig.appKey)
                    .build();

        }
    }

    /**
     * 设备注册
     */
    public static final class DeviceRegisterRequestBuilder{
        public String baseUrl;
        public String path;
        public String apiToken;
        public String deviceNum;
        public String deviceType;
        public String deviceName;
        public String deviceDescription;


        /**
         * Any device field left unset is written into the body as the quoted text "null".
         */
        public DeviceRegisterRequestBuilder() {
            baseUrl = "";
            path = "";
        }

        public DeviceRegisterRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public DeviceRegisterRequestBuilder setApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public DeviceRegisterRequestBuilder setDeviceDescription(String deviceDescription) {
            this.deviceDescription = deviceDescription;
            return this;
        }

        public DeviceRegisterRequestBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public DeviceRegisterRequestBuilder setDeviceNum(String deviceNum) {
            this.deviceNum = deviceNum;
            return this;
        }

        public DeviceRegisterRequestBuilder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public DeviceRegisterRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Request build(Object tag){
            if (TextUtils.isEmpty(baseUrl)
                    || !baseUrl.startsWith("http")) {
                throw new IllegalArgumentException("升级服务器地址不合法");
            }
            // Hand-built JSON whose values are not escaped; the key is spelled
            // "deviceDescriptiom", and the server reads that exact key.
            String json ="{" +
                    "\"deviceName\":\"" + deviceName +
                    "\",\"deviceType\":\"" + deviceType +
                    "\",\"deviceDescriptiom\":\"" + deviceDescription +
                    "\",\"deviceNum\":\"" + deviceNum +
                    "\"}";
            // Example: name "n", type "t", description "d" and number "1" give
            // {"deviceName":"n","deviceType":"t","deviceDescriptiom":"d","deviceNum":"1"}.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
            // The request is signed with the same buildHeaders scheme as the check and report
            // requests.
            return new Request.Builder()
                    .url(baseUrl + path)
                    .tag(tag)
                    .post(body)
                    .headers(buildHeaders(apiToken))
                    .build();
        }
    }
}
