/*
 * Scans the device's image store on a worker thread, groups each image with a usable path by its
 * containing folder, and hands the results to the album screens. onCreate copies
 * Bimp.tempSelectBitmap into AlbumListActivity's shared selection and opens AlbumListActivity at
 * once, so that screen sits on top while the scan runs. When the scan ends, the handler builds
 * this screen's folder grid and posts a LoadAlbumEvent carrying the flat image list, which
 * AlbumListActivity uses to fill its own grid. A PickAlbumEvent closes this screen.
 */
package com.TelnoFen.node.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.LoadAlbumEvent;
import com.TelnoFen.node.event.PickAlbumEvent;
import com.TelnoFen.node.ui.adapter.AlbumFolderAdapter;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.Bimp;
import com.TelnoFen.node.util.ImageItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumFolderActivity extends BaseActivity {

    AlbumFolderAdapter albumFolderAdapter;

    GridView gridView;

    /**
     * One inner list per folder; the first item's thumbnailPath is the folder key that later
     * images are matched against. Filled on the worker thread and read on the main thread only
     * after LoadFinish is handled.
     */
    List<List<ImageItem>> imageItemList = new ArrayList<List<ImageItem>>();

    /**
     * Every accepted image in query order regardless of folder, later sent whole to
     * AlbumListActivity.
     */
    List<ImageItem> allImageItems = new ArrayList<ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan starts before any layout is set; setContentView only runs once the scan has
        // finished, so this screen has no content until then.
        loadData();
        // A fresh copy of the current selection, so picks made in AlbumListActivity reach
        // Bimp.tempSelectBitmap only when that screen commits them with its Done button.
        AlbumListActivity.selectImageItems = new ArrayList<ImageItem>();
        for (ImageItem i : Bimp.tempSelectBitmap) {
            AlbumListActivity.selectImageItems.add(i);
        }

        // Started without extras, so AlbumListActivity opens with an empty grid and its default
        // title until the LoadAlbumEvent arrives.
        Intent it = new Intent(this, AlbumListActivity.class);
        startActivity(it);

    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        /** AlbumListActivity关闭后会发一个PickAlbumEvent事件 */
        if (event instanceof PickAlbumEvent) {
            // Closing here as well means this folder screen does not stay behind once the picker
            // is done or cancelled.
            finish();
        }
        super.onEventMainThread(event);
    }

    void loadData() {
        new Thread() {
            @Override
            public void run() {
                ContentResolver mContentResolver = getContentResolver();
                Cursor cursor = mContentResolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA}, null,
                        null, null);
                // A null cursor skips the whole block, so LoadFinish is never sent and neither the
                // grid nor the LoadAlbumEvent appears.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Images.Media._ID));
                        ImageItem imageItem = new ImageItem();
                        String path = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (!TextUtils.isEmpty(path)) {
                            String[] spliteResult = path.split("/");
                            // Paths with fewer than three segments are skipped; for example
                            // "/a.jpg" splits into ["", "a.jpg"], length 2.
                            if (spliteResult.length > 2) {
                                imageItem.imageId = "" + id;
                                imageItem.imagePath = path;
                                // Strips the file name and keeps the trailing slash:
                                // "/sdcard/DCIM/a.jpg" splits into 4 parts, the last one is 5
                                // characters, so the folder key becomes "/sdcard/DCIM/".
                                imageItem.thumbnailPath = path.substring(0, path.length() - spliteResult[spliteResult.length - 1].length());
                                boolean isOldFolder = false;
                                // Linear search over every folder group; the loop does not stop at
                                // a match, but since a new group is only created when no key
                                // matches, at most one group receives the item.
                                for (List<ImageItem> il : imageItemList) {
                                    if (imageItem.thumbnailPath.equals(il.get(0).getThumbnailPath())) {
                                        isOldFolder = true;
                                        il.add(imageItem);
                                    }
                                }

                                if (!isOldFolder) {
                                    List<ImageItem> newImageItemList = new ArrayList<ImageItem>();
                                    newImageItemList.add(imageItem);
                                    imageItemList.add(newImageItemList);
                                }
                                allImageItems.add(imageItem);
                            }
                        }
                    }
                    cursor.close();
                    // The lists are complete when this is sent; the 200 ms delay only defers the
                    // UI build.
                    handler.sendEmptyMessageDelayed(LoadFinish, 200);
                }
            }

        }.start();
    }

    public static final int LoadFinish = 1;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LoadFinish) {
                // Layout, header and grid are built here rather than in onCreate because the
                // adapter needs the finished folder list.
                setContentView(R.layout.activity_albumfolder);
                mHeadView = new HeadView(getWindow().getDecorView());
                mHeadView.setTitle("相册");
                mHeadView.setLeftVisible(View.GONE);
                mHeadView.setRigtRes(R.drawable.cancle);
                mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
                    @Override
                    public void onRight() {
                        finish();
                    }
                });
                gridView = (GridView) findViewById(R.id.gridview);
                albumFolderAdapter = new AlbumFolderAdapter();
                gridView.setAdapter(albumFolderAdapter);
                albumFolderAdapter.setData(imageItemList);
                LoadAlbumEvent loadAlbumEvent = new LoadAlbumEvent(allImageItems);
                // Posted after the grid is set up; AlbumListActivity, already on top, replaces its
                // list with allImageItems when it receives this.
                EventBus.getDefault().post(loadAlbumEvent);
            }
        }
    };
}
