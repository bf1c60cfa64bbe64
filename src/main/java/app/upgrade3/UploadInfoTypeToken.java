/*
 * Supplies Gson the ApiResult type for the device upload reply through its TypeToken superclass
 * argument, and holds the uploader that created it.
 */
package app.upgrade3;

import com.google.gson.reflect.TypeToken;

/**
 * {@link ApiResult}的Gson类型<br>
 * 用于解析上传设备信息的结果
 */
public class UploadInfoTypeToken extends TypeToken<ApiResult> {
    public final DeviceInfoUploader uploader;

    public UploadInfoTypeToken(DeviceInfoUploader task) {
        this.uploader = task;
    }
}
