/*
 * Every request rereads users.json and parses its body as a form. Only /bzt/login and
 * /api/apiToken skip the apiToken header check; every other route is refused with 100002 unless
 * that header names a token issued here. checkToken and userInfo read accessToken from the query,
 * other routes from the form. Refreshing drops the old token before issuing a new one. Tokens are
 * held only in this object's maps. Errors come back with HTTP 200, except unknown routes.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The login server (a sign-in service, so a plain stand-in): users come from
 * data/login/users.json. It issues API tokens, and access tokens at a BZT login with the
 * password (or a live access token of the same user); it checks, refreshes and removes the
 * tokens it issued, and refuses any other.
 */
public class LoginServer implements StandInServer.Backend {

    private final Set<String> apiTokens = ConcurrentHashMap.newKeySet();
    /** Access token to account. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    @Override
    public void handle(StandInServer.Request request) throws IOException {
        JsonObject users = JsonParser.parseString(StandInServer.read(new File(StandInServer.DATA, "login/users.json"))).getAsJsonObject();
        Map<String, String> form = StandInServer.parseQuery(request.bodyText());
        String path = request.path;
        if (path.equals("/bzt/login")) {
            bztLogin(request, users, form);
            return;
        }
        if (path.equals("/api/apiToken")) {
            String token = newToken();
            apiTokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("apiToken", token);
            request.json(200, answer("000000", "成功", data));
            return;
        }
        if (!apiTokens.contains(String.valueOf(request.header("apiToken")))) {
            request.json(200, answer("100002", "apiToken无效", null));
            return;
        }
        if (path.equals("/api/refreshApiToken")) {
            apiTokens.remove(request.header("apiToken"));
            String token = newToken();
            apiTokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("apiToken", token);
            request.json(200, answer("000000", "成功", data));
            return;
        }
        String accessToken = path.startsWith("/api/checkToken") || path.startsWith("/api/userInfo")
                ? request.query.get("accessToken") : form.get("accessToken");
        String account = accessToken == null ? null : accessTokens.get(accessToken);
        if (account == null) {
            request.json(200, answer("100401", "accessToken无效或已失效", null));
        } else if (path.equals("/api/checkToken") || path.equals("/api/userInfo")) {
            request.json(200, answer("000000", "成功", user(account, users)));
        } else if (path.equals("/api/refreshToken")) {
            accessTokens.remove(accessToken);
            JsonObject data = user(account, users);
            data.addProperty("accessToken", issueAccessToken(account));
            request.json(200, answer("000000", "成功", data));
        } else if (path.equals("/api/removeToken")) {
            accessTokens.remove(accessToken);
            request.json(200, answer("000000", "成功", null));
        } else {
            request.json(404, answer("404", "no route " + path, null));
        }
    }

    private void bztLogin(StandInServer.Request request, JsonObject users, Map<String, String> form) throws IOException {
        String account = form.get("account");
        JsonElement user = account == null ? null : users.get(account);
        String pwd = form.get("pwd");
        boolean passes = user != null && pwd != null
                && (pwd.equals(user.getAsJsonObject().get("password").getAsString()) || account.equals(accessTokens.get(pwd)))
                && (form.get("mobile") == null || form.get("mobile").isEmpty()
                || form.get("mobile").equals(user.getAsJsonObject().get("mobile").getAsString()));
        JsonObject answer = new JsonObject();
        if (passes) {
            JsonObject data = user(account, users);
            data.addProperty("accessToken", issueAccessToken(account));
            answer.addProperty("code", 1);
            answer.addProperty("msg", "登录成功");
            answer.add("data", data);
        } else {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "账号或密码错误");
        }
        request.json(200, answer.toString());
    }

    private String issueAccessToken(String account) {
        String token = newToken();
        accessTokens.put(token, account);
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject user(String account, JsonObject users) {
        JsonObject u = users.get(account).getAsJsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("userId", u.get("userId").getAsString());
        data.addProperty("account", account);
        data.addProperty("name", u.get("name").getAsString());
        data.addProperty("mobile", u.get("mobile").getAsString());
        return data;
    }

    private static String answer(String code, String desc, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("retCode", code);
        o.addProperty("retDesc", desc);
        if (data != null) {
            o.add("data", data);
        }
        return o.toString();
    }
}
