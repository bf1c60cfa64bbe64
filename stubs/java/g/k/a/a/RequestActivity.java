package g.k.a.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Part of the SoulPermission stand-in: asks the platform for permissions and hands the user's
 * answer back. A request that ends without an answer counts as denied.
 */
public class RequestActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST = "request";

    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        answer(permissions, grantResults);
        finish();
    }

    @Override
    protected void onDestroy() {
        String[] names = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        int[] denied = new int[names.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        answer(names, denied);
        super.onDestroy();
    }

    private void answer(String[] names, int[] results) {
        if (!answered) {
            answered = true;
            SoulPermission.getInstance().onResult(getIntent().getIntExtra(EXTRA_REQUEST, 0), names, results);
        }
    }
}
