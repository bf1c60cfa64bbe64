/*
 * Loads an image from a URL through ImageManager into an ImageView attached to a live activity,
 * resized and with rounded corners. It waits until the view has a drawable and prints its
 * intrinsic size.
 */
package examples;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.manager.ImageManager;
import testsupport.Wait;

/** README example: ImageManager (Glide, as CloudApplication sets it) loads a served image into a view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // Setting the view as content attaches it to the activity's window, which the loader needs
        // as a target.
        activity.setContentView(view);
        ImageManager.getInstance().load("http://gateway.example/files/guide1.png").setSize(90, 60).setRound(8).into(view);
        // Polls until the asynchronous load sets a drawable. The wait result is not asserted, so
        // if it times out the next line meets a null drawable.
        Wait.until(() -> view.getDrawable() != null);
        System.out.println("shown: " + view.getDrawable().getIntrinsicWidth() + "x" + view.getDrawable().getIntrinsicHeight());
    }
}
