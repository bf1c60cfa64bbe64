package app.upgrade2;

import app.upgrade.callback.UpgradeCallback;
import app.upgrade.callback.UpgradeCheckListener;

/**
 * 升级接口
 */
public interface Upgrader {
    /**
     * Callers use check to query update info, download to fetch the file with its MD5, and destroy
     * to release what the upgrader holds.
     */
    void start2();


    /**
     * 下载升级信息
     *
     * @param fileUrl      文件下载的地址
     * @param fileMD5      文件的MD5
     * @param upgradeCallback 回调监听
     */
    void download(String fileUrl, String fileMD5, UpgradeCallback upgradeCallback);

    /**
     * 查询更新信息
     */
    void check(UpgradeCheckListener listener);

    /**
     * 释放
     */
    void destroy();
}
