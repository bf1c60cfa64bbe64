/*
 * Requests only the storage permissions, with no camera, and once both are granted starts the
 * inherited intent for an edit-picture action. The "actionName" Bundle holds the action code and
 * output type as plain ints and also inside a CommandParamsBean under its getKey key. A denial
 * only shows a toast.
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

public class EditPhotoCommand extends BaseCommand {
    public EditPhotoCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 编辑图片
     */
    public void editPhoto(final int outputDataType) {
        // With no context, no permission request is made.
        if (context == null) {
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                Bundle bundle = new Bundle();
                // The action code appears in both the bundle and the bean and must stay the same in
                // each.
                bundle.putInt("actionCode", PicCommand.EDIT_PIC_ACTION);
                // No image or file reference is passed; the receiver gets only the action code,
                // the output type and the bean.
                bundle.putInt("outputDataType", outputDataType);

                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(PicCommand.EDIT_PIC_ACTION);
                commandParamsBean.setOutputDateType(outputDataType);
                bundle.putParcelable(CommandParamsBean.getKey(), commandParamsBean);
                intent.putExtra("actionName", bundle);
                context.startActivity(intent);
            }

            @Override
            public void onPermissionDenied(Permission[] deniedPermissions) {
                showToast("请打开对应的权限！");
            }
        });
    }
}
