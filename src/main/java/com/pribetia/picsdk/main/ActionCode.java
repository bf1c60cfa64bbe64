/*
 * A source-only IntDef that limits action-code parameters to the six action constants of
 * PicCommand, so lint can flag any other int.
 */
package com.pribetia.picsdk.main;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({PicCommand.TAKE_PIC_ACTION,
        PicCommand.EDIT_PIC_ACTION,
        PicCommand.SWEEP_CODE_ACTION,
        PicCommand.CHOOSE_PIC_ACTION,
        PicCommand.CHOOSE_FILE_ACTION,
        PicCommand.DOWNLOAD_FILE_ACTION
})
@Retention(RetentionPolicy.SOURCE)
public @interface ActionCode {
}
