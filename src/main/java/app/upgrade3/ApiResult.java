/*
 * Carries the code and description returned by the server endpoints; TokenResponse and
 * UpgradeCheckResponse extend it, and the upload tasks treat retCode "000000" as success.
 */
package app.upgrade3;

import java.io.Serializable;

/**
 * 用于接口返回的相关数据
 */
public class ApiResult implements Serializable {
    public String retCode;
    public String retDesc;

    public ApiResult(String retCode, String retDesc) {
        this.retCode = retCode;
        this.retDesc = retDesc;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }
}
