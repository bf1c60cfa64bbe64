/*
 * The answer to api/refreshApiToken, carrying only BaseEntity's retCode and retDesc.
 */
package com.pribetia.yrjc_login.net.entity;

public class RefreshApiTokenEntity extends BaseEntity {
}
