/*
 * Handles taps on push notifications. Every action keeps the Umeng default except opening a URL,
 * which starts one of the app's own screens with the URL attached.
 */
package app.cloud;

import android.content.Context;
import android.content.Intent;

import app.cloud.util.activity.ActivityStack;

import cn.com.fenroto.educloudstardard.CloudApplication;
import cn.com.fenroto.educloudstardard.module.LoadingActivity;
import cn.com.fenroto.educloudstardard.module.MainActivity;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushNotificationClickHandler extends UmengNotificationClickHandler{

    public final CloudApplication application;

    public PushNotificationClickHandler(CloudApplication application){
        super();
        this.application = application;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        super.dealWithCustomAction(context, msg);
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        Intent intent = new Intent();
        // ActivityTracker pushes each created activity into this stack and removes it on destroy,
        // so a size above zero means an app screen already exists and MainActivity is opened
        // directly; at zero the app is entered through LoadingActivity instead.
        int count = ActivityStack.getInstance().size();

        if(count > 0){
            intent.setClass(context, MainActivity.class);
        }else{
            intent.setClass(context, LoadingActivity.class);
        }
        // The link travels as the "url" extra whichever target was chosen.
        intent.putExtra("url", msg.url);
        // NEW_TASK is required because the context here need not be an Activity, and starting an
        // activity from a non-Activity context needs this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        super.openActivity(context, msg);
    }

    @Override
    public void dismissNotification(Context context, UMessage msg) {
        super.dismissNotification(context, msg);
    }

}
