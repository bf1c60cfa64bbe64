/*
 * Splash screen that makes sure four runtime permissions (storage write and read, camera,
 * microphone) are granted before moving on. initData creates launchTask and either posts it on the
 * layout after splashDelay or first asks for permissions. The other paths that lead on are the
 * grant callback, the return from the settings dialog in onActivityResult, and onBackPressed.
 * Every permission dialog uses request code 10001, so the return from settings is recognised by
 * that code. Leaving for MainActivity forwards any "url" extra and finishes this screen.
 */
package cn.com.fenroto.educloudstardard.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import cn.com.fenroto.educloudstardard.base.BaseActivity;
import cn.com.fenroto.szeducloudstardard.R;

import app.ui.LoadingRunnable;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class LoadingActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Milliseconds launchTask waits after being posted; every post site uses it, so changing it
     * changes the splash length on all paths.
     */
    public final long splashDelay = 1000;

    /**
     * Assigned in initData; removeCallbacks in onBackPressed relies on this same instance to
     * cancel a pending post.
     */
    public Runnable launchTask;

    /**
     * All four must be held before launch; onPermissionsGranted compares its list size against
     * this array's length, so adding or removing an entry changes that check.
     */
    public final String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    @BindView(R.id.constraintLayout)
    public ConstraintLayout mConstraintLayout;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10001 is given both to the permission request and to the settings dialog, and here it
        // marks the return from settings. If permissions are still missing and the result is not a
        // cancel, nothing happens and the screen stays.
        if (10001 == requestCode) {
            if (EasyPermissions.hasPermissions(this, requiredPermissions)) {
                // 从设置页返回且已授权
                mConstraintLayout.postDelayed(launchTask, splashDelay);
            } else if (Activity.RESULT_CANCELED == resultCode) {
                //点击了取消按钮
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which splits it into the granted and denied
        // callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Launch only when this callback carries every requested permission, e.g. 4 granted of 4;
        // with 3 of 4 the size check fails and the denied one goes to onPermissionsDenied instead.
        if (requiredPermissions.length == perms.size())
            mConstraintLayout.postDelayed(launchTask, splashDelay);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Any denial opens a dialog leading to app settings; its result comes back to
        // onActivityResult under code 10001.
        new AppSettingsDialog.Builder(this)
                .setThemeResId(R.style.AppDialog)
                .setTitle(R.string.permissions_required)
                .setRationale(R.string.permissions_required_hint)
                .setPositiveButton(R.string.goto_setting)
                .setNegativeButton(com.pribetia.sdk.bztwebview.R.string.cancel)
                .setRequestCode(10001)
                .build()
                .show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    public void initData() {
        launchTask = new LoadingRunnable(this);

        // Already granted: skip the request and go straight to the delayed launch.
        if (!EasyPermissions.hasPermissions(this, requiredPermissions)) {
            PermissionRequest request = new PermissionRequest.Builder(
                    this, 10001, requiredPermissions)
                    .setTheme(R.style.AppDialog)
                    .setRationale(R.string.permissions_required_hint)
                    .setPositiveButtonText(R.string.apply)
                    .setNegativeButtonText(com.pribetia.sdk.bztwebview.R.string.cancel)
                    .build();

            // Return so the launch is posted only by the grant or settings paths once the user
            // answers.
            EasyPermissions.requestPermissions(request);
            return;
        }

        mConstraintLayout.postDelayed(launchTask, splashDelay);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // Window features only take effect if requested before the content view is set, so this
        // relies on initWindow running ahead of that.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The portrait lock is applied on every API level except 26, where orientation is left as
        // is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel the pending delayed launch first, otherwise MainActivity would be started a
        // second time when it fires.
        mConstraintLayout.removeCallbacks(launchTask);
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        String url = getIntent().getStringExtra("url");
        // Forward the url extra only when it is non-empty; otherwise MainActivity gets no url
        // extra.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    // 供外部的启动任务调用，进入主页面
    public static void goToMain(LoadingActivity loadingActivity) {
        loadingActivity.startMainActivity();
    }
}
