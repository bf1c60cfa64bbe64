/*
 * Holds the details of one upgrade package as plain public fields with matching getters and
 * setters: the file's id, address, size and MD5, plus the latest version, upgrade mode,
 * description, update method, app store key, an increment flag and a second MD5 value. The
 * constructor fills only the four file fields, and everything else starts as null, 0 or false
 * until it is set. clone gives a field-by-field copy that can be changed without touching the
 * source.
 */
package app.upgrade.model;

import java.io.Serializable;

/**
 * 升级信息类
 */
public class UpgradeInfo implements Serializable, Cloneable {
    public String fileId;
    public String latestVersion;
    public String appStoreKey;
    public String fileUrl;
    public String fileMD5;
    public String upgradeMode;
    public String updateDescription;
    public String updateMethod;
    public long fileSize;
    public boolean increment;
    public String checkMD5;

    /**
     * Only the file fields are taken here; latestVersion, upgradeMode, increment, checkMD5 and the
     * rest keep their defaults until their setters run.
     */
    public UpgradeInfo(String fileId, String fileUrl, long fileSize, String fileMD5) {
        this.fileId = fileId;
        this.fileUrl = fileUrl;
        this.fileSize = fileSize;
        this.fileMD5 = fileMD5;
    }

    public String getCheckMD5() {
        return checkMD5;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public String getUpdateMethod() {
        return updateMethod;
    }

    public String getUpgradeMode() {
        return upgradeMode;
    }

    public boolean isIncrement() {
        return increment;
    }

    public String getAppStoreKey() {
        return appStoreKey;
    }

    public void setCheckMD5(String checkMD5) {
        this.checkMD5 = checkMD5;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Object.clone copies every field value, and since the fields are strings, a long and a
     * boolean, the copy and the original share no mutable state.
     */
    @Override
    public UpgradeInfo clone() throws CloneNotSupportedException {
        return (UpgradeInfo) super.clone();
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public void setUpdateMethod(String updateMethod) {
        this.updateMethod = updateMethod;
    }

    public void setUpgradeMode(String upgradeMode) {
        this.upgradeMode = upgradeMode;
    }

    public void setAppStoreKey(String appStoreKey) {
        this.appStoreKey = appStoreKey;
    }

    public void setIncrement(boolean increment) {
        this.increment = increment;
    }

}
