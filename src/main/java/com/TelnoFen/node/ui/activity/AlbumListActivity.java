/*
 * Shows a grid of images and lets the user tick up to nine of them, keeping the ticks in the
 * static selectImageItems list that AlbumFolderActivity fills before starting this screen. The
 * image list comes either as JSON in the launch intent or later through a LoadAlbumEvent, and each
 * grid binding re-derives an item's isSelected flag from selectImageItems. Preview sends the
 * selection as JSON to PrewViewActivity and takes back the edited list on RESULT_OK. Done writes
 * the selection to Bimp and posts PickAlbumEvent; cancel posts it without writing, and both finish
 * the screen.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.LoadAlbumEvent;
import com.TelnoFen.node.event.PickAlbumEvent;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.Bimp;
import com.TelnoFen.node.util.ImageItem;
import com.TelnoFen.node.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumListActivity extends BaseActivity implements
        View.OnClickListener {

    AlbumAdapter albumAdapter;

    GridView gridView;

    /**
     * Null when the intent carries no JSON extra; the adapter then reports zero items until a
     * LoadAlbumEvent supplies a list.
     */
    List<ImageItem> imageItemList;

    /**
     * 选中列表
     */
    public static ArrayList<ImageItem> selectImageItems;

    Button previewBtn, okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumlist);
        // A missing extra yields a null string, which Gson turns into a null list instead of
        // throwing.
        imageItemList = new Gson().fromJson(getIntent().getStringExtra(ImageItem.class.getName()),
                new TypeToken<List<ImageItem>>() {
                }.getType());
        String title = getIntent().getStringExtra("title");
        mHeadView = new HeadView(getWindow().getDecorView());
        if (TextUtils.isEmpty(title))
            title = "所有相片";
        mHeadView.setTitle(title);
        mHeadView.setLeftVisible(View.GONE);
        mHeadView.setRigtRes(R.drawable.cancle);
        mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
            @Override
            public void onRight() {
                // Cancel only posts the event; Bimp keeps its earlier selection because
                // selectImageItems was filled as a separate copy.
                EventBus.getDefault().post(new PickAlbumEvent());
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.gridview);
        previewBtn = (Button) findViewById(R.id.albumlist_preview);
        okBtn = (Button) findViewById(R.id.albumlist_ok);
        albumAdapter = new AlbumAdapter();
        gridView.setAdapter(albumAdapter);
        // Requires selectImageItems to be non-null already; AlbumFolderActivity assigns it before
        // starting this screen, and a launch without that step would fail here.
        okBtn.setText("完成" + "(" + selectImageItems.size() + "/9)");
        okBtn.setOnClickListener(this);
        previewBtn.setOnClickListener(this);
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof LoadAlbumEvent) {
            LoadAlbumEvent loadAlbumEvent = (LoadAlbumEvent) event;
            // Replaces the list wholesale; selection ticks are reapplied item by item in getView.
            imageItemList = loadAlbumEvent.imageItems;
            albumAdapter.notifyDataSetChanged();
        }
        super.onEventMainThread(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumlist_preview: {
                Intent intent = new Intent(AlbumListActivity.this, PrewViewActivity.class);
                // Sends a JSON snapshot of the selection, so PrewViewActivity edits a separate
                // list that only comes back through onActivityResult.
                intent.putExtra(ImageItem.class.getName(),
                        new Gson().toJson(selectImageItems));
                startActivityForResult(intent, PrewViewActivityCode);
            }

            break;
            case R.id.albumlist_ok: {
                // The cap of 9 is enforced while picking, so this only guards the empty case.
                if (selectImageItems.size() == 0) {
                    ToastUtil.showToast("请选择相片");
                } else {
                    // Bimp.max becomes the picked count, for example 3 after choosing three
                    // images.
                    Bimp.max = selectImageItems.size();
                    // Assigns the same list object, not a copy; AlbumFolderActivity creates a new
                    // list on its next start, so later picks do not reach Bimp before Done.
                    Bimp.tempSelectBitmap = selectImageItems;
                    EventBus.getDefault().post(new PickAlbumEvent());
                    finish();
                }
            }
            break;
        }
    }

    static final int PrewViewActivityCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled preview or any other request code leaves the selection untouched.
        if (requestCode == PrewViewActivityCode && resultCode == RESULT_OK) {
            // The returned list replaces the static selection, so the label and the grid ticks are
            // rebuilt from it.
            selectImageItems = new Gson().fromJson(data.getStringExtra(ImageItem.class.getName()),
                    new TypeToken<List<ImageItem>>() {
                    }.getType());
            okBtn.setText("完成" + "(" + selectImageItems.size() + "/9)");
            albumAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageItemList == null ? 0 : imageItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            ImageView picImageView;
            ImageView checkImageView;

            public ViewHolder(View converView) {
                picImageView = (ImageView) converView.findViewById(R.id.albumlist_image);
                checkImageView = (ImageView) converView.findViewById(R.id.albumlist_check);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            final ImageItem imageItem = imageItemList.get(position);
            // isSelected follows selectImageItems.contains on every bind, so the tick reflects the
            // list as it stands after a LoadAlbumEvent or a preview result.
            if (selectImageItems.contains(imageItem)) {
                imageItem.isSelected = true;
            } else {
                imageItem.isSelected = false;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.griditem_albumlist, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage("file://" + imageItem.getImagePath(), viewHolder.picImageView);

            if (imageItem.isSelected) {
                viewHolder.checkImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkImageView.setVisibility(View.GONE);
            }
            // A fresh listener per bind ties the click to this position's item and to the holder
            // the recycled view now carries.
            viewHolder.picImageView.setOnClickListener(new OnPickListener(imageItem, viewHolder));
            return convertView;
        }

        /**
         * 图片选择监听
         */

        class OnPickListener implements View.OnClickListener {
            ImageItem imageItem;
            ViewHolder viewHolder;

            OnPickListener(ImageItem imageItem, ViewHolder viewHolder) {
                this.imageItem = imageItem;
                this.viewHolder = viewHolder;
            }

            @Override
            public void onClick(View v) {
                if (imageItem.isSelected) {

                    imageItem.isSelected = false;
                    selectImageItems.remove(imageItem);
                    viewHolder.checkImageView.setVisibility(View.GONE);
                } else {
                    // At the cap the tap is refused with a toast and nothing changes, the label
                    // included.
                    if (selectImageItems.size() == 9) {
                        ToastUtil.showToast("最多选择9张图片");
                        return;
                    }
                    selectImageItems.add(imageItem);
                    imageItem.isSelected = true;
                    viewHolder.checkImageView.setVisibility(View.VISIBLE);
                }
                // The label shows the count against the cap, for example "完成(4/9)" after four
                // picks.
                okBtn.setText("完成" + "(" + selectImageItems.size() + "/9)");
            }

        }

    }
}
