/*
 * Shows a full-screen guide before the main screen. initData starts a request for the guide images
 * on an I/O thread and hands the result, on the main thread, to GuideImagesObserver. The static
 * helpers let outside classes read or set the pager adapter and move on to MainActivity, which
 * goToMain starts with this intent's extras. GuidePagerAdapter turns each FileRecord into a
 * stretched image view loaded from its URL.
 */
package cn.com.fenroto.educloudstardard.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.fenroto.educloudstardard.base.BaseActivity;
import cn.com.fenroto.szeducloudstardard.R;

import app.cloud.model.FileRecord;
import app.cloud.util.ApiClient;
import app.manager.ImageManager;
import app.ui.GuideClickListener;
import app.ui.GuideImagesObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GuideActivity extends BaseActivity {
    public static final String TAG = "GuideActivity";
    @BindView(R.id.vp)
    public ViewPager mVp;
    @BindView(R.id.rl_main)
    public View mRlMain;

    public ArrayList<AppCompatImageView> imageViews;
    public List<FileRecord> items = new ArrayList<>();
    /**
     * Null until set from outside through setPagerAdapter; read back through getPagerAdapter.
     */
    public GuidePagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWindow() {
        // Requested ahead of super.initWindow, since Android accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        super.initWindow();
    }

    @Override
    public void initData() {
        super.initData();

        imageViews = new ArrayList<>();

        loadImages();

        findViewById(R.id.tv_skip).setOnClickListener(new GuideClickListener(this));
    }

    //扫描目录中的图片文件，子目录递归扫描
    public JSONArray scanImageDirectory(String dirFullPath) {
        File path = new File(dirFullPath);
        // A missing path yields null, not an empty array.
        if (!path.exists()) {
            return null;
        }
        File[] files = path.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which also
        // yields null here.
        if (files == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (File temp : files) {
            if (temp.isFile() && (temp.getName().endsWith("jpg") || temp.getName().endsWith("png"))) {
                // 图片文件不做处理
            } else if (temp.isDirectory()) {
                scanImageDirectory(temp.getAbsolutePath());
            }
        }
        return array;
    }

    @SuppressLint("CheckResult")
    private void loadImages() {
        // The request runs on the I/O scheduler and its result is delivered on the main thread,
        // where the observer may touch views.
        ApiClient.getService().getGuideImages("android").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new GuideImagesObserver(this));
    }

    private void goToMain() {
        // Copies this intent's extras to MainActivity, then finishes so Back does not return to
        // the guide.
        startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
        finish();
    }

    public static void navigateToMain(GuideActivity activity) {
        activity.goToMain();
    }

    public static GuidePagerAdapter getPagerAdapter(GuideActivity activity) {
        return activity.pagerAdapter;
    }

    /**
     * Returns the adapter it stored so a caller can assign and use it in one expression.
     */
    public static GuidePagerAdapter setPagerAdapter(GuideActivity activity, GuidePagerAdapter pagerAdapter) {
        activity.pagerAdapter = pagerAdapter;
        return pagerAdapter;
    }

    @OnClick({R.id.tv_skip})
    public void onViewClick(View view) {
        if (view.getId() == R.id.tv_skip) {
            // Starts MainActivity without this intent's extras and leaves this activity open.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    public class GuidePagerAdapter extends PagerAdapter {

        public List<FileRecord> images;

        public GuidePagerAdapter(List<FileRecord> images) {
            this.images = images;
        }

        public void setImages(List<FileRecord> images) {
            this.images = images;
            // Makes the ViewPager ask getCount again and rebuild its pages for the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppCompatImageView view = new AppCompatImageView(GuideActivity.this);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // Loads the record's file URL with memory and disk caching; FIT_XY stretches it to
            // fill the page whatever its aspect ratio.
            ImageManager.getInstance().load(images.get(position).getFileUrl()).setMemoryCache(true).setDiskCache(true).into(view);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, final Object object) {
            // The key object is the image view added in instantiateItem, so it is removed
            // directly.
            container.removeView((AppCompatImageView) object);
        }
    }
}
