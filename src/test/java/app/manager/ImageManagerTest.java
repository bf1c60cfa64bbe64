/*
 * Sends ImageManager's chained load request through each ImageEngine: Glide with a size, center
 * crop and rounded corners, Picasso with an error drawable, UIL with a decode size, and a load
 * with no engine set. Each test puts its engine on the shared singleton, loads into a fresh
 * ImageView and polls with Wait.until, since the drawable is only set once loading completes.
 */
package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.contract.ImageEngine;
import app.engine.GlideEngine;
import app.engine.PicassoEngine;
import app.engine.UilEngine;
import app.request.ScaleMode;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {

    /**
     * Expected sizes below follow from it: Picasso with no size keeps 120 x 80, and UIL asked for
     * 30 x 20 gives 60 x 40.
     */
    private static final String IMAGE = "http://gateway.example/files/guide1.png"; // 120 x 80

    private ImageView view() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        return view;
    }

    /**
     * A BitmapDrawable is measured by its bitmap, any other drawable by its intrinsic size; a view
     * with no drawable gives false.
     */
    private static boolean hasBitmap(ImageView view, int width, int height) {
        Drawable d = view.getDrawable();
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap().getWidth() == width && ((BitmapDrawable) d).getBitmap().getHeight() == height;
        }
        return d != null && d.getIntrinsicWidth() == width && d.getIntrinsicHeight() == height;
    }

    @Test
    public void glideEngineShowsTheServedImageAtTheRequestedSizeWithRoundCorners() {
        ImageView view = view();
        ImageManager.getInstance().setEngine(new GlideEngine(view.getContext()));
        ImageManager.getInstance().load(IMAGE).setSize(60, 60).setScaleMode(ScaleMode.CENTERCROP).setRound(8).into(view);
        assertTrue(Wait.until(() -> hasBitmap(view, 60, 60)));
        // cropped, then rounded: a corner is clear and the middle is not
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Radius 8 rounding leaves the very corner pixel transparent, while the centre of the 60 x
        // 60 result stays fully opaque.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(30, 30)));
    }

    @Test
    public void picassoEngineShowsTheErrorImageForAFailedUrl() {
        ImageView view = view();
        ImageManager.getInstance().setEngine(new PicassoEngine(view.getContext()));
        ColorDrawable error = new ColorDrawable(0xffff0000);
        ImageManager.getInstance().load("http://gateway.example/files/missing.png").setError(error).into(view);
        assertTrue(Wait.until(() -> view.getDrawable() == error));

        // A second load into a new view shows a failed request does not stop later ones; with no
        // size set the bitmap keeps 120 x 80.
        ImageView shown = view();
        ImageManager.getInstance().load(IMAGE).into(shown);
        assertTrue(Wait.until(() -> hasBitmap(shown, 120, 80)));
    }

    @Test
    public void uilEngineDecodesTheServedImageToTheRequestedSize() {
        ImageView view = view();
        ImageManager.getInstance().setEngine(new UilEngine(view.getContext()));
        // UIL samples down by powers of two and never below the requested size.
        ImageManager.getInstance().load(IMAGE).setSize(30, 20).into(view);
        // 60 x 40 is the 120 x 80 source sampled down by 2, one power-of-two step, rather than an
        // exact 30 x 20.
        assertTrue(Wait.until(() -> hasBitmap(view, 60, 40)));

        // a sized request keeps its other options
        ImageView failed = view();
        ColorDrawable error = new ColorDrawable(0xffff0000);
        // Setting the same size together with an error drawable shows that setSize does not drop
        // setError.
        ImageManager.getInstance().load("http://gateway.example/files/missing.png").setSize(30, 20).setError(error).into(failed);
        assertTrue(Wait.until(() -> failed.getDrawable() == error));
    }

    @Test
    public void aLoadWithoutAnEngineIsRefused() {
        // engine is a static field shared by all tests, so it is saved here and put back in
        // finally.
        ImageEngine before = ImageManager.engine;
        ImageManager.engine = null;
        try {
            ImageManager.getInstance().load(IMAGE).into(view());
            fail();
        } catch (NullPointerException e) {
            assertEquals("you must be set your imageLoader at first!", e.getMessage());
        } finally {
            ImageManager.engine = before;
        }
    }
}
