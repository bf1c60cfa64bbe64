/*
 * Runnable that clears Glide's disk cache through the static instance GlideEngine's constructor
 * stores.
 */
package app.engine;

public class ClearDiskTask implements Runnable {

    public final GlideEngine engine;

    public ClearDiskTask(GlideEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        GlideEngine.getGlide().clearDiskCache();
    }
}
