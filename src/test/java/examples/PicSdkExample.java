/*
 * Runs the photo SDK's scan action from an AppCompatActivity and prints what it hands to the
 * listener. Robolectric records each started activity instead of launching it. DataActivity and
 * the scanner's result are therefore driven by hand: build DataActivity from the caller's intent,
 * read the scanner intent it starts for a result, and answer that intent with a scan result.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.view.activity.DataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README example: the photo SDK's scan action, answered as the scanner would, prints what it returns. */
@RunWith(RobolectricTestRunner.class)
public class PicSdkExample {

    @Test
    public void run() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The lambda is the listener that receives the action's result; it only prints, so nothing
        // is asserted.
        PicCommand.getInstance().handleAction(PicCommand.SWEEP_CODE_ACTION, PicCommand.PATH_TYPE, caller,
                data -> System.out.println("scan action returned: " + data));
        // DataActivity is built from the intent the caller started, since Robolectric never
        // launches it.
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        Intent scanner = shadowOf(data).getNextStartedActivityForResult().intent;
        System.out.println("DataActivity opened " + scanner.getComponent().getShortClassName());
        // Delivers RESULT_OK with a "result" extra to DataActivity as the scanner would, which
        // leads to the listener's printed output.
        shadowOf(data).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "https://edu.example/sign-in/7"));
    }
}
