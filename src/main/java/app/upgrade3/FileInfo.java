/*
 * Describes one downloadable file by id, MD5, size and URL; with no setters, values arrive by
 * direct field access or deserialization, and clone yields a field-by-field copy.
 */
package app.upgrade3;

import java.io.Serializable;

/**
 * 下载的文件信息
 */
public class FileInfo implements Serializable, Cloneable {
    public String fileId;
    public String fileMd5;
    public long fileSize;
    public String fileUrl;

    public String getFileId() {
        return fileId;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public FileInfo clone() throws CloneNotSupportedException {
        return (FileInfo) super.clone();
    }
}
