package app.nim.chat.init.push;

import com.netease.nim.uikit.api.model.CustomPushContentProvider;

/**
 * Push内容提供者; the app keeps the default push texts.
 */
public class PushContentProvider implements CustomPushContentProvider {
}
