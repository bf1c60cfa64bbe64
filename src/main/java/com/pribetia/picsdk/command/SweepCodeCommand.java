/*
 * Requests just the camera permission, using SoulPermission's single-permission call and listener,
 * so each callback receives one Permission rather than an array. On grant it starts the inherited
 * intent with an "actionName" Bundle that holds the scan action code as a plain int and inside a
 * CommandParamsBean. On denial it only shows a toast.
 */
package com.pribetia.picsdk.command;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pribetia.picsdk.bean.CommandParamsBean;
import com.pribetia.picsdk.main.ActionInterface;
import com.pribetia.picsdk.main.BaseCommand;
import com.pribetia.picsdk.main.PicCommand;

import g.k.a.a.SoulPermission;
import g.k.a.a.b.Permission;
import g.k.a.a.c.CheckRequestPermissionListener;

public class SweepCodeCommand extends BaseCommand {
    public SweepCodeCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 扫码
     */
    public void sweepCode() {
        // With no context, the call does nothing.
        if (context == null) {
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermission(Manifest.permission.CAMERA, new CheckRequestPermissionListener() {
            @Override
            public void onPermissionDenied(Permission result) {
                showToast("请打开相机权限");
            }

            @Override
            public void onPermissionOk(Permission result) {
                Bundle bundle = new Bundle();
                // The action code is duplicated in the bundle and the bean; outputDataType is never
                // set, so the bean keeps 0.
                bundle.putInt("actionCode", PicCommand.SWEEP_CODE_ACTION);

                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(PicCommand.SWEEP_CODE_ACTION);
                // The bean carries only the action code; every other field keeps its default of 0
                // or null.
                bundle.putParcelable(CommandParamsBean.getKey(), commandParamsBean);

                intent.putExtra("actionName", bundle);
                context.startActivity(intent);
            }
        });
    }
}
