/*
 * The answer to api/apiToken: BaseEntity's status plus the new token in data.apiToken.
 */
package com.pribetia.yrjc_login.net.entity;

public class GetApiTokenEntity extends BaseEntity {

    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        public String apiToken;

        public String getApiToken() {
            return apiToken;
        }
    }
}
