/*
 * Lets the user replace their avatar. Creation fetches profile data through sRetVIPInfo and shows
 * the avatar, stored name and sex. Tapping the avatar row opens a bottom popup that chooses
 * between the camera and the album. Both routes leave a file path in imagePath, rotate that file's
 * bitmap when BitmapUtil reports a nonzero degree, and hand it to ClipPictureActivity. When
 * clipping returns OK, the file is uploaded. The server's "result" string is then sent through
 * sModiUserHead, and on success it is broadcast as a ModifyAvatarEvent.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetVip;
import com.TelnoFen.node.event.ModifyAvatarEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.BitmapUtil;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.FileUtils;
import com.TelnoFen.node.util.ImageItem;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像界面
 */
public class ModifyAvatarActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only inside loadData's response callback, and initData reads it, so initData must not
     * run before that response arrives.
     */
    RetVip retVip;
    /**
     * Shared by the whole pick flow: it is set before the camera starts or from the album query,
     * then handed to the clip screen, uploaded, and finally decoded for display.
     */
    String imagePath;
    PopuBottomWindows popuBottomWindows;
    ImageView avatarImageView;
    TextView nameTextView, sexTextView;
    /**
     * Request codes that let onActivityResult tell the camera, album and clip results apart.
     */
    public static final int CameraActivityCode = 1,AlbumActivityCode = 2,ClipPictureActivityCode=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyavatar);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("修改头像");
        mHeadView.setRightVisible(View.GONE);
        // initView must come first because the response callback started by loadData writes into
        // the views it looks up.
        initView();
        loadData();
    }

    void initView() {
        avatarImageView=(ImageView)findViewById(R.id.avatar_img);
        nameTextView=(TextView)findViewById(R.id.avatar_name);
        sexTextView=(TextView)findViewById(R.id.avatar_sex);
        findViewById(R.id.avatar_layout).setOnClickListener(this);
        popuBottomWindows = new PopuBottomWindows(this, getResources().getStringArray(R.array.picture_pick));
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int index) {
                // The popup entries come from the picture_pick array, where index 0 starts the
                // camera and any other index opens the album.
                if (index == 0) {
                    // 拍照
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    String out_file_path = FileUtils.SDPATH;
                    File dir = new File(out_file_path);
                    // The directory is created first so the camera app can write its output file
                    // into it.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // 使用系统当前时间作为照片的名字
                    String fileName = String.valueOf(System.currentTimeMillis());
                    // The path is SDPATH plus "avatar_" plus the current millisecond count, with
                    // no extension.
                    imagePath = out_file_path + "avatar_" + fileName;
                    // 获取Uri
                    Uri imgUri = Uri.fromFile(new File(imagePath));

                    // With EXTRA_OUTPUT the image goes to imagePath, so the camera branch of
                    // onActivityResult works from that field and never reads the returned Intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, CameraActivityCode);
                } else {
                    // 从相册选择
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, AlbumActivityCode);
                }
            }
        });
    }

    void loadData(){
        Map<String, String> map = getSettingBaseHashMap();
        showProgressDialog();
        sRetVIPInfo(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(response);
                cancleProgressDialog();
                // The opt* getters return "" or 0 for missing keys instead of throwing, so a reply
                // without Sex reads as 0.
                retVip = new RetVip();
                retVip.bDate = response.optString("BDate");
                retVip.eDate = response.optString("EDate");
                retVip.headImg = response.optString("HeadImg");
                retVip.sex = response.optInt("Sex");
                retVip.name=response.optString("Name");
                initData();
            }
        });
    }

    void initData(){
        ImageLoader.getInstance().displayImage(Constants.AppHost + retVip.headImg, avatarImageView);
        // The name shown comes from GetlocalName with index 3, not from retVip.name.
        nameTextView.setText(ActivityCollector.GetlocalName(this, 3));
        // A sex of 0 shows 男, and any other value shows 女.
        sexTextView.setText(retVip.sex == 0 ? "男" : "女");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For an album pick, the content URI is resolved to a file path by reading the DATA column
        // of the first row.
        if (resultCode == RESULT_OK && requestCode == AlbumActivityCode && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);
            cursor.close();
            // A nonzero degree decodes the file and passes the bitmap and the same path to
            // RotateBitmap before clipping, while a zero degree skips decoding entirely.
            int degree = BitmapUtil.getRotateDegree(imagePath);
            if(degree != 0){
                Bitmap bitmap=UploadPicture.convertToBitmap(imagePath);
                BitmapUtil.RotateBitmap(bitmap,degree,imagePath);
            }
            startClipActivity();
        }else if (resultCode == RESULT_OK && requestCode == CameraActivityCode) {
            int degree = BitmapUtil.getRotateDegree(imagePath);
            if(degree != 0){
                Bitmap bitmap=UploadPicture.convertToBitmap(imagePath);
                BitmapUtil.RotateBitmap(bitmap,degree,imagePath);
            }
            startClipActivity();
        }else if(resultCode == RESULT_OK && requestCode == ClipPictureActivityCode && !TextUtils.isEmpty(imagePath)){
            uploadAvatar();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog that an unfinished request left open.
        cancleProgressDialog();
    }

    void uploadAvatar(){
        showProgressDialog();
        ImageItem imageItem=new ImageItem();
        // The upload reads imagePath, the same path that was handed to the clip screen.
        imageItem.setImagePath(imagePath);
        UploadPicture.uploadByThread(AppData.getContext(), imageItem, Constants.AvatarUploadUrl, new UploadPicture.OnUploadCallBack() {
            @Override
            public void uploadCallBack(String returnStr) {
                // A parsed reply returns inside the try, so the dialog stays up until
                // sModiUserHead's response closes it. A null or unparsable reply falls through,
                // reports the failure and closes it here.
                if(returnStr!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(returnStr);
                        // getString throws JSONException when "result" is absent, which lands in
                        // the catch and ends in the failure toast.
                        String result=jsonObject.getString("result");
                        sModiUserHead(result);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ToastUtil.showToast("失败");
                cancleProgressDialog();
            }
        });
    }

    void sModiUserHead(final String result){
        Map<String,String> map=getSettingBaseHashMap();
        // The string returned by the upload is sent under key "H".
        map.put("H",result);
        sModiUserHead(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                int retStr=response.optInt("RetStr");
                if(retStr==1){
                    // Only RetStr 1 counts as success, and subscribers then receive the server's
                    // result string.
                    EventBus.getDefault().post(new ModifyAvatarEvent(result));
                    if(imagePath != null){
                        // The new avatar is shown by decoding the local file rather than loading
                        // the uploaded image again.
                        avatarImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    }
                    ToastUtil.showToast("成功");
                }else {
                    ToastUtil.showToast("失败");
                }
            }
        });
    }

    void startClipActivity(){
        Intent intent=new Intent(this,ClipPictureActivity.class);
        // The clip screen receives the path under the "ImagePath" extra.
        intent.putExtra("ImagePath",imagePath);
        startActivityForResult(intent, ClipPictureActivityCode);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.avatar_layout){
            //修改头像
            popuBottomWindows.showPopu();
        }
    }

}
