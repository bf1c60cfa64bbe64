/*
 * The answer to api/userInfo: BaseEntity's status plus the user in data.
 */
package com.pribetia.yrjc_login.net.entity;

public class UserInfoEntity extends BaseEntity {

    public UserEntity data;

    public UserEntity getData() {
        return data;
    }
}
