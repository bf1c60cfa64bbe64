package testsupport;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notification manager as Robolectric shadows it, keeping also the title and text of every
 * notification posted and the id of every one cancelled, so that a progress notification can be followed through
 * its updates to its end.
 */
@Implements(NotificationManager.class)
public class NotificationTitles extends ShadowNotificationManager {

    /**
     * Static copy-on-write lists, so other threads can post while a test reads. Nothing here
     * clears them.
     */
    public static final List<String> TITLES = new CopyOnWriteArrayList<>();
    public static final List<String> TEXTS = new CopyOnWriteArrayList<>();
    public static final List<Integer> CANCELLED = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    protected void notify(String tag, int id, Notification notification) {
        // String.valueOf turns a missing title or text into "null" instead of failing.
        TITLES.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        TEXTS.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // super keeps Robolectric's own record of posted notifications complete.
        super.notify(tag, id, notification);
    }

    @Override
    @Implementation
    protected void cancel(String tag, int id) {
        // The id is recorded, and super then removes the notification as usual.
        CANCELLED.add(id);
        super.cancel(tag, id);
    }
}
