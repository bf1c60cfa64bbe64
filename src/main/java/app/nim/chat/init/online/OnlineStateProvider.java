package app.nim.chat.init.online;

import com.netease.nim.uikit.api.model.OnlineStateContentProvider;

/**
 * 在线状态内容提供者; the app shows no online state.
 */
public class OnlineStateProvider implements OnlineStateContentProvider {
}
