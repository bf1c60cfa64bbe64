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

public class EditPhotoCommand extends BaseCommand {
    public EditPhotoCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 编辑图片
     */
    public void editPhoto(final int outputDataType) {
        // Without a context the edit request is dropped silently.
        if (context == null) {
            return;
        }
        // Only storage permissions are requested here; the camera is not needed for editing.
        k_2.c().a(b_2.a(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), new g.k.a.a.c.b_2() {
            @Override
            public void onAllPermissionOk(a_2[] allPermissions) {
                Bundle bundle = new Bundle();
                // Action code 2 appears in both the bundle and the bean and must stay the same in
                // each.
                bundle.putInt("actionCode", 2);
                bundle.putInt("outputDataType", outputDataType);

                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(2);
                commandParamsBean.setOutputDateType(outputDataType);
                bundle.putParcelable(CommandParamsBean.getKey(), commandParamsBean);
                intent.putExtra("actionName", bundle);
                context.startActivity(intent);
            }

            @Override
            public void onPermissionDenied(a_2[] deniedPermissions) {
                showToast("请打开对应的权限！");
            }
        });
    }
}
