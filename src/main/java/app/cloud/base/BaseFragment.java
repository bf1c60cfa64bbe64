/*
 * Base for fragments that inflate a layout, bind ButterKnife views, then run initViews,
 * initListeners and initData in that order. Subclasses supply getLayoutId and override the hooks
 * they need. It also caches view lookups, routes clicks from bindClick to its own onClick, and
 * cancels stored calls on destroy.
 */
package app.cloud.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import okhttp3.Call;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{

    //缓存findViewById的结果
    public SparseArray<View> viewCache;
    public View rootView;
    public Activity activity;
    public SparseArray<Call> calls;

    /**
     * 根据ID查询View
     */
    public <E extends View> E findView(int id) {
        // viewCache is created in onCreateView, so findView must not run before it. A miss falls
        // back to rootView.findViewById and stores the result; a stored null still triggers a
        // fresh lookup next time.
        View view = viewCache.get(id);
        if(view == null) {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return (E) view;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCache = new SparseArray<>();
        calls = new SparseArray<>();
        activity = getActivity();
        // A layout id of zero or below skips inflation, binding and all three init hooks.
        if (getLayoutId() > 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
            initViews();
            initListeners();
            initData();
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        if(calls != null){
            // Walks keys 0 through size minus one, cancelling any call stored under those keys
            // that is not already cancelled.
            for(int i = 0 ; i < calls.size() ; i++ ){
                Call call = calls.get(i);
                if(call != null && !call.isCanceled()){
                    call.cancel();
                }
            }
        }
        super.onDestroy();
    }

    abstract public int getLayoutId();

    public void initViews() {}

    public void initListeners() {}

    public void initData() {}

    public <E extends View> void bindClick(E button) {
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {}

}
