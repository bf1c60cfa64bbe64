package o.a.a;

import java.io.File;

/** Stand-in for Luban's OnCompressListener (not served), under the name the code uses. */
public interface l_2 {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
