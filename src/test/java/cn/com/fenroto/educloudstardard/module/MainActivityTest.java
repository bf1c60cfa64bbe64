/*
 * Drives MainActivity's web shell: the start URL with its JavaScript bridge, a URL from a later
 * intent, the error panel and its retry, back handling in two steps, and the file chooser that
 * turns the page's accept types into MIME types and returns the picked Uri to the page.
 */
package cn.com.fenroto.educloudstardard.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.cloud.util.JsBridge;
import testsupport.Screens;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @Test
    public void theMainPageLoadsItsUrlWithTheBridgeAndANewUrlLater() {
        MainActivity main = Screens.main();
        assertEquals("http://portal.example/suzhou_app", shadowOf(main.mWebView).getLastLoadedUrl());
        assertTrue(Screens.bridge(main.mWebView) instanceof JsBridge);
        // onNewIntent with a url extra loads that address in the same WebView.
        main.onNewIntent(new Intent().putExtra("url", "http://portal.example/notice/3"));
        assertEquals("http://portal.example/notice/3", shadowOf(main.mWebView).getLastLoadedUrl());
    }

    @Test
    public void aFailedLoadShowsTheErrorWhoseRetryReloads() {
        MainActivity main = Screens.main();
        WebResourceRequest request = new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("http://portal.example/suzhou_app"); }
            // A main-frame request, so the error is a failure of the page itself rather than of
            // one of its resources.
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
        shadowOf(main.mWebView).getWebViewClient().onReceivedError(main.mWebView, request, new WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the host-lookup description.
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(View.VISIBLE, main.mGroup.getVisibility());
        // The WebView is hidden as INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, main.mWebView.getVisibility());

        android.text.Spanned error = (android.text.Spanned) main.mTvError.getText();
        // The retry is the first ClickableSpan in the error text; clicking it hides the error
        // group, shows the WebView and reloads exactly once.
        error.getSpans(0, error.length(), android.text.style.ClickableSpan.class)[0].onClick(main.mTvError);
        assertEquals(View.GONE, main.mGroup.getVisibility());
        assertEquals(View.VISIBLE, main.mWebView.getVisibility());
        assertEquals(1, shadowOf(main.mWebView).getReloadInvocations());
    }

    @Test
    public void backGoesBackInThePageThenAsksForASecondPress() {
        MainActivity main = Screens.main();
        shadowOf(main.mWebView).setCanGoBack(true);
        main.onBackPressed();
        // While the page has history, back goes back inside the WebView instead of leaving.
        assertEquals(1, shadowOf(main.mWebView).getGoBackInvocations());
        shadowOf(main.mWebView).setCanGoBack(false);
        main.onBackPressed();
        // The first press with no history only shows the toast; the wait's result goes unchecked
        // and the assert below checks the toast.
        Wait.until(() -> "再按一次退出".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press after the toast finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void thePagesFileInputPicksTheAcceptedTypesAndHandsTheFileToThePage() {
        MainActivity main = Screens.main();
        // A one-element array lets the lambda store the Uris the chooser returns.
        Uri[][] picked = new Uri[1][];
        shadowOf(main.mWebView).getWebChromeClient().onShowFileChooser(main.mWebView, uris -> picked[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{".docx", ".PDF", "image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        // The chooser is started for a result and wraps the GET_CONTENT intent in EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertArrayEquals(new String[]{"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/pdf", "image/*"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Uri file = Uri.parse("content://downloads/public/42");
        // RESULT_OK with a data Uri hands exactly that one Uri to the page's callback.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }
}
