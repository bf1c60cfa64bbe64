package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import cn.com.fenroto.educloudstardard.module.LoadingActivity;
import cn.com.fenroto.szeducloudstardard.R;

/**
 * Starts the app in its host, Robolectric, as a user starts it from the launcher: the stand-in
 * server up, the launcher's activity, the permissions it asks for granted, the splash run; then
 * every activity the app starts (跳过 tapped on the guide), each screen's views and a dialog on the
 * last one printed, and the last screen saved as
 * target/screens/last-screen.png. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The launcher's own intent, so the first activity gets what a tap on the home screen
        // gives.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();

        // The user allows what the splash asks for.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        System.out.println("asks for " + Arrays.toString(asked));
        // Both steps are needed: the grant makes later permission checks pass, and the result call
        // gives the activity the answer it waits for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(10001, asked, granted);

        // Each screen is printed as the app leaves it, after its requests have had time to answer.
        for (int step = 0; step < 5; step++) {
            // At most five screens are followed. Each waits up to 30 rounds of 100 ms of looper
            // time and 100 ms of real time, about 3 s, for the next start.
            Intent next = null;
            // (the permission request is started without a component: not a screen of the app)
            for (int wait = 0; wait < 30 && (next == null || next.getComponent() == null); wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Real time passes too, because answers coming from other threads take wall-clock
                // time.
                Thread.sleep(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            show(screen);
            View skip = screen.findViewById(R.id.tv_skip);
            // The skip view is tapped only when no screen was started and it is visible.
            if ((next == null || next.getComponent() == null) && skip != null && skip.isShown()) {
                // On the guide, the user taps 跳过.
                System.out.println("taps \"" + ((TextView) skip).getText() + "\"");
                skip.performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            // With no next screen, the current one is the last, and the dialog and picture below
            // come from it.
            if (next == null || next.getComponent() == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
        }

        // A dialog the last screen opened (the upgrade offer), on top of it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be closed, so it is printed only while showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }

        View root = screen.getWindow().getDecorView();
        // The decor view has a size only after setup has laid it out; createBitmap throws for a
        // width or height of 0.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/screens/last-screen.png");
        // mkdirs creates target/screens on the first run and does nothing on later ones.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen saved: " + png.getAbsolutePath());
    }

    private static void show(Activity screen) {
        // Pending main-thread work runs first, so the views printed are up to date.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views without an id have NO_ID (-1), so only positive ids are looked up as resource
        // names.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
        // Children are printed one level deeper, giving the tree by indentation.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
