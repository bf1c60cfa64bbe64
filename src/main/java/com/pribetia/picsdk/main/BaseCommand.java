/*
 * Shared base for action commands. It holds the starting activity and an intent aimed at
 * DataActivity, and converts a raw result into the output format the caller asked for. setData is
 * the entry point: it switches on the output type and turns a single path string or a list of
 * files into path strings, File objects, Base64 strings or byte arrays. Every branch ends by
 * passing the value, or null on failure, to ActionCommon.getData, which forwards it to the user
 * callback. Byte-array conversion goes through the two file2Byte methods of HandlePicCallback.
 */
package com.pribetia.picsdk.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pribetia.picsdk.view.activity.DataActivity;

import com.blankj.utilcode.util.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供base64编码转换，传入字节数组的处理，数据类型返回的处理
 */

public abstract class BaseCommand implements HandlePicCallback {
    public Activity context;
    public Intent intent;

    /**
     * The ActionInterface argument is not stored; this class sends results through the
     * ActionCommon singleton instead.
     */
    public BaseCommand(@NonNull Activity activity, @NonNull ActionInterface actionInterface){
        this.context=activity;
        // Created once per command; this class only builds the intent and never starts it.
        intent=new Intent(context, DataActivity.class);
    }



    public void showToast(String msg){
        if (context==null) {
            return;
        }
        // A null or empty message is shown as a single space.
        if (TextUtils.isEmpty(msg)){
            msg=" ";
        }
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and sends the bytes. For example, a
     * 3,000-byte file takes three reads of 1024, 1024 and 952 bytes before read returns -1.
     */
    private void sendData2Js(File file) {
        try {
            FileInputStream fs = new FileInputStream(file);
            ByteArrayOutputStream bs_write = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fs.read(buffer)) != -1) {
                // Write total bytes
                bs_write.write(buffer, 0, length);
            }
            // The timing covers the hand-off to the callback and the stream closing, not the file
            // read.
            long time=System.currentTimeMillis();
            ActionCommon.getInstance().getData(bs_write.toByteArray());
            // Streams are closed only on success; an exception leaves the input stream open and
            // sends null.
            fs.close();
            bs_write.close();

            Log.d("数据处理完成","完成"+(System.currentTimeMillis()-time));

        } catch (Exception e) {
            e.printStackTrace();
            ActionCommon.getInstance().getData(null);
        }
    }

    @Override
    public void file2Byte(List<File> fileList) {
        List<Object> byteArrayList=new ArrayList<>();
        for (File file:fileList){
            // Null or missing files are skipped, and a file that fails to read is also left out,
            // so the list sent can be shorter than the input.
            if (file==null || !file.exists() || TextUtils.isEmpty(file.getPath())){
                continue;
            }
            try {
                FileInputStream fs = new FileInputStream(file);
                ByteArrayOutputStream bs_write = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fs.read(buffer)) != -1) {
                    // Write total bytes
                    bs_write.write(buffer, 0, length);
                }
                byteArrayList.add(bs_write.toByteArray());
                fs.close();
                bs_write.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The list is sent even when it is empty, for example when none of the files exist.
        ActionCommon.getInstance().getData(byteArrayList);
        Log.d("选择图片地址",byteArrayList.toString()+" ");
    }

    @Override
    public void file2Byte(Object obj){
        File file = null;
        if (obj instanceof Uri){
            file= UriUtils.uri2File((Uri) obj);
        }else if (obj instanceof String){
            file=new File((String) obj);
        }else if (obj instanceof File){
            file=(File) obj;
        }
        if (file==null || !file.exists() ) {
            ActionCommon.getInstance().getData(null);
            return;
        }
        sendData2Js(file);
    }

    /**
     * Reads once into a buffer sized by available() and encodes the bytes that read returned,
     * using default Base64 flags, which insert line breaks. Returns null if opening or reading
     * fails.
     */
    public String fileToBase64(File file){
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            int length = in.read(bytes);
            base64 = Base64.encodeToString(bytes,0,length, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }





    /**
     * Converts o according to outputType. A List is treated as a list of Files and anything else
     * as a single path string; the byte-array default also accepts a Uri or a File.
     */
    public void setData(Object o,int outputType) {
        switch (outputType){
            case PicCommand.PATH_TYPE:
                // A list becomes absolute path strings, so two files give a two-element string
                // list.
                if (o instanceof List){
                    try {
                        List<File> files=(List<File>) o;
                        List<String> pathList=new ArrayList<>();
                        for (File file:files){
                            pathList.add(file.getAbsolutePath());
                            Log.d("路径返回类型",file.getAbsolutePath()+" ");
                        }
                        ActionCommon.getInstance().getData(pathList);
                    }catch (Exception e){
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                    return;
                }
                // A non-list is forwarded as it is, on the assumption that it is already a path.
                ActionCommon.getInstance().getData(o);
                break;
            case PicCommand.FILE_TYPE:
                if (o instanceof List){
                    try {
                        List<File> files=(List<File>)o;
                        ActionCommon.getInstance().getData(files);
                    }catch (Exception e){
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                    return;
                }
                // A non-list must be a String path; any other type fails the cast and sends null.
                try {
                    // The file's existence is not checked here, so a File for a missing path is
                    // still delivered.
                    File file=new File((String)o);
                    ActionCommon.getInstance().getData(file);
                }catch (Exception e){
                    e.printStackTrace();
                    ActionCommon.getInstance().getData(null);
                }
                break;
            case  PicCommand.BASE_64:
                if (o instanceof List){
                    try {
                        List<File> files=(List<File>)o;
                        List<String> stringList=new ArrayList<>();
                        for (File file:files){
                            // A file that cannot be read adds null to the list rather than failing
                            // the whole list.
                            stringList.add(fileToBase64(file));
                        }
                        ActionCommon.getInstance().getData(stringList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActionCommon.getInstance().getData(null);
                    }
                    return;
                }
                try {
                    File file=new File((String) o);
                    String s = fileToBase64(file);
                    ActionCommon.getInstance().getData(s);
                }catch (Exception e){
                    e.printStackTrace();
                    ActionCommon.getInstance().getData(null);
                }
                break;
            // Byte arrays, and any output type not named above, are read from disk.
            default:
                if (o instanceof List){
                    file2Byte((List<File>) o);
                    return;
                }
                file2Byte(o);
                break;
        }
    }
}
