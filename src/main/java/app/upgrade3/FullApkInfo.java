/*
 * Describes the full upgrade package by MD5, file id, size and URL. With no setters, values arrive
 * by direct field access or deserialization; clone copies every field, and since they are strings
 * and a long the copy shares nothing mutable.
 */
package app.upgrade3;

import java.io.Serializable;

/**
 * 全量升级包的信息
 */
public class FullApkInfo implements Serializable, Cloneable {
    public String fullApKMD5;
    public String fullApkFileId;
    public long fullApkSize;
    public String fullApkUrl;

    public String getFullApkMd5() {
        return fullApKMD5;
    }

    public String getFullApkFileId() {
        return fullApkFileId;
    }

    public long getFullApkSize() {
        return fullApkSize;
    }

    public String getFullApkUrl() {
        return fullApkUrl;
    }

    @Override
    public FullApkInfo clone() throws CloneNotSupportedException {
        return (FullApkInfo) super.clone();
    }
}
