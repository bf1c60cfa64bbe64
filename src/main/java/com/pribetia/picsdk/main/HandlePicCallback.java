/*
 * Turns a single file source, or a list of files, into byte-array results.
 */
package com.pribetia.picsdk.main;

import java.io.File;
import java.util.List;

public interface HandlePicCallback {
    void file2Byte(Object obj);
    void file2Byte(List<File> fileList);

}
