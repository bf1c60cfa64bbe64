/*
 * Supplies Gson the ApiResult type through its TypeToken superclass argument, holding the
 * UploadStatusReporter that created it.
 */
package app.upgrade3;

import com.google.gson.reflect.TypeToken;

/**
 * {@link ApiResult}的Gson类型<br>
 * 用于解析上传下载状态的结果
 */
public class StatusTypeToken extends TypeToken<ApiResult> {
    public final UploadStatusReporter statusReporter;

    public StatusTypeToken(UploadStatusReporter statusReporter) {
        this.statusReporter = statusReporter;
    }
}
