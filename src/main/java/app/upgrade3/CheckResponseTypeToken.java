/*
 * Gives Gson the UpgradeCheckResponse type through the TypeToken superclass argument, and keeps a
 * reference to the CheckTask that created it.
 */
package app.upgrade3;

import com.google.gson.reflect.TypeToken;

/**
 * {@link UpgradeCheckResponse}的Gson类型
 */
public class CheckResponseTypeToken extends TypeToken<UpgradeCheckResponse> {
    public final CheckTask checkTask;

    public CheckResponseTypeToken(CheckTask checkTask) {
        this.checkTask = checkTask;
    }
}
