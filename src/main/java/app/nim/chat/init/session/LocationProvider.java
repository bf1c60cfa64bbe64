package app.nim.chat.init.session;

/**
 * 地理位置提供者 of the chat page; the app sends no location messages.
 */
public class LocationProvider implements com.netease.nim.uikit.api.model.location.LocationProvider {
}
