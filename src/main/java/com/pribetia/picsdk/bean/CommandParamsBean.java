/*
 * Carries the parameters of one picture-SDK command as a Parcelable, so a command can put it in a
 * Bundle and the receiving side can rebuild it. Values are set through the setters, written to a
 * Parcel in a fixed order by writeToParcel, and read back in the same order by the Parcel
 * constructor, which CREATOR calls. getKey supplies the Bundle key under which the commands store
 * the bean.
 */
package com.pribetia.picsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommandParamsBean implements Parcelable{

    /**
     * Every command shown except SweepCodeCommand sets this; when it is left unset it stays 0.
     */
    public int outputDateType;
    public int actionCode;
    public String [] chooseType;   //选择类型
    public int chooseCount;    //选择数量
    public String downloadUrl;     //下载文件地址
    public String downloadFileName;  //下载文件名称

    public CommandParamsBean(){}

    /**
     * Returns the simple class name, "CommandParamsBean", so renaming the class changes the Bundle
     * key that senders and readers must share.
     */
    public static String getKey() {
        return CommandParamsBean.class.getSimpleName();
    }

    public int getOutputDateType() {
        return outputDateType;
    }

    public int getActionCode() {
        return actionCode;
    }

    public String[] getChooseType() {
        return chooseType;
    }

    public int getChooseCount() {
        return chooseCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setOutputDateType(int outputDateType) {
        this.outputDateType = outputDateType;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public void setChooseType(String[] chooseType) {
        this.chooseType = chooseType;
    }

    public void setChooseCount(int chooseCount) {
        this.chooseCount = chooseCount;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(outputDateType);
        dest.writeInt(actionCode);
        dest.writeStringArray(chooseType);
        dest.writeInt(chooseCount);
        dest.writeString(downloadUrl);
        dest.writeString(downloadFileName);
    }

    public CommandParamsBean(Parcel in) {
        outputDateType = in.readInt();
        actionCode = in.readInt();
        // read back as written by writeStringArray; null stays null
        chooseType = in.createStringArray();
        chooseCount = in.readInt();
        downloadUrl = in.readString();
        downloadFileName = in.readString();
    }

    /**
     * Parcelable needs this public static CREATOR. createFromParcel hands off to the Parcel
     * constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Creator<CommandParamsBean> CREATOR = new Creator<CommandParamsBean>() {
        @Override
        public CommandParamsBean createFromParcel(Parcel in) {
            return new CommandParamsBean(in);
        }

        @Override
        public CommandParamsBean[] newArray(int size) {
            return new CommandParamsBean[size];
        }
    };
}
