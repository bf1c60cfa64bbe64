/*
 * Click listener that finishes the activity owning the given image pager adapter, skipping the
 * call when that activity is already finishing.
 */
package app.cloud.viewer;

import android.view.View;

public class CloseOnClickListener implements View.OnClickListener {

    public final ImagePagerAdapter owner;

    public CloseOnClickListener(final ImagePagerAdapter owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if(!ImagePagerAdapter.getActivity(this.owner).isFinishing()){
            ImagePagerAdapter.getActivity(this.owner).finish();
        }
    }
}
