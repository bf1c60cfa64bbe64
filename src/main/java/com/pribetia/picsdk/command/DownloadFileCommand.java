/*
 * Requests storage and internet permissions and, once they are granted, starts the inherited
 * intent for a download action. The bundle gets the action code, the output type and the text form
 * of the parameter map. The bean gets the action code, the output type, and the URL and file name
 * read from the map's "fileUrl" and "fileName" entries. A denial only shows a toast.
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

import java.util.Map;

public class DownloadFileCommand extends BaseCommand {
    public DownloadFileCommand(@NonNull Activity activity, @NonNull ActionInterface listener) {
        super(activity, listener);
    }

    /**
     * 下载文件
     */
    public void downloadFile(final int outputDataType, final Map paramsMap) {
        // With no context, the call returns before any permission request.
        if (context == null) {
            return;
        }
        SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET
        ), new CheckRequestPermissionsListener() {
            @Override
            public void onAllPermissionOk(Permission[] allPermissions) {
                Bundle bundle = new Bundle();
                bundle.putInt("actionCode", PicCommand.DOWNLOAD_FILE_ACTION);
                bundle.putInt("outputDataType", outputDataType);
                // String.valueOf stores the map's toString text, or "null" when paramsMap is null,
                // so this entry carries text rather than the map.
                bundle.putString("mapParams", String.valueOf(paramsMap));

                CommandParamsBean commandParamsBean = new CommandParamsBean();
                commandParamsBean.setActionCode(PicCommand.DOWNLOAD_FILE_ACTION);
                commandParamsBean.setOutputDateType(outputDataType);
                // Inside the permission callback, a null paramsMap throws NullPointerException
                // here. A missing key leaves the URL or name null, and a value that is not a
                // String throws ClassCastException.
                String fileUrl = (String) paramsMap.get("fileUrl");
                commandParamsBean.setDownloadUrl(fileUrl);
                String fileName = (String) paramsMap.get("fileName");
                commandParamsBean.setDownloadFileName(fileName);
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
