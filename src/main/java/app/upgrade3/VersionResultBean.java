/*
 * Gson target for the version-info reply: retCode "000000" marks success, retDesc carries the
 * message, and data holds the version details.
 */
package app.upgrade3;

import java.io.Serializable;

public class VersionResultBean implements Serializable {
    public String retCode;
    public String retDesc;
    public VersionInfo data;

    public VersionInfo getData() {
        return data;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    /**
     * Prints only data; the code and description are left out.
     */
    @Override
    public String toString() {
        return "VersionResultBean{" +
                ", data=" + data +
                '}';
    }
}
