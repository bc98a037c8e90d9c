package com.TelnoFen.node.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TelnoFen.node.util.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Picture cells of a NoScrollGridView, one per url. A null list means no pictures. Paths from the
 * server are relative to Constants.AppHost; absolute http urls are shown as they are.
 */
public class NoScrollGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> urls;

	public NoScrollGridAdapter(Context context, ArrayList<String> urls) {
		this.mContext = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Square cells of 80dp, cropped to fill.
			int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String url = urls.get(position);
		if (!url.startsWith("http"))
			url = Constants.AppHost + url;
		ImageLoader.getInstance().displayImage(url, imageView);
		return imageView;
	}
}
