/*
 * Runs one media or file request inside a short-lived activity and hands the outcome to
 * ActionCommon before closing. initViews reads the action code and options from the launching
 * Intent, initEvents starts the matching picker, camera, scanner, file chooser or download dialog,
 * and onActivityResult receives each answer. Photos from the camera, from editing or from a single
 * pick pass through UCrop and then compression, while several picks are compressed as a list.
 * currentImageFile is shared state: getImageFile replaces it on every successful call, so the file
 * compressed after cropping is the crop output rather than the source. Cancelled or unmatched
 * results simply finish the activity.
 */
package com.pribetia.picsdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.bean.CommandParamsBean;
import com.pribetia.picsdk.main.ActionCommon;
import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.utils.FileProviderUtils;
import com.pribetia.picsdk.utils.ImgCompressUtils;
import com.pribetia.picsdk.view.dialog.DownloadDialog;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.yalantis.ucrop.UCrop;

import lib.common.base.util.FileUriUtils;
import lib.picker.core.engine.impl.PhotoPickerCallback;
import lib.picker.core.PhotoPicker;
import lib.picker.core.PhotoPickerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataActivity extends Activity {

    /**
     * The value -1 means no action was requested; initEvents then starts nothing and the activity
     * stays until a touch closes it.
     */
    public int actionCode = -1;
    /**
     * The last file made by getImageFile: first the camera target, then the crop target that is
     * later compressed.
     */
    public File currentImageFile;
    public int outputDataType = 30;
    public int chooseCount = 9;
    public DownloadDialog downloadDialog;
    public String fileUrl;
    public String fileName;
    public String[] chooseType;
    public CommandParamsBean commandParamsBean;

    public ImgCompressUtils imgCompressUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);
        initViews();
        initEvents();
    }

    private void initEvents() {
        switch (actionCode) {
            case -1:
                break;
            case PicCommand.CHOOSE_PIC_ACTION:
                // Allows up to chooseCount images and answers in onActivityResult with actionCode
                // as the request code.
                PhotoPicker.from(DataActivity.this)
                        .choose(PhotoPickerOptions.images())
                        .singleMediaType(true)
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .maxSelectable(chooseCount)
                        .thumbnailScale(0.85f)
                        .callback(new PhotoPickerCallback())
                        .forResult(actionCode);
                break;
            case PicCommand.TAKE_PIC_ACTION:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its photo into a new file from getImageFile, passed as a
                // content Uri; onActivityResult reads it back through currentImageFile.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getUriForFile(DataActivity.this, getImageFile()));
                startActivityForResult(intent, PicCommand.TAKE_PIC_ACTION);
                break;
            case PicCommand.SWEEP_CODE_ACTION:
                startActivityForResult(new Intent(DataActivity.this, CaptureActivity.class), actionCode);
                break;
            case PicCommand.EDIT_PIC_ACTION:
                choosePicAndEdit();
                break;
            case PicCommand.CHOOSE_FILE_ACTION:
                chooseFile();
                break;
            case PicCommand.DOWNLOAD_FILE_ACTION:
                // Falls through to default, which does nothing more.
                downloadFile();
            default:
                break;
        }
    }
    private void initViews() {
        imgCompressUtils = new ImgCompressUtils(DataActivity.this);
        if (getIntent() != null) {
            Intent intent = getIntent();
            if (intent.hasExtra("actionName")) {
                Bundle bundle = intent.getBundleExtra("actionName");
                if (bundle != null) {
                    // Bundle.getInt yields 0 for a missing key, so an absent chooseCount becomes 0
                    // rather than keeping the default 9.
                    actionCode = bundle.getInt("actionCode");
                    outputDataType = bundle.getInt("outputDataType");
                    chooseCount = bundle.getInt("chooseCount");

                    if (bundle.containsKey("chooseType")) {
                        chooseType = bundle.getStringArray("chooseType");
                    }

                    // A CommandParamsBean, when present, overrides every value read above and also
                    // supplies the download URL and file name.
                    if (bundle.containsKey(CommandParamsBean.getKey())) {
                        commandParamsBean = bundle.getParcelable(CommandParamsBean.getKey());

                        if (commandParamsBean != null) {
                            actionCode = commandParamsBean.getActionCode();
                            outputDataType = commandParamsBean.getOutputDateType();
                            chooseCount = commandParamsBean.getChooseCount();
                            fileUrl = commandParamsBean.getDownloadUrl();
                            fileName = commandParamsBean.getDownloadFileName();
                            chooseType = commandParamsBean.getChooseType();
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The multi-image picker's answer: a single selection is sent to cropping instead
        // of being compressed as a list.
        if (requestCode == PicCommand.CHOOSE_PIC_ACTION && resultCode == Activity.RESULT_OK && data != null) {
            List<Uri> selectList = PhotoPicker.obtainResult(data);
            if (selectList.size() == 1) {
                crop(selectList.get(0));
            } else {
                List<File> fileList = new ArrayList<>();
                for(Uri uri : selectList){
                    fileList.add(FileUriUtils.uriToFile(uri));
                }


                // Compression runs through a callback; the list is published and the activity
                // closes only when compressSuccess is called.
                imgCompressUtils.compressImg(fileList, new ImgCompressUtils.LuBanCompressListener<List<File>>() {
                    @Override
                    public void compressSuccess(List<File> data) {
                        ActionCommon.getInstance().setData(PicCommand.CHOOSE_PIC_ACTION, data);
                        finish();
                    }
                });
            }
        } else if (requestCode == PicCommand.SWEEP_CODE_ACTION && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle == null) return;
            String result = bundle.getString("result", "");
            Log.d("二维码资源_1", result);
            // A missing result string is passed on as an empty string.
            ActionCommon.getInstance().setData(PicCommand.SWEEP_CODE_ACTION, result);
            finish();
        } else if (requestCode == PicCommand.TAKE_PIC_ACTION && resultCode == Activity.RESULT_OK) {
            // No data check is needed because the photo is in the file given as EXTRA_OUTPUT; crop
            // reads this Uri before getImageFile replaces currentImageFile with the crop target.
            crop(Uri.fromFile(currentImageFile));
        } else if(requestCode == PicCommand.EDIT_PIC_ACTION && resultCode == Activity.RESULT_OK && data != null){
            List<Uri> uris = PhotoPicker.obtainResult(data);
            // Takes only the first Uri; the picker for editing allows at most one selection.
            crop(uris.get(0));
        }else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
            // currentImageFile now names the crop output, so the cropped image is compressed; its
            // path is published under actionCode, so CHOOSE_PIC_ACTION yields a single path when
            // one image was picked and a file list otherwise.
            imgCompressUtils.compressImg(currentImageFile, new ImgCompressUtils.LuBanCompressListener<File>() {
                @Override
                public void compressSuccess(File data) {
                    ActionCommon.getInstance().setData(actionCode, data.getAbsolutePath());
                    finish();
                }
            });
        }else if(requestCode == PicCommand.CHOOSE_FILE_ACTION && resultCode == Activity.RESULT_OK && data != null && data.getData() != null){
            File file = FileUriUtils.uriToFile(data.getData());
            ActionCommon.getInstance().setData(actionCode, file.getAbsolutePath());
            finish();
        } else {
            // Cancelled results and unrecognised request codes end here without publishing any
            // data.
            finish();
        }
    }

    private void crop(Uri sourceUri) {
        // Each crop writes to a fresh file; UCrop answers in onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(getImageFile()));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);


        uCrop.withOptions(options);
        uCrop.start(DataActivity.this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches the activity closes it without publishing a result.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.finish();
            return false;
        }

        return super.onTouchEvent(event);

    }

    /**
     * 获取用来存照片的文件
     */
    private File getImageFile() {
        // Creates a file in the root of external storage named by the current time in milliseconds
        // plus .jpg; a failed createNewFile is only printed and the file is still returned, while
        // an unmounted storage returns null and leaves currentImageFile unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            currentImageFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
            try {
                currentImageFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return currentImageFile;
        }
        return null;
    }

    public class MimeTypes {
        public static final String DOC = "application/msword";
        public  static final String DOCX ="application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        public static final String XLS = "application/vnd.ms-excel application/x-excel";
        public static final String XLSX ="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        public static final String PPT = "application/vnd.ms-powerpoint";
        public static final String PPTX ="application/vnd.openxmlformats-officedocument.presentationml.presentation";
        public static final String PDF = "application/pdf";
        public static final String APK = "application/vnd.android.package-archive";
        public static final String EXE = "application/octet-stream";
    }

    private void chooseFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Without chooseType any file may be chosen.
        if (chooseType != null) {
            String[] mimetypes = new String[chooseType.length];
            for(int i=0; i<chooseType.length; i++){
                mimetypes[i] = chooseType[i];
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        }
        // If no app can handle the request, a toast is shown and the activity stays open.
        try {
            startActivityForResult(intent, PicCommand.CHOOSE_FILE_ACTION);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(DataActivity.this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    private void choosePicAndEdit() {
        // Same picker as CHOOSE_PIC_ACTION but limited to one image, whose result goes to
        // cropping.
        PhotoPicker.from(DataActivity.this)
                .choose(PhotoPickerOptions.images())
                .singleMediaType(true)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(1)
                .thumbnailScale(0.85f)
                .callback(new PhotoPickerCallback())
                .forResult(actionCode);
    }

    private void downloadFile() {
        // The dialog is built once and reused; downloadFinished publishes the saved path, and the
        // finish callback dismisses the dialog and closes this activity.
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog(DataActivity.this, fileUrl, fileName, new DownloadDialog.DownloadFinishListener() {
                @Override
                public void downloadFinished(String filePath) {
                    ActionCommon.getInstance().setData(actionCode, filePath);
                }

                @Override
                public void finish() {
                    downloadDialog.dismiss();
                    DataActivity.this.finish();
                }
            });
        }
        downloadDialog.show();
    }
}
