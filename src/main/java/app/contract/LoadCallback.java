/*
 * Receives the result of a callback load; EmptyLoadCallback is a no-op implementation for callers
 * ignoring outcomes.
 */
package app.contract;

import android.graphics.Bitmap;

public interface LoadCallback {
    void onSuccess(Bitmap bitmap);

    void onError(Exception e);

    class EmptyLoadCallback implements LoadCallback {

        @Override
        public void onSuccess(Bitmap bitmap) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
