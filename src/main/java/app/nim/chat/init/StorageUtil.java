/*
 * Gives the chat module's storage path under the app's external files, or under internal files
 * when there is none.
 */
package app.nim.chat.init;

import android.content.Context;

import java.io.File;

/**
 * 聊天模块的存储目录
 */
public class StorageUtil {

    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir("nim");
        return (dir != null ? dir : new File(context.getFilesDir(), "nim")).getPath();
    }
}
