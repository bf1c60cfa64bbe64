package app.ui;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import cn.com.fenroto.educloudstardard.module.GuideActivity;

import app.cloud.model.ApiResponse;
import app.cloud.model.FileRecord;
import app.cloud.util.GsonHolder;
import app.cloud.util.Logger;
import app.cloud.util.PrefsHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Handles the guide image list: goes to main when none are configured or the request fails;
 * otherwise caches the list, then goes to main when the cached list held entries missing from the
 * new one, or shows the pager.
 */
public class GuideImagesObserver implements Observer<ApiResponse<List<FileRecord>>> {


    public final GuideActivity activity;

    public GuideImagesObserver(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(ApiResponse<List<FileRecord>> fileRecordApiResponse) {
        // A null response does nothing, so navigation never happens on that path.
        if (fileRecordApiResponse != null) {
            String json = PrefsHelper.getString(activity, PrefsHelper.PREFS_NAME,
                    "guide_images", "");
            // With no cache the stored value is "", which Gson parses to null, so the stale check
            // is skipped.
            List<FileRecord> cachedList = GsonHolder.getGson().fromJson(json,
                    new GuideImageListType(this).getType());
            List<FileRecord> newList = fileRecordApiResponse.getData();
            //未配置
            if (newList == null || newList.isEmpty()) {
                GuideActivity.navigateToMain(activity);
                return;
            }
            Logger.verbose(GsonHolder.getGson().toJson(newList));
            PrefsHelper.putString(activity, PrefsHelper.PREFS_NAME,
                    "guide_images", GsonHolder.getGson().toJson(newList));
            // retainAll reports whether the cached list held entries missing from the new one
            if (cachedList != null && cachedList.retainAll(newList)) {
                GuideActivity.navigateToMain(activity);
                return;
            }
            // The adapter, pager and visibility are reset on every pass; with three records they
            // are set three times, the last time holding all three images.
            for (int i = 0; i < newList.size(); i++) {
                activity.items.add(newList.get(i));
                activity.imageViews.add(new AppCompatImageView(activity));
                GuideActivity.setPagerAdapter(activity, activity.new GuidePagerAdapter(activity.items));
                activity.mVp.setAdapter(GuideActivity.getPagerAdapter(activity));
                activity.mRlMain.setVisibility(View.VISIBLE);
            }


        }
    }

    @Override
    public void onError(Throwable e) {
        // A failed request never blocks startup.
        GuideActivity.navigateToMain(activity);
    }

    @Override
    public void onComplete() {
        Logger.verbose("GuideActivity", "onComplete==========");
    }
}
