/*
 * Push message handler that calls BadgeUtils.addBadge each time the Umeng push SDK asks for a
 * notification, then leaves building the notification itself to the default handler.
 */
package app.cloud;

import android.app.Notification;
import android.content.Context;

import app.cloud.util.BadgeUtils;

import cn.com.fenroto.educloudstardard.CloudApplication;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class PushMessageHandler extends UmengMessageHandler{

    public final CloudApplication application;

    public PushMessageHandler(final CloudApplication application){
        super();
        this.application = application;
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
       BadgeUtils.addBadge();
       return super.getNotification(context, msg);
    }
}
