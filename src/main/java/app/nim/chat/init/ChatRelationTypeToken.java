/*
 * Subclassing TypeToken captures ChatRelationResponse as the Gson target type that
 * ChatRelationCallback parses reply bodies into.
 */
package app.nim.chat.init;

import com.google.gson.reflect.TypeToken;

import app.nim.chat.init.model.ChatRelationResponse;

public class ChatRelationTypeToken extends TypeToken<ChatRelationResponse> {
    public final ChatRelationCallback callback;

    public ChatRelationTypeToken(ChatRelationCallback callback) {
        this.callback = callback;
    }
}
