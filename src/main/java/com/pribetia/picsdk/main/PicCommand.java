/*
 * Public entry point of the SDK: callers pass an activity, an action code and a PicDataCallback,
 * and results come back later through that callback. Each request binds ActionCommon to the
 * activity, replaces the stored callback and starts the action. ActionCommon ends every result
 * path with setHandleData, which calls the stored callback. Because the one shared instance keeps
 * only one callback, a request started before the previous result arrives redirects that earlier
 * result to the new callback.
 */
package com.pribetia.picsdk.main;

import android.app.Activity;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class PicCommand {

    public PicDataCallback picDataCallback;
    public final static int TAKE_PIC_ACTION = 1;
    public final static int EDIT_PIC_ACTION=2;
    public final static int SWEEP_CODE_ACTION=3;
    public final static int CHOOSE_PIC_ACTION=4;
    public final static int CHOOSE_FILE_ACTION=5;
    public final static int DOWNLOAD_FILE_ACTION=6;

    /**
     * Output-type codes checked by BaseCommand.setData; any other value falls to its byte-array
     * branch.
     */
    public final static int BYTEARRAY_TYPE=30;
    public final static int FILE_TYPE=10;
    public final static int PATH_TYPE=20;
    public final static int BASE_64=40;



    public static PicCommand getInstance(){
        return PicSdkHolder.Instance;
    }

    private static class PicSdkHolder{
        public static PicCommand Instance=new PicCommand();
    }
    /**
     * The object-argument variant always asks for byte arrays. obj is used only for choosing
     * files, as a String array of extensions, and for downloading, as a Map of parameters.
     */
    public void handleAction(@ActionCode int actionCode, Object obj,Activity activity, PicDataCallback picDataCallback){
        ActionCommon.getInstance().initActivity(activity);
        this.picDataCallback = picDataCallback;
        if(actionCode == TAKE_PIC_ACTION) {
            ActionCommon.getInstance().takePhoto(BYTEARRAY_TYPE);
        }
        else if (actionCode==EDIT_PIC_ACTION){
            ActionCommon.getInstance().editPic(BYTEARRAY_TYPE);
        }
        else if (actionCode==SWEEP_CODE_ACTION){
            ActionCommon.getInstance().sweepCode();
        }
        else if (actionCode==CHOOSE_PIC_ACTION){
            ActionCommon.getInstance().choosePhoto(BYTEARRAY_TYPE,9);
        }
        else if (actionCode==CHOOSE_FILE_ACTION){
            ActionCommon.getInstance().chooseFile(BYTEARRAY_TYPE,(String[]) obj);
        }
        else if (actionCode==DOWNLOAD_FILE_ACTION){
            ActionCommon.getInstance().downloadFile(BYTEARRAY_TYPE,(Map)obj);
        }
        else {
            // An unknown code throws only after the activity and callback have already been
            // replaced.
            throw new SecurityException("actionCode 不属于执行范围的值");
        }
    }




    public void setHandleData(Object object) {
        // Needs a callback set by an earlier request; with none set, this throws
        // NullPointerException.
        picDataCallback.getPicData(object);
    }

    /**
     * Takes count before type, the reverse of choosePhoto's order; a negative count becomes nine
     * in ActionCommon.
     */
    public void choosePic(Activity activity, int count, @DataType int type, PicDataCallback picDataCallback) {
        this.picDataCallback = picDataCallback;
        ActionCommon.getInstance().initActivity(activity);
        ActionCommon.getInstance().choosePhoto(type, count);
    }

    /**
     * The type-argument variant supports only the first four actions and uses a fixed limit of
     * nine for choosing pictures; choosing files and downloading throw here.
     */
    public void handleAction(@ActionCode int actionCode, @DataType int type, Activity activity, PicDataCallback picDataCallback){
        ActionCommon.getInstance().initActivity(activity);
        this.picDataCallback = picDataCallback;
        if(actionCode == TAKE_PIC_ACTION) {
            ActionCommon.getInstance().takePhoto(type);
        }
        else if (actionCode==EDIT_PIC_ACTION){
            ActionCommon.getInstance().editPic(type);
        }
        else if (actionCode==SWEEP_CODE_ACTION){
            ActionCommon.getInstance().sweepCode();
        }
        else if (actionCode==CHOOSE_PIC_ACTION){
            ActionCommon.getInstance().choosePhoto(type,9);
        }
        else {
            throw new SecurityException("actionCode 不属于执行范围的值");
        }

    }
}
