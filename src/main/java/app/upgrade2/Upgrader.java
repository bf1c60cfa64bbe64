package app.upgrade2;

import app.upgrade.callback.UpgradeCallback;
import app.upgrade.callback.UpgradeCheckListener;

/**
 * 升级接口
 */
public interface Upgrader {
    /**
     * Callers run init once before use, check to query update info, download to fetch the package
     * into a folder, and destroy to release what the upgrader holds.
     */
    void init();


    /**
     * 下载升级信息
     *
     * @param dir          文件保存的目录
     * @param apkName      文件名
     * @param upgradeCallback 回调监听
     */
    void download(String dir, String apkName, UpgradeCallback upgradeCallback);

    /**
     * 查询更新信息
     */
    void check(UpgradeCheckListener listener);

    /**
     * 释放
     */
    void destroy();
}
