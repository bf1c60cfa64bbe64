/*
 * Gson TypeToken subclass that names VersionResultBean as the type to parse into.
 */
package app.upgrade3;

import com.google.gson.reflect.TypeToken;

public class VersionResultTypeToken extends TypeToken<VersionResultBean> {
    public final VersionInfoTask task;

    public VersionResultTypeToken(VersionInfoTask task) {
        this.task = task;
    }
}
