package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

/**
 * The chat account server (ApiUrlBuilder's base URL): checks a user's sso token against
 * data/chat/users.json and answers the user's IM account and token, and for a pair of users both
 * IM accounts. A user with no IM token has no chat account (data null).
 */
public class ChatAccountServer implements StandInServer.Backend {

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        JsonObject users = JsonParser.parseString(StandInServer.read(new File(StandInServer.DATA, "chat/users.json"))).getAsJsonObject();
        String userId = request.query.get("userId");
        JsonElement user = userId == null ? null : users.get(userId);
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("code", "100404");
            answer.addProperty("message", "用户不存在");
        } else if (!user.getAsJsonObject().get("ssoToken").getAsString().equals(request.query.get("ssoToken"))) {
            answer.addProperty("code", "100401");
            answer.addProperty("message", "ssoToken无效");
        } else if (request.path.equals("/account/is-exist")) {
            answer.addProperty("code", "000000");
            answer.add("data", account(userId, user.getAsJsonObject()));
        } else if (request.path.equals("/account/get-talk-both")) {
            String partner = request.query.get("fuserId");
            JsonObject data = account(userId, user.getAsJsonObject());
            if (data == null || partner == null || users.get(partner) == null) {
                answer.addProperty("code", "100404");
                answer.addProperty("message", "聊天对象不存在");
            } else {
                data.addProperty("receiverAccount", partner);
                answer.addProperty("code", "000000");
                answer.add("data", data);
            }
        } else {
            request.json(404, "{\"code\":\"404\",\"message\":\"no route\"}");
            return;
        }
        request.json(200, answer.toString());
    }

    /** The user's IM account (its user id) and token, or null when it has none. */
    private static JsonObject account(String userId, JsonObject user) {
        if (user.get("imToken").isJsonNull()) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("senderAccount", userId);
        data.addProperty("token", user.get("imToken").getAsString());
        return data;
    }
}
