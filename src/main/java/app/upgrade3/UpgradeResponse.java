/*
 * Outcome of an upgrade query: a success flag and message from the constructor, plus an
 * UpgradeInfo attached afterwards through setData.
 */
package app.upgrade3;

import app.upgrade.model.UpgradeInfo;

import java.io.Serializable;

/**
 * 返回结果及升级信息
 */
public class UpgradeResponse implements Serializable, Cloneable {
    public boolean success;
    public String msg;
    public UpgradeInfo data;

    public UpgradeResponse(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public UpgradeInfo getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * super.clone copies field values only, so the copy points at the same UpgradeInfo object; a
     * separate copy of that needs its own clone call.
     */
    @Override
    public UpgradeResponse clone() throws CloneNotSupportedException {
        return (UpgradeResponse) super.clone();
    }

    public void setData(UpgradeInfo data) {
        this.data = data;
    }
}
