package com.TelnoFen.node.util;

import android.graphics.Bitmap;

import com.TelnoFen.node.ui.activity.UploadPicture;

import java.util.Objects;

/**
 * A picked picture. thumbnailPath holds the folder path (ending "/") for album items. The bitmap
 * is transient so lists survive Gson; without one it is decoded from imagePath on first use.
 * Two items are equal when their imagePath is.
 */
public class ImageItem {

    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
    private transient Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = UploadPicture.convertToBitmap(imagePath);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            return Objects.equals(imagePath, ((ImageItem) o).imagePath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(imagePath);
    }
}
