package app.nim.chat.init.contact;

/**
 * 通讯录列表定制: the app keeps the UIKit's contact list as it is, so there is nothing to set.
 */
public class DataInitializer {

    public static void init() {
    }
}
