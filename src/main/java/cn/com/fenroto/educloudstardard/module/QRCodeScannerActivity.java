package cn.com.fenroto.educloudstardard.module;

import android.app.Activity;
import android.os.Bundle;

import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.main.PicDataCallback;

import org.greenrobot.eventbus.EventBus;

import app.cloud.model.TextHolder;

/**
 * Scans a code through the photo SDK's scanner and hands its text to the main page.
 */
public class QRCodeScannerActivity extends Activity implements PicDataCallback {

    private boolean scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PicCommand.getInstance().handleAction(PicCommand.SWEEP_CODE_ACTION, PicCommand.PATH_TYPE, this, this);
    }

    @Override
    public void getPicData(Object object) {
        // Set before finishing, so onRestart won't treat this as an empty scan.
        scanned = true;
        // A null result posts the text "null".
        EventBus.getDefault().post(new TextHolder(String.valueOf(object)));
        finish();
    }

    /** Back from a scan that gave nothing. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!scanned) {
            finish();
        }
    }
}
