/*
 * Contract for starting picture actions and feeding their results back, implemented by
 * ActionCommon.
 */
package com.pribetia.picsdk.main;

public interface ActionInterface {
    void takePhoto(@DataType int type);

    void editPic(@DataType int type);

    void choosePhoto(@DataType int type,int count);

    void sweepCode();

    void setData(int actionCode,Object object);

    Object getData(Object s);
}
