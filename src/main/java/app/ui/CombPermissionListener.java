package app.ui;

import android.widget.Toast;

import cn.com.fenroto.educloudstardard.module.CombWebActivity;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Dexter listener for the record permission of CombWebActivity.
 */
public class CombPermissionListener implements PermissionListener{


    public final CombWebActivity activity;

    public CombPermissionListener(CombWebActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        // The recording starts only once permission is granted.
        CombWebActivity.startRecording(activity);
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        Toast.makeText(activity, "用户拒绝授权", Toast.LENGTH_SHORT).show();
    }

    /**
     * No rationale is shown: the request goes on to the system's dialog.
     */
    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
        token.continuePermissionRequest();
    }

}
