/*
 * Handles the server's reply to a chat-relation request. A 200 reply whose JSON has code "000000"
 * and data carrying both a sender and a receiver account stores the two chatter infos and passes
 * the data to NimChatInitManager.handleLoginInfo. Every other outcome tells each non-null login
 * listener that login failed, passing the HTTP code.
 */
package app.nim.chat.init;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.netease.nim.uikit.business.ChatterInfoManager;
import com.netease.nim.uikit.common.http.NimHttpClient;
import com.netease.nim.uikit.common.util.log.sdk.wrapper.AbsNimLog;

import app.nim.chat.init.model.ChatRelation;
import app.nim.chat.init.model.ChatRelationResponse;
import app.cloud.util.GsonHolder;

public class ChatRelationCallback implements NimHttpClient.NimHttpCallback {

    public final NimChatInitManager manager;
    public final ChatRelation relation;
    public final Context context;

    public ChatRelationCallback(NimChatInitManager manager, ChatRelation relation, Context context) {
        this.manager = manager;
        this.relation = relation;
        this.context = context;
    }

    @Override
    public void onResponse(String response, int code, Throwable exception) {
        AbsNimLog.d("NimChatInitManager", "创建聊天关系返回======" + code);
        AbsNimLog.d("NimChatInitManager", "创建聊天关系返回======" + response);
        // A non-200 code or an empty body skips parsing and goes straight to the failure loop, so
        // code 500 ends in onLoginFailed(500).
        if (200 == code && !TextUtils.isEmpty(response)) {
            ChatRelationResponse chatRelationResponse = null;
            try {
                chatRelationResponse = GsonHolder.getGson().fromJson(response,
                        new ChatRelationTypeToken(this).getType());
            } catch (JsonParseException e) {
                // a body that is not this JSON, such as an error page, is a failure
            }
            // Only the exact string "000000" counts as success. A null or any other code falls
            // through to failure.
            if (chatRelationResponse != null && TextUtils.equals("000000", chatRelationResponse.getCode())) {
                if (chatRelationResponse.getData() != null
                        && !TextUtils.isEmpty(chatRelationResponse.getData().getSenderAccount())
                        && !TextUtils.isEmpty(chatRelationResponse.getData().getReceiverAccount())) {
                    // The accounts returned by the server are paired with the caller's
                    // relation.sender and relation.receiver, in that order, after reset.
                    ChatterInfoManager.get().reset();
                    ChatterInfoManager.get().setChatterInfo(chatRelationResponse.getData().getSenderAccount(), relation.sender);
                    ChatterInfoManager.get().setChatterInfo(chatRelationResponse.getData().getReceiverAccount(), relation.receiver);

                    NimChatInitManager.handleLoginInfo(manager, context, chatRelationResponse.getData());
                    return;
                }
            }
        }
        // Listeners get the HTTP code even when a 200 reply was rejected for its content. For
        // example, code "000001" in a 200 reply gives onLoginFailed(200).
        if (manager.loginListeners != null) {
            for (int i = 0; i < manager.loginListeners.size(); i++) {
                if (manager.loginListeners.get(i) != null) {
                    manager.loginListeners.get(i).onLoginFailed(code);
                }
            }
        }
    }
}
