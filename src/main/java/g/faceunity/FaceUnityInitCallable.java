/*
 * Builds a FaceUnityCore on whichever thread runs this Callable, passing along the stored context
 * and handler with null as the third constructor argument.
 */
package g.faceunity;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Callable;

public final class FaceUnityInitCallable implements Callable<FaceUnityCore> {
    public final Context context;
    public final Handler handler;

    public FaceUnityInitCallable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public FaceUnityCore call() {
        return new FaceUnityCore(context, handler, null);
    }
}
