package com.pribetia.yrjc_login.net.entity;

/**
 * The login server's answer to a token call: retCode "000000" is success, retDesc tells why not.
 */
public class BaseEntity {

    /**
     * Compare as a string: "000000" keeps its leading zeros and is not a number.
     */
    public String retCode;
    public String retDesc;

    public String getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }
}
