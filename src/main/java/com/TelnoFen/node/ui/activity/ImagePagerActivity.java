package com.TelnoFen.node.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.view.HackyViewPager;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.zoom.PhotoViewAttacher;
import com.TelnoFen.node.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Full-screen pager over the server pictures in "image_urls", opened at "image_index". Each page
 * can be zoomed, and a tap on the photo closes the viewer.
 */
public class ImagePagerActivity extends BaseActivity {
	ArrayList<String> imageUrls;
	HackyViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager);
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("查看图片");
		mHeadView.setRightVisible(View.GONE);

		imageUrls = getIntent().getStringArrayListExtra("image_urls");
		viewPager = (HackyViewPager) findViewById(R.id.imagepager_viewpager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			// Server paths are relative to AppHost, like every other picture path; absolute URLs
			// are used as they are.
			String url = imageUrls.get(position);
			if (!url.startsWith("http")) {
				url = Constants.AppHost + url;
			}
			ImageLoader.getInstance().displayImage(url, imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The zoom matrix is refitted to the loaded picture.
					attacher.update();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
