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

public class ChoosePicCommand extends BaseCommand {

    public ChoosePicCommand(@NonNull Activity activity, ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 选择图片
     */
    public void choosePhoto(final int outputDataType, final int chooseCount) {
        // No context means no activity can be started, so the request is ignored.
        if (context == null) {
            return;
        }
        // Storage and camera permissions must all be granted before the picker activity is
        // launched.
        k_2.c().a(b_2.a(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        ), new g.k.a.a.c.b_2() {
                    @Override
                    public void onAllPermissionOk(a_2[] allPermissions) {
                        Bundle bundle = new Bundle();
                        // Action code 4 is duplicated in the bundle and the bean; change both
                        // together.
                        bundle.putInt("actionCode", 4);
                        bundle.putInt("outputDataType", outputDataType);
                        // chooseCount is passed through unchecked, so zero or negative values
                        // reach the receiving activity as given.
                        bundle.putInt("chooseCount", chooseCount);

                        CommandParamsBean commandParamsBean = new CommandParamsBean();
                        commandParamsBean.setActionCode(4);
                        commandParamsBean.setOutputDateType(outputDataType);
                        commandParamsBean.setChooseCount(chooseCount);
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
