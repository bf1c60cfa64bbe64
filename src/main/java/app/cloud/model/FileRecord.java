/*
 * Describes one file record: identifiers, a file URL, creation and update fields, a deletion flag,
 * an ordering number and a version, all exposed through getters and setters. It extends
 * ApiResponse with a JSONArray payload, so each record also carries message, resultCode and data
 * fields.
 */
package app.cloud.model;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * file列表记录
 *
 */
public class FileRecord extends ApiResponse<JSONArray> implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * value stays the same.
     */
    public static final long serialVersionUID = -5008957581192575272L;

    public String createdBy;

    public String createdDt;

    public String fileId;

    public String id;

    public String fileUrl;

    /**
     * Held as a string rather than a boolean, so callers compare its text.
     */
    public String isDeleted;

    public String updatedBy;

    public String updatedDt;

    /**
     * The accessors are spelled SequenceNum while the field is sequnceNum, so renaming either side
     * must keep the other in mind.
     */
    public int sequnceNum;  //文件排序

    public int version;

    public void setSequenceNum(int sequenceNum) {
        this.sequnceNum = sequenceNum;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedDt() {
        return createdDt;
    }

    public String getFileId() {
        return fileId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public String getUpdatedDt() {
        return updatedDt;
    }

    public int getVersion() {
        return version;
    }

    public void setCreatedDt(String createdDt) {
        this.createdDt = createdDt;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getSequenceNum() {
        return sequnceNum;
    }

    public void setUpdatedDt(String updatedDt) {
        this.updatedDt = updatedDt;
    }
}
