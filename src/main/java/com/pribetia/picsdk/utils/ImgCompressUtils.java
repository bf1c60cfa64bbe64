/*
 * Compresses images through a Luban builder and reports the results through LuBanCompressListener.
 * The single-image compressImg overloads reset the batch state, so each success goes straight to
 * the listener as a File. The list overload sets listMode and the expected count, then counts both
 * successes and errors. When that count reaches the number of files, the gathered list is
 * delivered once. The listener, counters, mode and list are instance fields that each call sets
 * again.
 */
package com.pribetia.picsdk.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import o.a.a.Luban;
import o.a.a.OnCompressListener;


/**
 * 图片压缩
 */
public class ImgCompressUtils {


    /**
     * 已压缩的文件数量
     */
    public volatile int hasCompressCount = 0;

    /**
     * This is the expected number of results.
     */
    public int expectedCompressCount = 1;

    /**
     * Set by the list form: results are gathered into a list, whatever its size. Otherwise each
     * success is delivered directly.
     */
    public boolean listMode;

    public List<File> outputImgList;

    public Context context;
    // 压缩图片监听
    public LuBanCompressListener luBanCompressListener;

    public ImgCompressUtils(Context context) {
        this.context = context;
    }

    /**
     * 添加计数
     */
    private synchronized void addCompressCount() {
        // synchronized so that completions arriving together each add one.
        hasCompressCount++;
    }

    /**
     * 初始化压缩
     */
    private void initCompress() {
        // Puts the instance back in single-image mode, with an expected count of 1 and no list, so
        // onSuccess forwards each file directly.
        hasCompressCount = 0;
        expectedCompressCount = 1;
        listMode = false;
        outputImgList = null;
    }

    /**
     * 配置鲁班压缩
     */
    private Luban.Builder luBanCompress() {
        return Luban.with(context)
                .ignoreBy(200)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            if (!listMode) {
                                luBanCompressListener.compressSuccess(file);
                            } else {
                                // Each batch starts without a list.
                                if (outputImgList == null) {
                                    //  图片集合转换
                                    outputImgList = new ArrayList<>();
                                }
                                addCompressCount();
                                outputImgList.add(file);
                                // For three files where two succeed and one errors, the third
                                // completion, in whatever order, brings the count to 3 and the
                                // two-file list is sent.
                                if (hasCompressCount == expectedCompressCount) {
                                    luBanCompressListener.compressSuccess(outputImgList);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors count toward the total too; otherwise one failed file would
                            // keep the batch from ever reaching its expected count.
                            addCompressCount();
                            if (hasCompressCount == expectedCompressCount)
                                //有一张图片压缩异常就返回之前压缩过的图片
                                luBanCompressListener.compressSuccess(outputImgList);

                        }
                    });
    }


    /**
     * 压缩单张图片，传入Uri
     *
     * @param uri           图片uri
     * @param onCompressListener 压缩监听回调
     */
    public void compressImg(Uri uri, LuBanCompressListener<File> onCompressListener) {
        this.luBanCompressListener = onCompressListener;
        initCompress();
        // load with one source and then launch starts the compression, and the result arrives in
        // onSuccess or onError above.
        luBanCompress().load(uri).launch();
    }


    /**
     * 压缩单张图片，传入File
     *
     * @param file           图片文件
     * @param onCompressListener 压缩监听回调
     */
    public void compressImg(File file, LuBanCompressListener<File> onCompressListener) {
        this.luBanCompressListener = onCompressListener;
        initCompress();
        luBanCompress().load(file).launch();
    }



    /**
     * 压缩单张图片，传入String
     *
     * @param strPath           图片路径
     * @param onCompressListener 压缩监听回调
     */
    public void compressImg(String strPath, LuBanCompressListener<File> onCompressListener) {
        this.luBanCompressListener = onCompressListener;
        initCompress();
        luBanCompress().load(strPath).launch();
    }


    /**
     * 压缩多张图片，传入File
     *
     * @param fileList           图片文件列表
     * @param onCompressListener 压缩监听回调
     */
    public void compressImg(List<File> fileList, LuBanCompressListener<List<File>> onCompressListener) {
        this.luBanCompressListener = onCompressListener;
        // An empty list has nothing to compress and is answered at once.
        if (fileList.isEmpty()) {
            // Returned at once, before any compression is launched, so an empty batch still gets
            // exactly one answer.
            onCompressListener.compressSuccess(new ArrayList<File>());
            return;
        }
        // initCompress is not used here because it would clear listMode, so the fields are set
        // directly instead.
        expectedCompressCount = fileList.size();
        //初始化没有压缩图片
        hasCompressCount = 0;
        listMode = true;
        outputImgList = null;
        luBanCompress().load(fileList).launch();
    }


    /**
     * 压缩监听回调接口
     */
    public interface LuBanCompressListener<T> {

        /**
         * 压缩完成
         *
         */
        void compressSuccess(T destT);
    }
}
