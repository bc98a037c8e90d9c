/*
 * Reads the EXIF rotation of a photo file and turns a decoded bitmap upright by that angle,
 * writing the result back over the same file as JPEG at quality 90.
 */
package com.TelnoFen.node.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * The rotation the EXIF orientation of the file asks for: 0, 90, 180 or 270.
     */
    public static int getRotateDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Other orientation values, such as mirrored ones, and a file that cannot be read both
        // give 0.
        return 0;
    }

    /**
     * Rotates the bitmap and writes the result back over path, so the file is upright too.
     */
    public static Bitmap RotateBitmap(Bitmap bitmap, int degree, String path) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The angle goes into a Matrix, and createBitmap with filtering on builds the turned copy;
        // at 90 or 270 its width and height swap.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try {
            FileOutputStream out = new FileOutputStream(path);
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed write is only logged and the rotated bitmap is still returned; the input bitmap
        // is not recycled here.
        return rotated;
    }
}
