/*
 * Requests storage and camera permissions through SoulPermission and, when all are granted, starts
 * the inherited intent for a choose-picture action. The "actionName" Bundle carries the action
 * code, output type and selection count as plain ints and again inside a CommandParamsBean under
 * its getKey key. A denial only shows a toast.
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

public class ChoosePicCommand extends BaseCommand {

    public ChoosePicCommand(@NonNull Activity activity, ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 选择图片
     */
    public void choosePhoto(final int outputDataType, final int chooseCount) {
        // With no context, nothing is requested or started.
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
                        // The action code is duplicated in the bundle and the bean; change both
                        // together.
                        bundle.putInt("actionCode", PicCommand.CHOOSE_PIC_ACTION);
                        bundle.putInt("outputDataType", outputDataType);
                        // chooseCount is passed on unchecked, so zero or negative values reach the
                        // receiver as they are. chooseType stays null in the bean.
                        bundle.putInt("chooseCount", chooseCount);

                        CommandParamsBean commandParamsBean = new CommandParamsBean();
                        commandParamsBean.setActionCode(PicCommand.CHOOSE_PIC_ACTION);
                        commandParamsBean.setOutputDateType(outputDataType);
                        commandParamsBean.setChooseCount(chooseCount);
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
