package com.pribetia.yrjc_login.net.entity;

import com.google.gson.Gson;

/**
 * The BZT login's answer: code 1 with the user is success, msg tells why not.
 */
public class LoginBztEntity {

    /**
     * Success is the number 1, unlike BaseEntity's string retCode; Gson leaves it 0 when the field
     * is missing.
     */
    public int code;
    public String msg;
    public Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data extends UserEntity {
        /** The user as JSON, as the login's caller receives it. */
        @Override
        public String toString() {
            // Serialises every UserEntity field, accessToken included, with a new Gson on each
            // call.
            return new Gson().toJson(this);
        }
    }
}
