/*
 * A single shared dispatcher that turns SDK requests into command objects and routes their results
 * back. PicCommand calls initActivity and then an action method. Each action lazily builds its
 * command with the current activity and this instance, records the requested format in outputType,
 * and starts the command. setData takes a result object for an action code and lets the matching
 * command convert it using outputType. getData hands the final value to PicCommand's callback.
 * Because outputType is one field shared by all actions, a result is converted with the format of
 * the most recent request that set it.
 */
package com.pribetia.picsdk.main;

import android.app.Activity;

import com.pribetia.picsdk.command.ChooseFileCommand;
import com.pribetia.picsdk.command.ChoosePicCommand;
import com.pribetia.picsdk.command.DownloadFileCommand;
import com.pribetia.picsdk.command.EditPhotoCommand;
import com.pribetia.picsdk.command.SweepCodeCommand;
import com.pribetia.picsdk.command.TakePhotoCommand;

import java.util.Map;

public class ActionCommon implements ActionInterface {
    public Activity context;
    /**
     * Format used when results are converted. It defaults to byte arrays and is overwritten by
     * every action except sweepCode.
     */
    public int outputType=PicCommand.BYTEARRAY_TYPE;

    /**
     * One lazily built command per action, each bound to the activity that was in context when it
     * was created.
     */
    public TakePhotoCommand takePhotoCommand;
    public EditPhotoCommand editPhotoCommand;
    public SweepCodeCommand sweepCodeCommon;
    public ChoosePicCommand choosePhotoCommon;
    public ChooseFileCommand chooseFileCommand;
    public DownloadFileCommand downloadFileCommand;


    /**
     * Commands keep the activity they were built with, so those of another activity are dropped
     * and the next action builds them with this one.
     */
    public void initActivity(Activity activity) {
        if (context != activity) {
            takePhotoCommand = null;
            editPhotoCommand = null;
            sweepCodeCommon = null;
            choosePhotoCommon = null;
            chooseFileCommand = null;
            downloadFileCommand = null;
        }
        context = activity;
    }


    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialization makes that creation happen only once.
     */
    private static class ActionCommonHolder {
        public static ActionCommon actionCommon = new ActionCommon();
    }

    public static ActionCommon getInstance() {
        return ActionCommonHolder.actionCommon;
    }

    @Override
    public void takePhoto(@DataType int type) {
        // Built once per activity; initActivity clears it when the activity changes, so the next
        // call rebuilds it with the new activity.
        if (takePhotoCommand == null) {
            takePhotoCommand = new TakePhotoCommand(context, this);
        }
        // Stored before the command starts so that setData can later convert this action's result
        // into the same format.
        outputType=type;
        takePhotoCommand.takePhoto(type);
    }

    @Override
    public void editPic(@DataType int type) {
        if (editPhotoCommand == null) {
            editPhotoCommand = new EditPhotoCommand(context, this);
        }
        outputType=type;
        editPhotoCommand.editPhoto(type);
    }

    @Override
    public void sweepCode() {
        if (sweepCodeCommon == null) {
            sweepCodeCommon = new SweepCodeCommand(context, this);
        }
        sweepCodeCommon.sweepCode();
    }

    @Override
    public void choosePhoto(@DataType int type, int count) {
        // A negative count falls back to nine, so -1 becomes 9; zero and positive values pass
        // through unchanged.
        if (count < 0) {
            count = 9;
        }
        if (choosePhotoCommon == null) {
            choosePhotoCommon = new ChoosePicCommand(context, this);
        }
        outputType=type;
        choosePhotoCommon.choosePhoto(type, count);
    }

    public void chooseFile(@DataType int type, String[] extensions){
        if (chooseFileCommand==null){
            chooseFileCommand=new ChooseFileCommand(context,this);
        }
        outputType=type;
        chooseFileCommand.chooseFile(type,extensions);
    }

    public void downloadFile(int type, Map params){
        if (downloadFileCommand==null){
            downloadFileCommand=new DownloadFileCommand(context,this);
        }
        outputType=type;
        downloadFileCommand.downloadFile(type,params);
    }


    @Override
    public void setData(@ActionCode int actionCode, Object object) {
        // A null result is dropped here, so getData is not reached and the user callback is not
        // called for it.
        if (object == null) {
            return;
        }
        // Codes outside the six actions match no case, so their results are silently dropped.
        switch (actionCode) {
            case PicCommand.TAKE_PIC_ACTION:
                // No command exists if this action was never started for the current activity, and
                // the result is ignored.
                if (takePhotoCommand == null) {
                    return;
                }
                takePhotoCommand.setData(object,outputType);
                break;
            case PicCommand.EDIT_PIC_ACTION:
                if (editPhotoCommand == null) {
                    return;
                }
                editPhotoCommand.setData(object,outputType);
                break;
            case PicCommand.CHOOSE_PIC_ACTION:
                if (choosePhotoCommon == null) {
                    return;
                }
                choosePhotoCommon.setData(object,outputType);
                break;
            case PicCommand.CHOOSE_FILE_ACTION:
                if (chooseFileCommand ==null){
                    return;
                }
                chooseFileCommand.setData(object,outputType);
                break;
            // Scan results skip conversion and go straight to the callback unchanged, but only if
            // a scan command exists.
            case PicCommand.SWEEP_CODE_ACTION:
                if (sweepCodeCommon == null) {
                    return;
                }
                getData(object);
                break;
             // Download results are forwarded unchanged, with no check that a download command
             // exists.
             case PicCommand.DOWNLOAD_FILE_ACTION:
                 getInstance().getData(object);
                 break;

        }
    }


    @Override
    public Object getData(Object s) {
        PicCommand.getInstance().setHandleData(s);
        return s;
    }

}
