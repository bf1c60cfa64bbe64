/*
 * Full-screen image browser: reads a PhotoBrowseParams from the "atlas" extra, builds one
 * ImageFragment per URL, pages through them with a ViewPager and opens at the requested index.
 * Without the extra the pager gets no adapter and stays empty. Closing uses fade animations
 * through the finish override.
 */
package cn.com.fenroto.educloudstardard.module;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.com.fenroto.educloudstardard.base.BaseActivity;
import cn.com.fenroto.szeducloudstardard.R;

import app.cloud.model.PhotoBrowseParams;

import app.cloud.edu.common.view.image.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {
    @BindView(R.id.vp)
    public ViewPager mVp;

    public List<ImageFragment> mFragments;
    public ImagePagerAdapter pagerAdapter;

    public List<ImageItem> atlasImages;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWindow() {
        // Title removal is requested before super.initWindow, since Android accepts window
        // features only before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        super.initWindow();
    }

    @Override
    public void initData() {
        super.initData();
        // Created before the extra is checked, so the adapter's getCount always has a list to
        // read.
        mFragments = new ArrayList<>();
        // 图片预览
        PhotoBrowseParams browseParams = (PhotoBrowseParams) getIntent().getSerializableExtra("atlas");
        if (browseParams != null) {
            atlasImages = new ArrayList<>();
            // The same fixed width and height go into every ImageItem, whatever each image's real
            // size.
            int width = 5760, height = 3840;
            // All fragments are created up front, so n URLs give n fragments held for the life of
            // the activity.
            for (int t = 0; t < browseParams.getUrls().size(); t++) {
                ImageItem temp = new ImageItem(browseParams.getUrls().get(t), width, height);
                mFragments.add(ImageFragment.newInstance(temp));
            }
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            mVp.setAdapter(pagerAdapter);
            // Set after the adapter so the index refers to an existing page; three URLs with an
            // active index of 2 open on the last image.
            mVp.setCurrentItem(browseParams.getActiveIndex());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public class ImagePagerAdapter extends FragmentPagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt fragment for the position instead of creating a new one.
            return mFragments.get(i);
        }
    }
}
