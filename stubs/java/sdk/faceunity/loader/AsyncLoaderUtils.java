package sdk.faceunity.loader;

/**
 * Stand-in for the unserved FaceUnity loader helper: the work a loader runs off the main thread
 * and the result it hands back on it.
 */
public class AsyncLoaderUtils {

    public interface LoaderCallback<T> {
        T runInBackground();

        void onCompleted(T result);
    }
}
