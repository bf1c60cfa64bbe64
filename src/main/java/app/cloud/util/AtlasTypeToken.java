/*
 * Gson TypeToken subclass whose getType() yields PhotoBrowseParams for JsBridge.previewImages; the
 * bridge field is only stored.
 */
package app.cloud.util;

import com.google.gson.reflect.TypeToken;

import app.cloud.model.PhotoBrowseParams;

public class AtlasTypeToken extends TypeToken<PhotoBrowseParams> {

    public final JsBridge bridge;

    public AtlasTypeToken(JsBridge bridge) {
        this.bridge = bridge;
    }
}
