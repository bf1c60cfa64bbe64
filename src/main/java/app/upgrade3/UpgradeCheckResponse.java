/*
 * Update check reply: the inherited code and description plus a data object with an upgrade id, an
 * update flag kept as a string and a file MD5. UpgradeData is an inner, non-static class, so each
 * instance is tied to an enclosing response.
 */
package app.upgrade3;

import java.io.Serializable;

/**
 * 用于检查更新的返回数据
 */
public class UpgradeCheckResponse extends ApiResult implements Serializable {
    public UpgradeData data;

    public UpgradeCheckResponse(String retCode, String retDesc) {
        super(retCode, retDesc);
    }

    public UpgradeData getData() {
        return data;
    }

    public class UpgradeData implements Serializable {
        public String upgradeId;
        public String isUpdate;
        public String fileMd5;

        public String getFileMd5() {
            return fileMd5;
        }

        public String getIsUpdate() {
            return isUpdate;
        }

        public String getUpgradeId() {
            return upgradeId;
        }
    }
}
