/*
 * Receives action results, including null when a conversion fails.
 */
package com.pribetia.picsdk.main;

import androidx.annotation.Keep;

@Keep
public interface PicDataCallback {
    void getPicData(Object object);

}
