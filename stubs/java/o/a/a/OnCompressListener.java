package o.a.a;

import java.io.File;

/** Stand-in for Luban's OnCompressListener (not served). */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
