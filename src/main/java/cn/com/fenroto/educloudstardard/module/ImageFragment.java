/*
 * One page of the image browser, showing a single ImageItem in a pinch-zoom view loaded with
 * Glide, with a progress bar in the layout. newInstance is the way to create it, since the image
 * travels in the arguments bundle; initListeners reads it back and starts the load, and initData
 * attaches a click listener.
 */
package cn.com.fenroto.educloudstardard.module;

import android.os.Bundle;
import android.widget.ProgressBar;

import butterknife.BindView;

import cn.com.fenroto.educloudstardard.view.PinchImageView.PinchImageView;
import cn.com.fenroto.szeducloudstardard.R;

import com.bumptech.glide.Glide;

import app.cloud.base.BaseFragment;
import app.cloud.edu.common.ui.ImageClickListener;
import app.ui.ImageLoadListener;

import app.cloud.edu.common.view.image.ImageItem;

public class ImageFragment extends BaseFragment {
    @BindView(R.id.piv)
    public PinchImageView mPiv;
    @BindView(R.id.pb_load)
    public ProgressBar mPbLoad;

    public ImageItem image;

    public static ImageFragment newInstance(ImageItem image) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // Fragment arguments are kept by the framework when it recreates the fragment, so the
        // image survives recreation.
        args.putSerializable("arg1", image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        if (getArguments() != null) {
            image = (ImageItem) getArguments().getSerializable("arg1");
        }
        // Loads the URL given by scaleTo(1000, 1000); ImageLoadListener receives this fragment so
        // load results can reach its views.
        Glide.with(getActivity()).load(image.scaleTo(1000, 1000).url).listener(new ImageLoadListener(this)).into(mPiv);
    }

    @Override
    public void initData() {
        super.initData();
        mPiv.setOnClickListener(new ImageClickListener(this));
    }
}
