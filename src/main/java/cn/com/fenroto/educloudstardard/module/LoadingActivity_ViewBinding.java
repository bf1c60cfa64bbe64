/*
 * Fills LoadingActivity's bound ConstraintLayout field from a view tree and clears it again on
 * unbind.
 */
package cn.com.fenroto.educloudstardard.module;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.fenroto.szeducloudstardard.R;

public class LoadingActivity_ViewBinding implements Unbinder {
  public LoadingActivity target;

  @UiThread
  public LoadingActivity_ViewBinding(LoadingActivity target) {
    // Without an explicit root, the window's decor view is searched, so the layout must already be
    // set on the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if constraintLayout is absent or of another type, so a layout
    // without it fails at bind time.
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'mConstraintLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadingActivity target = this.target;
    // A second unbind throws; target is nulled so the binding holds no reference to the activity
    // afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConstraintLayout = null;
  }
}
