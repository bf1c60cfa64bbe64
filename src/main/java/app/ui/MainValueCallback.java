/*
 * String ValueCallback for MainActivity that discards any value it receives.
 */
package app.ui;

import android.webkit.ValueCallback;

import cn.com.fenroto.educloudstardard.module.MainActivity;

public class MainValueCallback implements ValueCallback<String> {

    public final MainActivity activity;

    public MainValueCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(String value) {

    }
}
