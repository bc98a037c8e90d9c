/*
 * Shows a swipeable, zoomable full-screen preview of picked images and lets the user delete the
 * page in view. The list comes either from a JSON extra, parsed into a list of its own, or, when
 * that extra is empty, as the Bimp.tempSelectBitmap list object itself, so deletions change that
 * shared list directly. Deleting sets resultBack to RESULT_OK; finish and onBackPressed then set a
 * result, adding the trimmed list as JSON only in the JSON case. The screen closes from the OK
 * button, a tap on the photo, back, or deleting the last image.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.view.HackyViewPager;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.zoom.PhotoViewAttacher;
import com.TelnoFen.node.util.Bimp;
import com.TelnoFen.node.util.ImageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PrewViewActivity extends BaseActivity{
	/**
	 * Index of the page in view, seeded from the "Index" extra and kept in step by
	 * OnPagerChangeListener.
	 */
	int mCurrent;
	ArrayList<ImageItem> imageItems;
	HackyViewPager viewPager;
	PrewImageAdapter prewImageAdapter;
	Button okBtn;
	// RESULT_OK--返回结果，0--不返回
	int resultBack;
	/**
	 * Raw JSON extra; null or empty means the shared list is being edited and no JSON goes back.
	 */
	String imageItemString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prewview);
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("预览");
		mHeadView.setLeftVisible(View.GONE);
		mHeadView.setRigtRes(R.drawable.plubin_camera_del_focused);
		mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
			@Override
			public void onRight() {
				// The delete re-reads the current page rather than trusting mCurrent, then removes
				// that entry from the list.
				mCurrent = viewPager.getCurrentItem();
				imageItems.remove(mCurrent);
				// A new adapter makes every page be rebuilt from the shortened list. If the last
				// page was removed, mCurrent equals the new size and ViewPager clamps it to the
				// last page: with 3 images, deleting index 2 lands on index 1.
				prewImageAdapter = new PrewImageAdapter();
				viewPager.setAdapter(prewImageAdapter);
				viewPager.setCurrentItem(mCurrent);
				resultBack = RESULT_OK;
				// The label shows the remaining count out of a fixed nine, e.g. 3 images left
				// gives "完成(3/9)".
				okBtn.setText("完成(" + imageItems.size() + "/9)");
				// 空了结束预览
				if(imageItems.size() == 0){
					finish();
				}
			}
		});
		
		imageItemString = getIntent().getStringExtra(ImageItem.class.getName());
		if(TextUtils.isEmpty(imageItemString)){
			imageItems = Bimp.tempSelectBitmap;
		}else{
			imageItems = new Gson().fromJson(imageItemString, new TypeToken<ArrayList<ImageItem>>(){}.getType());
		}
		
		// Defaults to the first page when no index was passed.
		mCurrent = getIntent().getIntExtra("Index", 0);
		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		prewImageAdapter = new PrewImageAdapter();
		viewPager.setAdapter(prewImageAdapter);
		viewPager.setCurrentItem(mCurrent);
		viewPager.setOnPageChangeListener(new OnPagerChangeListener());
		
		findViewById(R.id.albumlist_preview).setVisibility(View.GONE);
		okBtn = (Button) findViewById(R.id.albumlist_ok);
		okBtn.setText("完成(" + imageItems.size() + "/9)");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		if(resultBack == RESULT_OK){
			// 做为返回值
			Intent intent = new Intent();
			// Only the JSON case needs the list sent back; in the shared-list case the removal is
			// already in Bimp.tempSelectBitmap.
			if(!TextUtils.isEmpty(imageItemString))
				intent.putExtra(ImageItem.class.getName(), new Gson().toJson(imageItems));
			setResult(resultBack, intent);
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		if(resultBack == RESULT_OK){
			// 做为返回值
			Intent intent = new Intent();
			if(!TextUtils.isEmpty(imageItemString))
				intent.putExtra(ImageItem.class.getName(), new Gson().toJson(imageItems));
			setResult(resultBack, intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	class PrewImageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Returns 0 when no list is set, so the pager shows no pages.
			return imageItems == null ? 0 : imageItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so that view is the page's key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageItem image = imageItems.get(position);
			
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_preview, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.preview_imageview);

			// Asks the loader for a bitmap sized to about 400x400 rather than the full image.
			ImageSize targetSize = new ImageSize(400, 400);
			final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
			attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			// Loading is asynchronous; the bitmap is set in the callback, and update() makes the
			// attacher recompute its zoom for the new drawable.
			ImageLoader.getInstance().loadImage("file://" + image.imagePath, targetSize, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					imageView.setImageBitmap(loadedImage);
					attacher.update();
				};
			});
			
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
	
	class OnPagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int num) {
			mCurrent = num;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}

}
