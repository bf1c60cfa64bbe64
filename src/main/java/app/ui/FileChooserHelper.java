/*
 * Bridges the WebView's file input to the system picker. The chrome client stores the page's
 * callback in this singleton, and showAcceptDialog starts the picker. The activity must pass its
 * result to handleActivityResult, which answers the callback once and then clears it.
 */
package app.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The page's file input: picks files of the accepted types and hands their Uris, or null when
 * nothing was picked, to the page's callback.
 */
public class FileChooserHelper {

    /**
     * Request code that marks this picker's result for handleActivityResult.
     */
    public static final int REQUEST_CHOOSE_FILE = 10005;

    private static final FileChooserHelper INSTANCE = new FileChooserHelper();

    public ValueCallback<Uri[]> filePathCallback;

    public static FileChooserHelper getInstance() {
        return INSTANCE;
    }

    public void showAcceptDialog(Activity activity, String[] acceptTypes) {
        List<String> types = new ArrayList<>();
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                // an extension (".docx") names its MIME type; a MIME type passes as it is
                if (type != null && type.startsWith(".")) {
                    // Example: ".PDF" becomes "pdf" and maps to application/pdf; an unknown
                    // extension maps to null and is dropped by the check below.
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1).toLowerCase(Locale.ROOT));
                }
                if (!TextUtils.isEmpty(type)) {
                    types.add(type);
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(types.size() == 1 ? types.get(0) : "*/*");
        if (types.size() > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CHOOSE_FILE);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other pickers, and a null callback means no file input is
        // waiting.
        if (requestCode != REQUEST_CHOOSE_FILE || filePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // A multiple selection arrives as ClipData; a single pick may come only through
            // getData.
            if (clip != null) {
                uris = new Uri[clip.getItemCount()];
                for (int i = 0; i < uris.length; i++) {
                    uris[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                uris = new Uri[]{data.getData()};
            }
        }
        // A cancel passes null to the callback. The WebView needs an answer, even null, before the
        // page's input works again, and clearing the field stops a second answer.
        filePathCallback.onReceiveValue(uris);
        filePathCallback = null;
    }
}
