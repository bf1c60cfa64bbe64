package com.pribetia.yrjc_login.net.entity;

/**
 * A signed-in user, as the login server describes one.
 */
public class UserEntity {
    /**
     * Gson maps these fields by name, so they must match the server's JSON keys.
     */
    public String userId;
    public String account;
    public String name;
    public String mobile;
    public String accessToken;
}
