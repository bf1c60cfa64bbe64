/*
 * Holds one upgrade check result: the latest version, the description, mode, checksum and store
 * key, and FileInfo entries for the full and incremental packages. clone returns a copy that also
 * clones both FileInfo entries, so the copy and the source do not share those objects.
 */
package app.upgrade3;

import java.io.Serializable;

/**
 * 升级返回信息
 */
public class VersionInfo  implements Serializable, Cloneable {

    public String appStoreKey;

    /** 校验码 */
    public String checkMd5;

    /** 最新的版本号 */
    public String latestVersion;

    /** 全量包信息 */
    public FileInfo fullInfo;

    /** 增量包信息 */
    public FileInfo diffInfo;

    /** 升级描述 */
    public String updateDescription;

    /** 升级模式 */
    public String upgradeMode;

    public String getAppStoreKey() {
        return appStoreKey;
    }

    public String getCheckMd5() {
        return checkMd5;
    }

    public FileInfo getDiffInfo() {
        return diffInfo;
    }

    public FileInfo getFullInfo() {
        return fullInfo;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getUpgradeMode() {
        return upgradeMode;
    }

    @Override
    public VersionInfo clone() throws CloneNotSupportedException {
        // super.clone copies field by field. The String fields can stay shared because strings
        // cannot change, so only the FileInfo fields need their own clones, and a null entry stays
        // null.
        VersionInfo cloned = (VersionInfo) super.clone();
        if (cloned.fullInfo != null) {
            cloned.fullInfo = cloned.fullInfo.clone();
        }
        if(cloned.diffInfo != null)  {
            cloned.diffInfo = cloned.diffInfo.clone();
        }
        return cloned;
    }
}
