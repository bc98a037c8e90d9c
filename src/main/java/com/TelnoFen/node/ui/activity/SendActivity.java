/*
 * Composes and publishes a post made of text, up to nine images, a location, a task title, a
 * visibility level and an anonymity flag. onCreate reads the intent extras, binds views and calls
 * Init, which builds the pop-up pickers, requests the task titles and sets up a location client
 * that onResume starts. The first location fix is reverse-geocoded to fill the address row. The
 * send button either uploads the images one after another and then posts, or posts the text alone;
 * a successful post ends the screen with RESULT_OK. The selected images live in the static
 * Bimp.tempSelectBitmap list, which the album and preview screens also change and onDestroy
 * resets.
 */
package com.TelnoFen.node.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.TaskTitle;
import com.TelnoFen.node.event.BaseEvent;
import com.TelnoFen.node.event.FinishAlbumEvent;
import com.TelnoFen.node.event.PickAlbumEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Bimp;
import com.TelnoFen.node.util.BitmapUtil;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.FileUtils;
import com.TelnoFen.node.util.ImageItem;
import com.TelnoFen.node.util.PublicWay;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the camera intent; it differs from the codes 2, 3 and 4 so that
     * onActivityResult can tell all four results apart.
     */
    private static final int TAKE_PICTURE = 0x000001;

    private GridView noScrollgridview;
    private GridAdapter adapter;

    /**
     * Assigned only when send is pressed, and then it refers to the shared Bimp.tempSelectBitmap
     * list itself.
     */
    private ArrayList<ImageItem> selectedImages;
    public static Bitmap bimap;
    TextView visibleText;
    TextView taskText, addressText;
    CheckedTextView anonyCheck;
    PopuBottomWindows popuBottomWindows;
    /**
     * Request codes for startActivityForResult.
     */
    static final int AddressActivityCode = 2, AlbumActivityCode = 3, PrewActivityCode = 4;

    /**
     * Null means no place is attached, so inputDynamice sends Cs "0" and an empty Ads. It is set
     * from the first reverse-geocode POI or from the address page.
     */
    String addressName;

    EditText editContet;
    int lockFlag;
    int seFlag;
    /**
     * Zero means no task is chosen yet; taskTitle then takes the first title from the server.
     */
    int taskId;

    /**
     * mTaskPopu is built only when task titles arrive while taskId is still 0, so it can stay null
     * and onClick checks for that.
     */
    PopuBottomWindows mVisiblePopu, mTaskPopu;

    /**
     * Index 0 opens the camera and index 1 opens the album, matching the switch in Init.
     */
    static final String[] PickItems = new String[] { "拍照", "从相册选择" };
    /**
     * The chosen index is sent as "Se" and uses the same numbering as the "se" intent extra.
     */
    static final String[] VisibleItems = new String[] { "仅自己可见", "好友可见", "公司可见", "所有人可见" };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
        lockFlag = getIntent().getIntExtra("lock", 0); // 1是不可修改
        seFlag = getIntent().getIntExtra("se", 3); // 0是自己，1是好友，2是公司 3全部
        taskId = getIntent().getIntExtra("taskId", 0);// 要跳转到哪个主题

        isAnony = getIntent().getIntExtra("isAnony", 0);// 是否是匿名

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_selectimg);
        editContet = (EditText) findViewById(R.id.send_content);

        addressText = (TextView) findViewById(R.id.send_address);
        taskText = (TextView) findViewById(R.id.send_task);
        visibleText = (TextView) findViewById(R.id.send_visible);
        anonyCheck = (CheckedTextView) findViewById(R.id.send_anony);
        // Fields lock only when the caller passes both a visibility other than 3 and lock 1.
        // Visibility and anonymity then come from the intent, the lock icons are shown, and every
        // editable row only shows a toast.
        if (seFlag != 3 && lockFlag == 1) {
            // The intent's visibility becomes the fixed choice; its value is used directly as an
            // index into VisibleItems.
            visbleItem = seFlag;
            visibleText.setText(VisibleItems[visbleItem]);
            anonyCheck.setChecked(isAnony == 1);
            // Shows all four lock icons: address, task, visibility and anonymity.
            for (int i = 0; i < lockImageIds.length; i++) {
                findViewById(lockImageIds[i]).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.send_address_layout).setOnClickListener(lockClickListener);
            findViewById(R.id.send_task_layout).setOnClickListener(lockClickListener);
            findViewById(R.id.send_visible_layout).setOnClickListener(lockClickListener);
            anonyCheck.setOnClickListener(lockClickListener);

        } else {
            // In this branch the rows open their pickers through onClick, and any "se" extra is
            // ignored in favour of visible-to-all.
            findViewById(R.id.send_address_layout).setOnClickListener(this);
            findViewById(R.id.send_visible_layout).setOnClickListener(this);
            findViewById(R.id.send_task_layout).setOnClickListener(this);
            anonyCheck.setOnClickListener(this);
            visbleItem = 3; // 默认为全部可见
            visibleText.setText(VisibleItems[visbleItem]);
        }
        // Runs after the views are bound, because Init uses taskText, the grid and the pop-ups.
        Init();
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("发送动态");
        mHeadView.setLeftVisible(View.GONE);
        mHeadView.setRigtRes(R.drawable.send);
        mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {

            @Override
            public void onRight() {

                // Reads the shared list at the moment of sending, so it includes picks made in the
                // album and preview screens.
                selectedImages = Bimp.tempSelectBitmap;
                String content = editContet.getText().toString();

                // With images attached, empty text is allowed; without images, text is required.
                if (selectedImages != null && selectedImages.size() > 0) {
                    showProgressDialog();
                    // Starts the chain at index 0 with an empty URL buffer; uploadPicture calls
                    // inputDynamice after the last image.
                    uploadPicture(selectedImages, 0, new StringBuffer(), content);
                } else if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入内容");
                } else {
                    showProgressDialog();
                    // With no images the "Ui" field is sent as an empty string.
                    inputDynamice("", content);
                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Finishes every non-null activity registered in PublicWay.activityList before this screen
        // closes itself.
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Resets the shared selection and counter so the next composer starts empty, and posts
        // FinishAlbumEvent for any subscribed album screens.
        Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
        Bimp.max = 0;
        EventBus.getDefault().post(new FinishAlbumEvent());
        super.onDestroy();
    }

    /**
     * Builds the form map and sends the post; ui is the comma-joined list of uploaded image URLs.
     * Coordinates go through string concatenation, so with no location fix the map holds X "0.0"
     * and Y "0.0".
     */
    public void inputDynamice(String ui, String content) {
        editContet.setText("");

        Map<String, String> map = new HashMap<String, String>();
        map.put("P", taskId + "");
        map.put("Uid", ActivityCollector.GetlocalName(SendActivity.this, 1));
        map.put("Na", ActivityCollector.GetlocalName(SendActivity.this, 2));
        map.put("Te", content);
        // Cs tells the server whether a place name is attached: "1" with the name in Ads, "0" with
        // an empty Ads.
        if (addressName != null) {
            map.put("Cs", "1");
            map.put("Ads", addressName);
        } else {
            map.put("Cs", "0");
            map.put("Ads", "");
        }
        map.put("X", latitude + "");
        map.put("Y", longitude + "");
        // Se is the index into VisibleItems, and C is the anonymity flag, 0 or 1.
        map.put("Se", visbleItem + "");
        map.put("Ui", ui);
        map.put("C", "" + isAnony);
        inputDynamic(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                loading = false;
                setResult(RESULT_OK);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgressDialog();
                loading = false;
                ToastUtil.showToast("发送失败");
                AppLog.e(error.getMessage() + "");
            }
        });

    }

    /**
     * 上传图片，递归，逐张上传后提交动态
     * 
     * @param imageItems
     * @param position
     * @param urlBuffer
     * @param content
     */
    private void uploadPicture(final ArrayList<ImageItem> imageItems, final int position, final StringBuffer urlBuffer,
            final String content) {

        // Uploads one image at imageItems[position], and its callback chains to the next one, so
        // uploads run one at a time in list order. The caller only passes a non-empty list. For
        // three images answering "a", "b" and "c", the buffer becomes "a,b,c," and the last
        // callback trims it to "a,b,c".
        UploadPicture.uploadByThread(AppData.getContext(), imageItems.get(position), Constants.UploadUrl,
                new UploadPicture.OnUploadCallBack() {
                    @Override
                    public void uploadCallBack(String response) {
                        if (response != null) {
                            JSONObject object;
                            try {
                                object = new JSONObject(response);
                                // The uploaded image's URL comes from the "result" field and is
                                // appended with a trailing comma.
                                String result = object.getString("result");
                                urlBuffer.append(result).append(",");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                cancleProgressDialog();
                                ToastUtil.showToast("上传失败");
                                return;
                            }
                            // Only the last index posts. The substring call drops the final comma.
                            if (position == imageItems.size() - 1) {
                                String ui = urlBuffer.substring(0, urlBuffer.length() - 1);
                                inputDynamice(ui, content);
                            } else {
                                uploadPicture(imageItems, position + 1, urlBuffer, content);
                            }
                        } else {
                            cancleProgressDialog();
                            ToastUtil.showToast("上传失败");
                        }
                    }
                });

    }

    /**
     * Stays null until a reverse geocode succeeds; until then a tap on the address row does
     * nothing.
     */
    List<PoiInfo> poiInfos;
    /**
     * Both values stay 0 until a location fix arrives or the address page returns coordinates.
     */
    double latitude = 0, longitude = 0;
    LocationClient loClient;

    /**
     * 初始化
     */
    public void Init() {
        // Picking a visibility index stores it for the "Se" field and shows its label.
        mVisiblePopu = new PopuBottomWindows(this, VisibleItems);
        mVisiblePopu.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int index) {
                visbleItem = index;
                visibleText.setText(VisibleItems[index]);
            }
        });

        // This picker is shown by the grid's add cell; camera and album results come back through
        // onActivityResult.
        popuBottomWindows = new PopuBottomWindows(this, PickItems);
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {

            @Override
            public void onPopuClick(int index) {
                switch (index) {
                case 0: // 相机收集
                    getImageFromCamera();
                    break;
                case 1: // 打开相册收集
                    Intent intent = new Intent(SendActivity.this, AlbumFolderActivity.class);
                    startActivityForResult(intent, AlbumActivityCode);
                    overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                    break;
                default:
                    break;
                }
            }
        });

        // Requests the task titles now; the reply arrives asynchronously and may replace taskId.
        taskTitle();
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        // A transparent selector suppresses the grid's press highlight.
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        noScrollgridview.setOnItemClickListener(gridItemClickListener);
        noScrollgridview.setAdapter(adapter);

        // Requests bd09ll coordinates with GPS enabled and address data included. The client only
        // starts in onResume.
        loClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        loClient.setLocOption(option);
        loClient.registerLocationListener(locListener);
    }

    @Override
    protected void onResume() {
        // The location listener sets loClient to null after the first fix, so later resumes do not
        // start it again.
        if (loClient != null)
            loClient.start();
        super.onResume();
    }

    @Override
    protected void onPause() {

        if (loClient != null)
            loClient.stop();
        super.onPause();
    }

    /**
     * Uses a new GeoCoder for each call and destroys it in the result callback. The first POI's
     * name becomes the address; the full list is kept for the address page.
     */
    private void reverseGeoCode(LatLng ll) {
        GeoCoder geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            // 反地理编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                geoCoder.destroy();
                // On an error or an empty POI list, addressName and the address row are left
                // unchanged.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    poiInfos = result.getPoiList();
                    if (poiInfos != null && poiInfos.size() > 0) {
                        PoiInfo poiInfo = poiInfos.get(0);
                        addressName = poiInfo.name;
                        addressText.setText(addressName);
                    }
                } else {
                    AppLog.e("没有检测结果");
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
    }

    /**
     * Acts on the first non-null fix only: it stores the coordinates, starts a reverse geocode,
     * then stops the client and discards it.
     */
    BDLocationListener locListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {

                latitude = location.getLatitude();
                longitude = location.getLongitude();
                reverseGeoCode(new LatLng(latitude, longitude));
                loClient.stop();
                loClient = null;
            }

        }
    };

    /**
     * Set just before the camera is launched and read back in onActivityResult, which decodes the
     * photo from this path.
     */
    private String ImagePath = null;

    /**
     * Writes the photo under FileUtils.SDPATH as "photo" followed by the current milliseconds,
     * creating the directory first. Without mounted external storage it shows a toast instead of
     * opening the camera.
     */
    protected void getImageFromCamera() { // 通过相机取得完整的图片

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            String out_file_path = FileUtils.SDPATH;
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName = String.valueOf(System.currentTimeMillis());
            ImagePath = out_file_path + "photo" + fileName;
            // 把文件地址转换成Uri格式
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImagePath)));
            // 设置视频图片的质量
            getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // 跳转到相机Activity
            startActivityForResult(getImageByCamera, TAKE_PICTURE);
        } else {
            Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case TAKE_PICTURE:
            // A photo is added only while fewer than nine images are selected, matching the grid's
            // nine-cell cap, and only if the camera returned RESULT_OK.
            if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                ImageItem takePhoto = new ImageItem();
                takePhoto.setImagePath(ImagePath);

                int degree = BitmapUtil.getRotateDegree(ImagePath);
                Bitmap bitmaporigin = UploadPicture.convertToBitmap(ImagePath);
                Bitmap bitmap = bitmaporigin;
                // When BitmapUtil reports a non-zero rotation, the decoded bitmap is replaced by
                // one rotated by that degree.
                if (degree != 0) {
                    bitmap = BitmapUtil.RotateBitmap(bitmaporigin, degree, ImagePath);
                }

                takePhoto.setBitmap(bitmap);
                Bimp.tempSelectBitmap.add(takePhoto);
                adapter.notifyDataSetChanged();
            }
            break;
        case AddressActivityCode:
            if (RESULT_OK == resultCode) {
                // An empty name from the address page means no place is shown. It is stored as
                // null so the post sends Cs "0", but the returned coordinates are still kept.
                addressName = data.getStringExtra("addressName");
                if (TextUtils.isEmpty(addressName)) {
                    addressName = null;
                    addressText.setText("不显示位置");
                }
                latitude = data.getDoubleExtra("latitude", 0);
                longitude = data.getDoubleExtra("longitude", 0);
                if (addressName != null) {
                    addressText.setText(addressName);
                }
            }
            break;
        case AlbumActivityCode:
            if (RESULT_OK == resultCode) {
                // The album screen changes the shared list itself. Setting Bimp.max to its size
                // marks every image as shown before the grid redraws.
                Bimp.max = Bimp.tempSelectBitmap.size();
                adapter.notifyDataSetChanged();
            }
            break;
        case PrewActivityCode:
            if (RESULT_OK == resultCode) {

                // Preview may have removed images, so the counter is resynced to the list size.
                Bimp.max = Bimp.tempSelectBitmap.size();
                adapter.notifyDataSetChanged();
            }
        default:
            break;
        }
    }

    @Override
    public void onEventMainThread(BaseEvent event) {
        // Another screen signals a change to the shared selection, so the grid redraws.
        if (event instanceof PickAlbumEvent) {
            adapter.notifyDataSetChanged();
        }

        super.onEventMainThread(event);
    }

    /**
     * Used on every editable row when the screen is locked; it only shows a toast.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ToastUtil.showToast("有锁项为不可修改");
        }
    };
    /**
     * Index into VisibleItems and the value sent as "Se"; it is set in onCreate before any picker
     * can change it.
     */
    int visbleItem;
    int[] lockImageIds = { R.id.send_address_lock, R.id.send_task_lock, R.id.send_visible_lock, R.id.send_anony_lock };

    void setCheckChange() {
        // Flips between 0 and 1: 1 - 0 = 1 and 1 - 1 = 0. The checkbox follows the new value.
        isAnony = 1 - isAnony;
        anonyCheck.setChecked(isAnony == 1);
    }

    @Override
    public void onClick(View view) {
        // Reached only when the screen is unlocked, because locked rows use lockClickListener
        // instead.
        switch (view.getId()) {
        case R.id.send_address_layout:
            // The address page gets the POI list as JSON plus the current coordinates; before a
            // reverse geocode succeeds the row does nothing.
            if (poiInfos != null) {
                Intent intent = new Intent(this, AddressDetailActivity.class);
                intent.putExtra("PoiInfo", new Gson().toJson(poiInfos));
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, AddressActivityCode);
            }
            break;
        case R.id.send_visible_layout:
            mVisiblePopu.showPopu();

            break;
        case R.id.send_task_layout:
            // The task picker exists only if the screen opened with taskId 0 and titles have
            // arrived.
            if (mTaskPopu != null)
                mTaskPopu.showPopu();
            break;
        case R.id.send_anony:
            setCheckChange();
            break;

        }
    }

    /**
     * Read from the "isAnony" extra in onCreate and sent as the "C" field.
     */
    int isAnony = 0; // 是否是匿名 1是0否

    public String getString(String value) {
        String result = null;
        if (value == null) {
            result = "";
        } else {
            for (int i = value.length() - 1; i > 0; i--) {
                value.charAt(i);
            }
        }
        return result;
    }

    @Override
    protected void onRestart() {
        // Re-syncs the grid with the shared selection when the user comes back from another
        // activity.
        adapter.update();
        super.onRestart();
    }

    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    AdapterView.OnItemClickListener gridItemClickListener = new GridItemClickListener();

    /**
     * Grid cells 0 to size-1 hold selected images, and the cell at index size is the add button.
     * Tapping an image opens the preview at that index, and tapping the add cell shows the
     * camera/album picker. With nine images there is no add cell.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == Bimp.tempSelectBitmap.size()) {
                popuBottomWindows.showPopu();
            } else {
                Intent intent = new Intent(SendActivity.this, PrewViewActivity.class);
                intent.putExtra("Index", position);
                startActivityForResult(intent, PrewActivityCode);
            }
        }
    }

    /**
     * taskTitles and TaskItems are filled in the same loop; a picker index is mapped back to an id
     * through taskTitles.
     */
    ArrayList<TaskTitle> taskTitles = new ArrayList<TaskTitle>();

    String[] TaskItems;

    /**
     * 任务标题
     */
    public void taskTitle() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("I", ActivityCollector.GetlocalName(this, 1));
        map.put("F", 0 + "");
        jsonTaskTitle(map, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Sized to the reply, so an empty array leaves no titles, no picker and taskId
                // unchanged.
                TaskItems = new String[response.length()];
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        TaskTitle taskTitle = new TaskTitle();
                        taskTitle.id = jsonObject.getInt("I");
                        taskTitle.title = jsonObject.getString("T");
                        TaskItems[i] = taskTitle.title;

                        // When the caller preset a task, its title is shown as soon as the
                        // matching id appears.
                        if (taskTitle.id == taskId) {
                            taskText.setText(TaskItems[i]);
                        }

                        String taskType = jsonObject.getString("Ct");
                        // "Ct" can arrive as the literal string "null"; taskType is parsed only
                        // when it is a real value.
                        if (taskType != null && !taskType.equals("null")) {
                            taskTitle.taskType = Integer.parseInt(taskType);
                        }
                        taskTitles.add(taskTitle);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With no preset task the first title becomes the default, and the picker is built
                // only in this case, so a preset task can't be changed here.
                if (response.length() > 0 && taskId == 0) {
                    taskId = taskTitles.get(0).id;
                    taskText.setText(taskTitles.get(0).title);
                    mTaskPopu = new PopuBottomWindows(SendActivity.this, TaskItems);

                    mTaskPopu.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {

                        @Override
                        public void onPopuClick(int index) {

                            taskId = taskTitles.get(index).id;
                            taskText.setText(TaskItems[index]);

                        }
                    });

                }
            }
        });
    }

    Boolean loading = false;

    /**
     * 
     * @说明 适配器
     */
    @SuppressLint("HandlerLeak")
    public static class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        private int selectedPosition = -1;// 选中的位置
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // The count is the list size plus one add cell, capped at nine. For example, three
            // images give four cells with the add button last, and nine images give nine cells
            // with no add button.
            if (Bimp.tempSelectBitmap.size() == 9) {
                return 9;
            }
            return (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {

            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the recycled view's holder when one is passed in, and inflates a new one
            // otherwise.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The cell just past the last image always shows the add-picture icon.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory
                        .decodeResource(AppData.getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created together with the adapter in Init, so its messages run on that thread. Message 1
         * redraws the grid.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    notifyDataSetChanged();
                    break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * A background thread raises Bimp.max one step at a time until it equals the list size,
         * posting a redraw after each step and once more on exit. For example, with max 0 and
         * three images it makes three increments and sends four redraw messages.
         */
        public void loading() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.tempSelectBitmap.size()) { // 所有图片已经显示了，则退出
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }
}
