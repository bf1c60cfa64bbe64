/*
 * Receives the outcome of push registration: on success it stores the device token in the static
 * JsBridge.deviceToken field and logs it, and on failure it only logs the two error strings.
 */
package app.cloud;

import cn.com.fenroto.educloudstardard.CloudApplication;

import com.umeng.message.IUmengRegisterCallback;

import app.cloud.util.JsBridge;
import app.cloud.util.Logger;

public class PushRegisterCallback implements IUmengRegisterCallback {

    public final CloudApplication application;

    public PushRegisterCallback(final CloudApplication application){
        this.application = application;
    }

    @Override
    public void onSuccess(String deviceToken) {
        // 注册成功会返回deviceToken
        JsBridge.deviceToken = deviceToken;
        Logger.verbose("注册成功：deviceToken：-------->  " + deviceToken + "");
    }

    @Override
    public void onFailure(String s, String s1) {
        Logger.verbose("注册失败：-------->  " + "s:" + s + ",s1:" + s1);
    }
}
