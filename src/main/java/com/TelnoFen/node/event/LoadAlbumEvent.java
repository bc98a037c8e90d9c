/*
 * Event carrying a list of ImageItem objects; the list reference is stored as given.
 */
package com.TelnoFen.node.event;

import com.TelnoFen.node.util.ImageItem;

import java.util.List;

/**
 * 加载相册数据
 */
public class LoadAlbumEvent  extends BaseEvent {
    public List<ImageItem> imageItems;

    public LoadAlbumEvent(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }
}
