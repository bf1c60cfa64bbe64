/*
 * Fixes the order in which every subclass screen is built: window setup, the layout from
 * getLayoutId, ButterKnife binding, then initView and initData.
 */
package cn.com.fenroto.educloudstardard.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(getLayoutId());
        // Binding needs the views that setContentView has just created, and initView runs after it
        // so bound fields are set.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public void initWindow() {
    }

    public void initView() {
    }

    public void initData() {
    }
}
