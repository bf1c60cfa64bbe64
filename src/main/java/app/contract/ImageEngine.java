package app.contract;

import app.request.LoadRequest;

/**
 * Back end that turns a LoadRequest into an actual load; load performs it.
 */
public interface ImageEngine {
    void clearMemoryCache();

    void clearDiskCache();

    void load(LoadRequest request);
}
