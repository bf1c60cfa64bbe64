/*
 * Callbacks of an upgrade download: its progress, the final file path, or an error message.
 */
package app.upgrade.callback;

/**
 * 下载升级包的回调
 */
public interface UpgradeCallback {

    void onProgress(int progress, long downloaded, long length);

    /**
     * @param path 已校验的安装包路径
     */
    void onSuccess(String path);

    void onError(String message);
}
