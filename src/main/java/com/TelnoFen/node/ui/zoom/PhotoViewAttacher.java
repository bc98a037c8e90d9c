package com.TelnoFen.node.ui.zoom;

import android.widget.ImageView;

/**
 * Pinch zoom and tap handling for an ImageView, from PhotoView 1.2.4; OnPhotoTapListener,
 * setOnPhotoTapListener and update come from there.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
