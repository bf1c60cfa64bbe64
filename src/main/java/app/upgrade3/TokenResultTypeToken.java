/*
 * Gson TypeToken subclass that names TokenResponse as the type to build from JSON.
 */
package app.upgrade3;

import com.google.gson.reflect.TypeToken;

public class TokenResultTypeToken extends TypeToken<TokenResponse> {
    public final TokenTask task;

    public TokenResultTypeToken(TokenTask task) {
        this.task = task;
    }

}
