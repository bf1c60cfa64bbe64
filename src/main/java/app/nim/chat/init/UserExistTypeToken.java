/*
 * Subclassing TypeToken gives Gson UserExistResponse as the type that UserExistCallback parses
 * reply bodies into.
 */
package app.nim.chat.init;

import com.google.gson.reflect.TypeToken;

import app.nim.chat.init.model.UserExistResponse;

public class UserExistTypeToken extends TypeToken<UserExistResponse> {
    public final UserExistCallback callback;

    public UserExistTypeToken(UserExistCallback callback) {
        this.callback = callback;
    }
}
