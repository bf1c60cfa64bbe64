/*
 * Serializable holder for a list of image URLs and an active index, so both can travel together,
 * for example as a single Intent extra.
 */
package app.cloud.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图片浏览参数
 *
 */
public class PhotoBrowseParams implements Serializable {

    public static final long serialVersionUID = -7750959191022160215L;

    public int activeIndex;

    public List<String> urls;

    public int getActiveIndex() {
        return activeIndex;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }
}
