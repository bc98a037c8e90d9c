/*
 * Collects a certification number and a photo for one of four kinds of certification (identity
 * card, car plate, property, company), chosen by the "Flag" extra from 1 to 4, and submits them in
 * two steps. onCreate reads the flag and a JSON-encoded RetGrade, picks the upload URL and sets up
 * a bottom popup that starts the camera or the image picker. onActivityResult stores the chosen
 * picture in imagePath and previews it. The confirm button runs certManCode, which checks the
 * input and image and uploads the picture through UploadPicture. The "result" string the server
 * returns is passed to confirm, which builds the request map and sends it through one of four
 * sModi calls selected by the same flag.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.TelnoFen.node.util.BitmapUtil;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.FileUtils;
import com.TelnoFen.node.util.ImageItem;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证身份证/车牌/房产/公司页面
 * in:
 * flag int 认证类型
 * retGrade RetGrade 个人综合评分的返回对象
 */
public class ManCodeCertActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    public static final int CameraActivityCode=1;
    public static final int AlbumActivityCode=2;

    /**
     * Indexed by flag-1, in the same order as TitleTexts, UploadUrls and the flag switches:
     * identity, car, property, company.
     */
    public static final int[] NotifyTexts={
            R.string.mancode_notify,
            R.string.car_notify,
            R.string.house_notify,
            R.string.company_notify,
    };
    public static final String[] TitleTexts={
            "身份证认证",
            "车牌认证",
            "房产认证",
            "公司认证",
    };

    TextView notifyText;
    TextView certNumText;
    EditText inputText;
    ImageView uploadImg;
    Button confrimBtn;

    PopuBottomWindows popuBottomWindows;

    /**
     * Path of the picture to upload; certManCode refuses to submit while it is null or empty.
     */
    String imagePath;
    /**
     * The file the camera is asked to write; it becomes imagePath only once a picture is taken.
     */
    String cameraPath;

    /**
     * Certification kind, expected to be 1 to 4; every array in this class is indexed by flag-1.
     */
    int flag;

    /**
     * Set in initView only for flags 2 to 4, when that item is already verified or under review;
     * confirm sends it as "A" ("1" or "0"). For flag 1 it stays false and is not sent.
     */
    boolean isCert=false;

    RetGrade retGrade;

    /**
     * Upload endpoint per kind, indexed by flag-1; for example, flag 3 selects
     * Constants.HouseUploadUrl.
     */
    String[] UploadUrls={
            Constants.McUploadUrl,
            Constants.CarUploadUrl,
            Constants.HouseUploadUrl,
            Constants.CompanyUploadUrl
    };

    /**
     * Remains "" when flag is 5 or more, since onCreate only assigns it for smaller flags.
     */
    String uploadUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mancodecert);
        // The flag defaults to 0 when the extra is absent.
        flag=getIntent().getIntExtra("Flag",0);
        // initView reads the current certification state from this object, so it must be parsed
        // before initView runs.
        retGrade=new Gson().fromJson(getIntent().getStringExtra(RetGrade.class.getName()),RetGrade.class);
        if(flag<5)
        uploadUrl=UploadUrls[flag-1];
        initView();

        // The popup's item 0 opens the camera, and any other item opens the gallery.
        popuBottomWindows=new PopuBottomWindows(this,getResources().getStringArray(R.array.picture_pick));
        popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
            @Override
            public void onPopuClick(int position) {
                if(position==0){
                    //开启摄像头
                    Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The target directory is created first so that the camera app has a folder to
                    // write the file into.
                    String out_file_path = FileUtils.SDPATH;
                    File dir = new File(out_file_path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // A timestamp name gives each capture its own file. cameraPath is set before
                    // launching, because the camera result reads the image from this path, not
                    // from the returned Intent.
                    String fileName= String.valueOf(System.currentTimeMillis());
                    cameraPath = out_file_path + "temp_" + fileName;
                    // A file URI is passed as EXTRA_OUTPUT, so the full-size picture is written to
                    // cameraPath.
                    Uri imgUri=Uri.fromFile(new File(cameraPath));
                    //intent加载图片路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,imgUri);
                    //有返回值的Activity
                    startActivityForResult(intent,CameraActivityCode);
                }else{
                    //本地相册图片上传
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Picks from the external images collection; the result returns a content URI
                    // that onActivityResult resolves to a file path.
                    startActivityForResult(i, AlbumActivityCode);
                }
            }
        });
    }

    /**
     * Binds the views, sets the notice and title for this flag, and shows the certification status
     * of the current kind from retGrade.
     */
    void initView(){
        notifyText=(TextView)findViewById(R.id.mancode_notify);
        certNumText=(TextView)findViewById(R.id.mancode_certnum);
        inputText=(EditText)findViewById(R.id.mancode_input);
        uploadImg=(ImageView)findViewById(R.id.mancode_image);
        confrimBtn=(Button)findViewById(R.id.mancode_confirm);

        uploadImg.setOnClickListener(this);
        confrimBtn.setOnClickListener(this);

        notifyText.setText(NotifyTexts[flag-1]);

        mHeadView=new HeadView(getWindow().getDecorView());
        mHeadView.setTitle(TitleTexts[flag - 1]);
        mHeadView.setRightVisible(View.GONE);

        // Each case follows the same rule: a flag value of 1 shows the verified value, a non-empty
        // value that is not flagged shows "under review", and an empty value shows "not
        // certified".
        switch (flag){
           case 1:
                // Unlike the other cases, this one leaves isCert alone, because confirm does not
                // send "A" for identity certification.
                if(retGrade.manCodeFlag==1) {
                    certNumText.setText("当前认证身份证号：" + retGrade.manCode);
                }else{
                    if(!TextUtils.isEmpty(retGrade.manCode)){
                        certNumText.setText("审核中");
                    }else {
                        certNumText.setText("未认证");
                    }
                }
                break;
            case 2:
                if(retGrade.carCodeFalg==1){
                    isCert=true;
                    certNumText.setText("当前认证车牌号："+retGrade.carCode);
                }else{
                    if(!TextUtils.isEmpty(retGrade.carCode)){
                        isCert=true;
                        certNumText.setText("审核中");
                    }else {
                        certNumText.setText("未认证");
                    }
                }
                break;
            case 3:
                if(retGrade.houseFlag==1){
                    isCert=true;
                    certNumText.setText("当前认证房产地址："+retGrade.house);
                }else{
                    if(!TextUtils.isEmpty(retGrade.house)){
                        isCert=true;
                        certNumText.setText("审核中");
                    }else {
                        certNumText.setText("未认证");
                    }
                }
                break;
            case 4:
                if(retGrade.companyFlag==1){
                    isCert=true;
                    certNumText.setText("当前认证公司名称："+retGrade.company);
                }else{
                    if(!TextUtils.isEmpty(retGrade.company)){
                        isCert=true;
                        certNumText.setText("审核中");
                    }else {
                        certNumText.setText("未认证");
                    }
                }
                break;
        }

    }

    /**
     * The progress dialog is shown before certManCode runs, and certManCode cancels it on each
     * early return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mancode_image:
                popuBottomWindows.showPopu();
                break;

            case R.id.mancode_confirm:
                showProgressDialog();
                certManCode();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if an upload or request is still pending when the screen goes
        // away.
        cancleProgressDialog();
    }

    /**
     * Kept as a field so that confirm, which runs later from the upload callback, sends the same
     * text that was checked here.
     */
    String certNum;

    /**
     * Validates the input first, with number before image, then uploads the image. Only a reply
     * that parses as JSON with a "result" key continues to confirm.
     */
    void certManCode(){

        certNum = inputText.getText().toString();
        if(TextUtils.isEmpty(certNum)){
            ToastUtil.showToast("请输入认证号码");
            cancleProgressDialog();
            return;
        }

        if(TextUtils.isEmpty(imagePath)){
            ToastUtil.showToast("请上传图片");
            cancleProgressDialog();
            return;
        }

        ImageItem imageItem=new ImageItem();
        imageItem.setImagePath(imagePath);
        // A null reply, non-JSON text, or a missing "result" key (getString throws) falls through
        // to report the failure and cancel the dialog without submitting.
        UploadPicture.uploadByThread(AppData.getContext(), imageItem, uploadUrl, new UploadPicture.OnUploadCallBack() {
            @Override
            public void uploadCallBack(String s) {
                AppLog.e("url:"+uploadUrl+",s:"+s);
                if(s!=null){
                    try {
                        JSONObject jObj=new JSONObject(s);
                        String result=jObj.getString("result");
                        // The return skips the failure toast below; confirm's response listener
                        // closes the dialog instead.
                        confirm(result);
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

    /**
     * The server's upload result is sent as "P".
     */
    void confirm(String uploadResult){
        // The request combines the base settings with C (the entered number) and P (the upload
        // result).
        Map<String,String> map=getSettingBaseHashMap();
        map.put("C",certNum);
        map.put("P",uploadResult);
        //身份证不必传A，其他所有认证都需要传A
        if(flag!=1){
            if(isCert){
                map.put("A","1");
            }else{
                map.put("A","0");
            }
        }
        Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                // optString returns "" when RetStr is missing, and that value falls to the default
                // branch.
                String retStr=response.optString("RetStr");
                // "1" sets RESULT_OK and finishes, so the caller can refresh. "2" and "4" only
                // show a toast. Any other string is shown as the login name of the user who
                // already holds this certification.
                switch (retStr){
                    case "1":
                        ToastUtil.showToast("成功");
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case "2":
                        ToastUtil.showToast("失败");
                        break;
                    case "4":
                        ToastUtil.showToast("非法参数");
                        break;
                    default:
                        ToastUtil.showToast("此身份证已经认证过，登录名为"+
                                retStr+"的用户申请认证，您可以退出本帐号后使用找回密码功能，亦可直接向service@support.example发邮件（含证明文件）申诉。");
                        break;
                }
            }
        };
        // Flags outside 1 to 4 match no case, so no request is sent.
        switch (flag){
            case 1:
                sModiManCode(map,listener);break;
            case 2:
                sModiCarCode(map,listener);break;
            case 3:
                sModiHouse(map,listener);break;
            case 4:
                sModiCompany(map, listener);break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For a gallery pick, the returned content URI is queried for its DATA column to get a
        // file path that BitmapUtil and the upload can read.
        if (requestCode == AlbumActivityCode && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Only the first row is read; the pick returns a single image.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            imagePath = cursor.getString(columnIndex);

            // A non-zero degree sends the preview bitmap through BitmapUtil.RotateBitmap, which
            // also receives the path.
            int degree = BitmapUtil.getRotateDegree(imagePath);

            Bitmap bitmap= UploadPicture.convertToBitmap(imagePath);
            if(degree!=0){
                bitmap=BitmapUtil.RotateBitmap(bitmap,degree,imagePath);
            }

            uploadImg.setImageBitmap(bitmap);
            // The cursor is closed only after the path has been copied out of it.
            cursor.close();

        }else if(resultCode == RESULT_OK && requestCode == CameraActivityCode){
            // cameraPath becomes the upload path only on RESULT_OK; if the capture is cancelled,
            // any earlier imagePath is kept.
            imagePath = cameraPath;

            int degree = BitmapUtil.getRotateDegree(imagePath);

            Bitmap bitmap= UploadPicture.convertToBitmap(imagePath);
            if(degree!=0){
                bitmap=BitmapUtil.RotateBitmap(bitmap,degree,imagePath);
            }

            uploadImg.setImageBitmap(bitmap);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
