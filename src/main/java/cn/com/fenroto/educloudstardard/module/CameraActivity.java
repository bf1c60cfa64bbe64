package cn.com.fenroto.educloudstardard.module;

import android.app.Activity;
import android.os.Bundle;

import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.main.PicDataCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.model.IndexedItem;

/**
 * Takes a photo through the photo SDK and hands it to the main page as Base64 (under
 * "image") for recognition there.
 */
public class CameraActivity extends Activity implements PicDataCallback {

    /**
     * The id receivers of the posted IndexedItem match on.
     */
    public static final int OCR_RESULT = 10003;

    private boolean taken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, PicCommand.BASE_64, this, this);
    }

    @Override
    public void getPicData(Object object) {
        // Marks a result, so the onRestart check doesn't treat the return as a cancel.
        taken = true;
        try {
            // If building the JSON fails, nothing is posted but the activity still finishes.
            EventBus.getDefault().post(new IndexedItem<>(OCR_RESULT, new JSONObject().put("image", object).toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    /** Back from a capture that gave nothing. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // No result yet when the activity returns to the foreground, so it closes.
        if (!taken) {
            finish();
        }
    }
}
