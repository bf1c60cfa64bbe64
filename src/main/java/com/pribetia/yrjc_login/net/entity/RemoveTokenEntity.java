/*
 * The answer to api/removeToken, carrying only BaseEntity's retCode and retDesc.
 */
package com.pribetia.yrjc_login.net.entity;

public class RemoveTokenEntity extends BaseEntity {
}
