package com.pribetia.yrjc_login.constants;

/**
 * 登录模块的常量
 */
public class LoginConstants {

    /** The API token of the login server's /api calls; set when one is fetched. */
    public static String API_TOKEN = "";
}
