/*
 * Keeps the launcher badge count in preferences under "badgeNum" and mirrors it to the app icon
 * through ShortcutBadger.
 */
package app.cloud.util;

import cn.com.fenroto.educloudstardard.CloudApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeUtils {

    public static final String badgeKey = "badgeNum";

    public static void addBadge() {
        int badge = PrefsHelper.getInt(CloudApplication.getAppContext(), badgeKey,0);
        badge += 1;
        setBadge(badge);
    }

    public static void setBadge(int num) {
        // Negative counts become 0, e.g. setBadge(-3) stores and shows 0.
        if (num < 0) {
            num = 0;
        }

        PrefsHelper.putInt(CloudApplication.getAppContext(), badgeKey, num);

        ShortcutBadger.applyCount(CloudApplication.getAppContext(), num);
    }
}
