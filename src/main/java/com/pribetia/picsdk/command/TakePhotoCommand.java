/*
 * Requests storage and camera permissions and, once all are granted, starts the inherited intent
 * for a take-photo action. The "actionName" Bundle holds only a CommandParamsBean under its getKey
 * key, carrying the action code and output type. A denial only shows a toast.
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
import g.k.a.a.b.Permissions;
import g.k.a.a.c.CheckRequestPermissionsListener;

public class TakePhotoCommand extends BaseCommand {
    public TakePhotoCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 拍照
     */
    public void takePhoto(final int outputDataType) {
        // With no context, no permission request is made and nothing starts.
        if (context == null) {
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ), new CheckRequestPermissionsListener() {

                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                        // Unlike the other commands, no plain "actionCode" int goes into the
                        // bundle; the receiver finds the code only in the bean.
                        Bundle bundle = new Bundle();
                        CommandParamsBean commandParamsBean = new CommandParamsBean();
                        commandParamsBean.setActionCode(PicCommand.TAKE_PIC_ACTION);
                        // The output type also goes only into the bean; no plain "outputDataType"
                        // entry is written, so the receiver must read both values from the bean.
                        commandParamsBean.setOutputDateType(outputDataType);
                        bundle.putParcelable(CommandParamsBean.getKey(), commandParamsBean);
                        intent.putExtra("actionName", bundle);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onPermissionDenied(Permission[] deniedPermissions) {
                        showToast("请打开相应的权限");
                    }
                });

    }
}
