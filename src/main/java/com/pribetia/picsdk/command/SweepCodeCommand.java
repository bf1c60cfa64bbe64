package com.pribetia.picsdk.command;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pribetia.picsdk.bean.CommandParamsBean;
import com.pribetia.picsdk.main.ActionInterface;
import com.pribetia.picsdk.main.BaseCommand;

import g.k.a.a.k_2;
import g.k.a.a.c.a_2;

public class SweepCodeCommand extends BaseCommand {
    public SweepCodeCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 扫码
     */
    public void sweepCode() {
        // Without a context the scan request is dropped silently.
        if (context == null) {
            return;
        }
        // Only the camera permission is requested, through the single-permission callback instead
        // of the array form.
        k_2.c().a(Manifest.permission.CAMERA, new a_2() {
            @Override
            public void onPermissionDenied(g.k.a.a.b.a_2 result) {
                showToast("请打开相机权限");
            }

            @Override
            public void onPermissionOk(g.k.a.a.b.a_2 result) {
                Bundle bundle = new Bundle();
                // Action code 3 is duplicated in the bundle and the bean; outputDataType is never
                // set, so the bean keeps 0.
                bundle.putInt("actionCode", 3);

                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(3);
                bundle.putParcelable(CommandParamsBean.getKey(), commandParamsBean);

                intent.putExtra("actionName", bundle);
                context.startActivity(intent);
            }
        });
    }
}
