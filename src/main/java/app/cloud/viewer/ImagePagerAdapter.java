/*
 * Pager adapter showing one pinch-zoom image view per item, loaded through ImageManager; tapping
 * any page closes the hosting activity via CloseOnClickListener. Each page view is itself the key
 * returned from instantiateItem, which is why isViewFromObject compares by identity and
 * destroyItem removes the object directly.
 */
package app.cloud.viewer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.cloud.edu.common.view.image.ImageItem;
import app.manager.ImageManager;

import cn.com.fenroto.educloudstardard.view.PinchImageView.PinchImageView;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    public Activity activity;
    public List<ImageItem> items;

    public ImagePagerAdapter(final Activity activity, final List<ImageItem> items){
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages until setItems supplies one.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PinchImageView imageView = new PinchImageView(activity);
        imageView.setOnClickListener(new CloseOnClickListener(this));
        // Loads the url that scaleTo(1000, 1000) yields, with disk caching on and memory caching
        // off.
        ImageManager.getInstance().load(items.get(position).scaleTo(1000, 1000).url).setDiskCache(true).setMemoryCache(false).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((PinchImageView) object);
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
        // notifyDataSetChanged makes the pager query getCount again after the list is replaced.
        notifyDataSetChanged();
    }

    public static Activity getActivity(ImagePagerAdapter adapter) {
        return adapter.activity;
    }
}
