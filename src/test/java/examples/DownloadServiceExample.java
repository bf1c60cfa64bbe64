/*
 * Starts the photo SDK's DownloadService the way a caller would, then has Robolectric build and
 * run the started service by hand. It waits for the success notification title, recorded by the
 * NotificationTitles shadow, and prints the titles and the saved file's size.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pribetia.picsdk.constants.MainConstants;
import com.pribetia.picsdk.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.LinkedHashSet;

import testsupport.NotificationTitles;
import testsupport.Wait;

/** README example: a caller starts the photo SDK's DownloadService; it prints the notification titles and the saved file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationTitles.class)
public class DownloadServiceExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Under Robolectric this only records the intent; the service is created from that
        // recorded intent next.
        app.startService(new Intent(app, DownloadService.class));
        // The host runs the service that the caller started.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The result of Wait.until is not asserted, so after a timeout the example still prints
        // whatever titles arrived.
        Wait.until(() -> NotificationTitles.TITLES.contains("下载成功"));
        // LinkedHashSet drops repeated titles while keeping the order in which they first
        // appeared.
        System.out.println("notifications: " + new LinkedHashSet<>(NotificationTitles.TITLES));
        // If no file was saved, File.length() returns 0 and the size is printed as 0 bytes.
        File saved = new File(MainConstants.DOWNLOAD_SAVE_PATH, "newapp.zip");
        System.out.println("saved " + saved.getPath() + " (" + saved.length() + " bytes)");
    }
}
