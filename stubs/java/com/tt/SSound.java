package com.tt;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SingSound evaluation engine: the vendor's native library and its evaluation
 * server, neither of which can be had here. Engines are created and sessions started, fed and
 * stopped for real; the server authorises each session by appKey and secretKey (a licence), and
 * this stand-in always refuses it: the session's answer, given when the session is stopped, is
 * an error JSON (errId, error) through the session's ssound_callback.
 */
public class SSound {

    public static final int SSOUND_MESSAGE_TYPE_JSON = 1;

    /** The refusal that the evaluation server gives every session here. */
    public static final int ERR_AUTH_REFUSED = 41030;

    public interface ssound_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final class Engine {
        final JSONObject cfg;
        String tokenId;
        ssound_callback callback;
        long fed;

        Engine(JSONObject cfg) {
            this.cfg = cfg;
        }
    }

    private static final Map<Long, Engine> engines = new HashMap<>();
    private static long nextHandle = 1;

    /** Creates an engine from its init JSON; 0 when the JSON can't be read. */
    public static synchronized long ssound_new(String cfg, Context context) {
        try {
            long handle = nextHandle++;
            engines.put(handle, new Engine(new JSONObject(cfg)));
            return handle;
        } catch (JSONException e) {
            return 0;
        }
    }

    /** Starts a session: writes its token id into tokenId; 0 on success. */
    public static synchronized int ssound_start(long handle, String cfg, byte[] tokenId, ssound_callback callback, Context context) {
        Engine engine = engines.get(handle);
        if (engine == null || cfg == null) {
            return -1;
        }
        engine.tokenId = UUID.randomUUID().toString().replace("-", "");
        engine.callback = callback;
        engine.fed = 0;
        byte[] id = engine.tokenId.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, tokenId, 0, Math.min(id.length, tokenId.length));
        return 0;
    }

    public static synchronized int ssound_feed(long handle, byte[] data, int size) {
        Engine engine = engines.get(handle);
        if (engine == null || engine.tokenId == null) {
            return -1;
        }
        engine.fed += size;
        return 0;
    }

    /** Ends the session and delivers the server's answer: always the refusal of the licence. */
    public static int ssound_stop(long handle) {
        Engine engine;
        String tokenId;
        ssound_callback callback;
        synchronized (SSound.class) {
            engine = engines.get(handle);
            if (engine == null || engine.tokenId == null) {
                return -1;
            }
            tokenId = engine.tokenId;
            callback = engine.callback;
            engine.tokenId = null;
            engine.callback = null;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("tokenId", tokenId)
                    .put("errId", ERR_AUTH_REFUSED)
                    .put("error", "authorization refused for appKey '" + engine.cfg.optString("appKey") + "'")
                    .put("fed", engine.fed);
        } catch (JSONException ignored) {
        }
        byte[] data = answer.toString().getBytes(StandardCharsets.UTF_8);
        callback.run(tokenId.getBytes(StandardCharsets.US_ASCII), SSOUND_MESSAGE_TYPE_JSON, data, data.length);
        return 0;
    }

    public static synchronized int ssound_cancel(long handle) {
        Engine engine = engines.get(handle);
        if (engine == null) {
            return -1;
        }
        engine.tokenId = null;
        engine.callback = null;
        return 0;
    }

    public static synchronized int ssound_delete(long handle) {
        return engines.remove(handle) == null ? -1 : 0;
    }

    public static int ssound_log(long handle, String message) {
        Log.i("SSound", handle + ": " + message);
        return 0;
    }
}
