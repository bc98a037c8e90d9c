package com.TelnoFen.node.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelnoFen.node.ui.activity.AlbumListActivity;
import com.TelnoFen.node.util.ImageItem;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Album folders, one cell per folder list: its first picture, the folder name and the number of
 * pictures. Tapping a cell opens AlbumListActivity with that folder's pictures.
 */
public class AlbumFolderAdapter extends BaseAdapter {
	private List<List<ImageItem>> folderList;

	public void setData(List<List<ImageItem>> folderList) {
		// The list is kept by reference; later changes to it show only after another
		// notifyDataSetChanged.
		this.folderList = folderList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return folderList == null ? 0 : folderList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns that folder's whole item list.
		return folderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		ViewHolder holder;
		// A recycled cell carries its holder in the tag, so each cell's views are built only once.
		if (convertView == null) {
			holder = new ViewHolder(context);
			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final List<ImageItem> imageItems = folderList.get(position);
		// Each folder list must hold at least one item, because get(0) is the cover.
		ImageItem cover = imageItems.get(0);
		// thumbnailPath is the folder with a trailing slash, e.g. "/sdcard/DCIM/" gives "DCIM".
		final String folderName = new File(cover.thumbnailPath).getName();
		ImageLoader.getInstance().displayImage("file://" + cover.imagePath, holder.coverImage);
		holder.nameText.setText(folderName + "(" + imageItems.size() + ")");
		// Set on every bind; otherwise a recycled cell would open the folder it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumListActivity.class);
				intent.putExtra(ImageItem.class.getName(), new Gson().toJson(imageItems));
				intent.putExtra("title", folderName);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The cell, built in code: a 100dp cover cropped to fill, the name line below it.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView coverImage;
		TextView nameText;

		ViewHolder(Context context) {
			// 100dp in pixels: at density 2.0 the cover is 200 pixels high.
			int coverHeight = (int) (100 * context.getResources().getDisplayMetrics().density);
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// AbsListView.LayoutParams, because the cell is a direct child of the list or grid.
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			coverImage = new ImageView(context);
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			layout.addView(coverImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, coverHeight));
			nameText = new TextView(context);
			nameText.setGravity(Gravity.CENTER);
			nameText.setSingleLine(true);
			layout.addView(nameText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
