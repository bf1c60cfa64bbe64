/*
 * When the dialog button it is attached to is clicked, shows a long toast naming the OK button,
 * using the web view's context for both the string and the toast.
 */
package app.webchrome;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class OkClickListener implements DialogInterface.OnClickListener {

    public final WebView webView;

    public OkClickListener(ProgressChromeClient progressChromeClient, WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(webView.getContext(), webView.getContext().getString(android.R.string.ok) + " clicked.", Toast.LENGTH_LONG).show();
    }

}
