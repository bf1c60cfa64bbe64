/*
 * A source-only IntDef that restricts output-type parameters to PicCommand's four result formats:
 * byte array, File, path or Base64.
 */
package com.pribetia.picsdk.main;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
@IntDef({PicCommand.BYTEARRAY_TYPE,
        PicCommand.FILE_TYPE,
        PicCommand.BASE_64,
        PicCommand.PATH_TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface DataType {
}
