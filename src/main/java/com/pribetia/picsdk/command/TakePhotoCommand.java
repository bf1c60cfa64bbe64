package com.pribetia.picsdk.command;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pribetia.picsdk.bean.CommandParamsBean;
import com.pribetia.picsdk.main.ActionInterface;
import com.pribetia.picsdk.main.BaseCommand;

import g.k.a.a.k_2;
import g.k.a.a.b.a_2;
import g.k.a.a.b.b_2;

public class TakePhotoCommand extends BaseCommand {
    public TakePhotoCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 拍照
     */
    public void takePhoto(final int outputDataType) {
        // Without a context the photo request is dropped silently.
        if (context == null) {
            return;
        }
        // Storage and camera permissions must all be granted before the capture activity is
        // launched.
        k_2.c().a(b_2.a(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ), new g.k.a.a.c.b_2() {

                    @Override
                    public void onAllPermissionOk(a_2[] allPermissions) {
                        // Unlike the other commands, no plain "actionCode" int goes into the
                        // bundle; the receiver finds code 1 only in the bean.
                        Bundle bundle = new Bundle();
                        CommandParamsBean commandParamsBean = new CommandParamsBean();
                        commandParamsBean.setActionCode(1);
                        commandParamsBean.setOutputDateType(outputDataType);
                        bundle.putParcelable(CommandParamsBean.getKey(), commandParamsBean);
                        intent.putExtra("actionName", bundle);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(a_2[] deniedPermissions) {
                        showToast("请打开相应的权限");
                    }
                });

    }
}
