package app.nim.chat.init.contact;

/**
 * The app keeps the UIKit's contact list as it is, so there is nothing to set.
 */
public class DataInitializer {

    /**
     * This does nothing, so the UIKit's own contact settings stay in effect.
     */
    public static void init() {
    }
}
