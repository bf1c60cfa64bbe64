/*
 * Records device registration as done, both in UpgradeManager.uploaded and in PreferenceStore,
 * when the upload succeeds or the failure message says the device already exists ("设备已存在"). Other
 * failures leave both unset, so the next onTokenReceived call tries the upload again.
 */
package app.upgrade3;

import android.text.TextUtils;

/**
 * 用于上传设备信息成功后<br>
 * 操作{@link UpgradeManager#uploaded}<br>
 * 的值<br>
 * 结果回调处理由该类完成
 */
public class UploadSuccessHandler implements ResultListener {
    public final UpgradeManager upgradeManager;

    public UploadSuccessHandler(UpgradeManager upgradeManager) {
        this.upgradeManager = upgradeManager;
    }

    @Override
    public void onResult(boolean success, String msg) {
        if (success || (!TextUtils.isEmpty(msg) && msg.contains("设备已存在"))) {
            // 上传设备信息成功，需要本地记录一个状态
            upgradeManager.uploaded = true;
            PreferenceStore.getInstance().putBoolean(UpgradeConfig.KEY_UPLOADED_DEVICE_INFO, true);
        }
    }
}
