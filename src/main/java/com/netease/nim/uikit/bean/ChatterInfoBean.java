/*
 * Serializable holder for one chat participant's avatar, id, name, token and userId. The
 * three-argument constructor leaves token and userId null.
 */
package com.netease.nim.uikit.bean;

import java.io.Serializable;

public class ChatterInfoBean implements Serializable {
    /**
     * All fields are public and mutable, so a bean stored elsewhere can be changed in place.
     */
    public String avatar;
    public String id;
    public String name;
    public String token;
    public String userId;

    public ChatterInfoBean(String avatar, String id, String name) {
        this.avatar = avatar;
        this.id = id;
        this.name = name;
    }

    public ChatterInfoBean(String avatar, String id, String name, String token, String userId) {
        this.avatar = avatar;
        this.id = id;
        this.name = name;
        this.token = token;
        this.userId = userId;
    }

}
