package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

/**
 * The app's gateway (ApiClient's base URL): the guide image list of each platform from
 * data/gateway/guide_images.json, and the files it lists under /files/.
 */
public class Gateway implements StandInServer.Backend {

    private final File dir = new File(StandInServer.DATA, "gateway");

    /** Lists served in place of a platform's data, as if the gateway were configured so (a test sets it). */
    public final java.util.Map<String, String> alteredLists = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        if (request.path.equals("/api/guide-images")) {
            JsonObject all = JsonParser.parseString(StandInServer.read(new File(dir, "guide_images.json"))).getAsJsonObject();
            String platform = request.query.getOrDefault("platform", "");
            JsonElement list = alteredLists.containsKey(platform) ? JsonParser.parseString(alteredLists.get(platform)) : all.get(platform);
            JsonObject answer = new JsonObject();
            answer.addProperty("resultCode", list == null ? "404" : "000000");
            answer.addProperty("message", list == null ? "unknown platform" : "ok");
            answer.add("data", list);
            request.json(list == null ? 404 : 200, answer.toString());
        } else if (request.path.startsWith("/files/")) {
            request.file(new File(dir, request.path.substring(1)));
        } else {
            request.json(404, "{\"resultCode\":\"404\",\"message\":\"no route " + request.path + "\"}");
        }
    }
}
