/*
 * Assigns MainActivity's four bound views from a view tree in one pass and nulls them all on
 * unbind, which may run only once per binding.
 */
package cn.com.fenroto.educloudstardard.module;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.fenroto.szeducloudstardard.R;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the decor view as the root, so the activity's layout must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or has another view type, so binding fails at the
    // first absent view.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mGroup = Utils.findRequiredViewAsType(source, R.id.group, "field 'mGroup'", Group.class);
    target.mTvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mTvError'", AppCompatTextView.class);
    // The progress bar id comes from the com.header.chat.nim R class, so the layout must use that
    // id.
    target.mProgressBar = Utils.findRequiredViewAsType(source, com.header.chat.nim.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws IllegalStateException, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, evaluateJs finds mWebView null and skips its script.
    target.mWebView = null;
    target.mGroup = null;
    target.mTvError = null;
    target.mProgressBar = null;
  }
}
