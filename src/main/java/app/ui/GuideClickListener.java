/*
 * Click handler that moves the guide screen on to the main screen through
 * GuideActivity.navigateToMain, whichever view was tapped.
 */
package app.ui;

import android.view.View;

import cn.com.fenroto.educloudstardard.module.GuideActivity;

public class GuideClickListener implements View.OnClickListener {
    public final GuideActivity activity;

    public GuideClickListener(GuideActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        GuideActivity.navigateToMain(activity);
    }
}
