package app.cloud.edu.common.view.image;

import java.io.Serializable;

/**
 * One image to show: its address and its size in pixels.
 */
public class ImageItem implements Serializable {

    public final String url;
    public final int width;
    public final int height;

    public ImageItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * The same image fitted into maxWidth x maxHeight, keeping its aspect ratio; never enlarged.
     */
    public ImageItem scaleTo(int maxWidth, int maxHeight) {
        // For example, 2000x1000 into 500x500 gives a ratio of min(1, 0.25, 0.5) = 0.25, so
        // 500x250. A smaller image keeps ratio 1.
        float ratio = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        return new ImageItem(url, Math.round(width * ratio), Math.round(height * ratio));
    }
}
