/*
 * Gson type token for List<FileRecord>, so the cached guide image JSON deserializes as a typed
 * list.
 */
package app.ui;

import com.google.gson.reflect.TypeToken;

import app.cloud.model.FileRecord;

import java.util.List;

public class GuideImageListType extends TypeToken<List<FileRecord>> {
    public final GuideImagesObserver owner;

    public GuideImageListType(GuideImagesObserver owner) {
        this.owner = owner;
    }
}
