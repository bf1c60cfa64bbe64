package app.nim.chat.init.model;

import com.netease.nim.uikit.bean.ChatterInfoBean;

/**
 * The page's openChat request: who opens the chat (id and sso token) and with whom.
 */
public class ChatRelation {
    /**
     * Both stay null unless the request sets them.
     */
    public ChatterInfoBean sender;
    public ChatterInfoBean receiver;
}
