/*
 * Re-serializes a JSON message through the shared Gson and passes it to MainActivity's page as the
 * argument of window.native.sendChatList, run as a Runnable task.
 */
package app.ui;

import cn.com.fenroto.educloudstardard.module.MainActivity;

import app.cloud.util.GsonHolder;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class ChatListPushTask implements Runnable{

    public final MainActivity activity;
    public final String message;

    public ChatListPushTask(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        String payload;
        try {
            JsonElement element = new JsonParser().parse(message);
            payload = GsonHolder.getGson().toJson(element);
        } catch (JsonParseException e) {
            return;
        }
        String script = "javascript:window.native.sendChatList(" + payload + ");";
        MainActivity.callEvaluateJs(activity, script);

    }
}
