/*
 * Routing is by path: /current_time and /api_token need no token, and /files/ serves a test's
 * altered bytes before the file on disk. Gateway routes first pass signedApp, which answers any
 * refusal itself and returns null. It checks the appId, then the token (issued for that app and
 * unexpired), then the Sign, in that order, so an unknown appId reports 100001 even with a bad
 * token. The gateway takes the release with the highest versionCode, and the first wins ties.
 * upgrade_info drops the first character of currentVersion, so "V12" gives 12, and sends no data
 * unless the latest release is newer. Device registration keys on appId/deviceNum and refuses
 * repeats, and download reports are only recorded.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's upgrade (OTA) servers, both the token host and the gateway: the apps and their
 * releases come from data/ota/apps.json, the packages from data/ota/files; a release that names a
 * patch offers it to the devices whose installed package is the patch's base. Tokens are issued per
 * app with the app's lifetime and refused once expired; every gateway call must carry a valid
 * token and the Sign that the client computes (md5 of appId, platform, timestamp and token).
 */
public class OtaServer implements StandInServer.Backend {

    public static final String GATEWAY = "/gateway/ota-openapi";

    private final File dir = new File(StandInServer.DATA, "ota");

    /** apiToken to [appId, expiry in ms]. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();

    /** Records of what clients did, for the tests. */
    public final List<String> tokensIssued = new CopyOnWriteArrayList<>();
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    public final List<JsonObject> reports = new CopyOnWriteArrayList<>();

    /** Files served in place of a package, as if it were changed on the way (a test sets it). */
    public final Map<String, byte[]> alteredFiles = new ConcurrentHashMap<>();

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        String path = request.path;
        if (path.equals("/current_time")) {
            request.json(200, "{\"data\":" + System.currentTimeMillis() / 1000 + "}");
        } else if (path.equals("/api_token")) {
            token(request);
        } else if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            byte[] altered = alteredFiles.get(name);
            if (altered != null) {
                request.send(200, "application/vnd.android.package-archive", altered);
            } else {
                request.file(new File(dir, "files/" + name));
            }
        } else if (path.startsWith(GATEWAY + "/")) {
            JsonObject app = signedApp(request);
            if (app != null) {
                gateway(request, path.substring(GATEWAY.length()), app);
            }
        } else {
            request.json(404, result("404", "no route " + path));
        }
    }

    private JsonObject apps() throws IOException {
        return JsonParser.parseString(StandInServer.read(new File(dir, "apps.json"))).getAsJsonObject();
    }

    private void token(StandInServer.Request request) throws IOException {
        String appId = request.header("appId");
        JsonElement app = appId == null ? null : apps().get(appId);
        if (app == null) {
            request.json(200, result("100001", "appId不存在"));
            return;
        }
        long lifetime = app.getAsJsonObject().get("tokenLifetime").getAsLong();
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Object[]{appId, System.currentTimeMillis() + lifetime * 1000});
        tokensIssued.add(token);
        JsonObject data = new JsonObject();
        data.addProperty("apiToken", token);
        data.addProperty("expiration", lifetime);
        data.addProperty("currentSeconds", System.currentTimeMillis() / 1000);
        JsonObject answer = JsonParser.parseString(result("000000", "成功")).getAsJsonObject();
        answer.add("data", data);
        request.json(200, answer.toString());
    }

    /** The app of a signed gateway call, or null after answering its refusal. */
    private JsonObject signedApp(StandInServer.Request request) throws IOException {
        String appId = request.header("appId");
        String token = request.header("apiToken");
        JsonElement app = appId == null ? null : apps().get(appId);
        Object[] issued = token == null ? null : tokens.get(token);
        if (app == null) {
            request.json(200, result("100001", "appId不存在"));
        } else if (issued == null || !appId.equals(issued[0]) || (Long) issued[1] < System.currentTimeMillis()) {
            request.json(200, result("100002", "apiToken无效或已过期"));
        } else if (!md5(appId + app.getAsJsonObject().get("platform").getAsString() + request.header("timestamp") + token)
                .equals(request.header("Sign"))) {
            request.json(200, result("100003", "签名错误"));
        } else {
            return app.getAsJsonObject();
        }
        return null;
    }

    private void gateway(StandInServer.Request request, String route, JsonObject app) throws IOException {
        JsonObject latest = null;
        for (JsonElement r : app.getAsJsonArray("releases")) {
            if (latest == null || r.getAsJsonObject().get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) {
                latest = r.getAsJsonObject();
            }
        }
        JsonObject answer = JsonParser.parseString(result("000000", "成功")).getAsJsonObject();
        if (route.equals("/app_upgrade/upgrade_info")) {
            int current = Integer.parseInt(request.query.getOrDefault("currentVersion", "V0").substring(1));
            if (latest != null && latest.get("versionCode").getAsInt() > current) {
                JsonObject data = new JsonObject();
                data.addProperty("upgradeId", latest.get("upgradeId").getAsString());
                data.addProperty("isUpdate", latest.get("isUpdate").getAsString());
                // the installed package that the release's patch applies to
                data.addProperty("fileMd5", latest.has("patchBase") ? md5(Files.readAllBytes(file(latest.get("patchBase")).toPath())) : "");
                answer.add("data", data);
            }
        } else if (route.equals("/app_upgrade/content")) {
            JsonObject release = null;
            for (JsonElement r : app.getAsJsonArray("releases")) {
                if (r.getAsJsonObject().get("upgradeId").getAsString().equals(request.query.get("upgradeId"))) {
                    release = r.getAsJsonObject();
                }
            }
            if (release == null) {
                request.json(200, result("100005", "升级信息不存在"));
                return;
            }
            JsonObject full = fileInfo(request, release.get("file"));
            JsonObject data = new JsonObject();
            data.addProperty("appStoreKey", "");
            data.addProperty("checkMd5", full.get("fileMd5").getAsString());
            data.addProperty("latestVersion", release.get("versionName").getAsString());
            data.add("fullInfo", full);
            if (release.has("patch")) {
                data.add("diffInfo", fileInfo(request, release.get("patch")));
            }
            data.addProperty("updateDescription", release.get("description").getAsString());
            data.addProperty("upgradeMode", release.get("upgradeMode").getAsString());
            answer.add("data", data);
        } else if (route.equals("/device_info/device")) {
            JsonObject device = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            String key = request.header("appId") + "/" + device.get("deviceNum").getAsString();
            if (devices.putIfAbsent(key, device) != null) {
                answer = JsonParser.parseString(result("100004", "设备已存在")).getAsJsonObject();
            }
        } else if (route.equals("/app_download_log/report_info")) {
            reports.add(JsonParser.parseString(request.bodyText()).getAsJsonObject());
        } else {
            request.json(404, result("404", "no route " + route));
            return;
        }
        request.json(200, answer.toString());
    }

    private File file(JsonElement name) {
        return new File(dir, "files/" + name.getAsString());
    }

    /** A file of the release as the app's FileInfo reads it. */
    private JsonObject fileInfo(StandInServer.Request request, JsonElement name) throws IOException {
        File file = file(name);
        JsonObject info = new JsonObject();
        info.addProperty("fileId", name.getAsString());
        info.addProperty("fileMd5", md5(Files.readAllBytes(file.toPath())));
        info.addProperty("fileSize", file.length());
        info.addProperty("fileUrl", "http://" + request.header("Host") + "/files/" + name.getAsString());
        return info;
    }

    private static String result(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("retDesc", desc);
        return o.toString();
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
