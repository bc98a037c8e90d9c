/*
 * Computes, once when the class loads, the app's folder path on external storage.
 */
package com.TelnoFen.node.util;

import android.os.Environment;

public class FileUtils {

    /**
     * 拍照图片的存储目录，以"/"结尾
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/Node/";
}
