/*
 * Asks SoulPermission for storage and camera permissions. Once all are granted, it starts the
 * inherited intent with a Bundle under the "actionName" extra that describes a choose-file action.
 * The Bundle holds the action code, output type and chosen types both as plain entries and inside
 * a CommandParamsBean stored under its getKey key. If any permission is denied, only a toast is
 * shown and nothing is started.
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

public class ChooseFileCommand extends BaseCommand {
    public ChooseFileCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 选择文件
     */
    public void chooseFile(final int outputDataType, final String[] chooseType) {
        // With no context, no permission is requested and the call quietly does nothing.
        if (context == null) {
            return;
        }

        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                Bundle bundle = new Bundle();
                // The action code is written both as a plain bundle int and into the bean, so the
                // two must be kept equal.
                bundle.putInt("actionCode", PicCommand.CHOOSE_FILE_ACTION);
                bundle.putInt("outputDataType", outputDataType);
                // The same chooseType array reference goes into both the bundle and the bean.
                // chooseCount is never set here, so the bean carries 0.
                bundle.putStringArray("chooseType", chooseType);

                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(PicCommand.CHOOSE_FILE_ACTION);
                commandParamsBean.setOutputDateType(outputDataType);
                commandParamsBean.setChooseType(chooseType);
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
