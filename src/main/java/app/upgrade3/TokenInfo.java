/*
 * Data part of the token reply: the api token, its expiration and a currentSeconds value.
 */
package app.upgrade3;

import java.io.Serializable;

public class TokenInfo implements Serializable {
    public String apiToken;
    public long expiration;
    public long currentSeconds;

    public String getApiToken() {
        return apiToken;
    }
}
