/*
 * Shows another user's profile and lets the viewer manage the friend relation with them. onCreate
 * resolves the target id from the intent extra, the intent's data URI or a locally stored value,
 * then getUserInfo fires two requests whose listeners fill userInfo and retGrade and render them
 * through initUserInfo and initRetGrade. The friend buttons follow userInfo.friendFlag:
 * loadFriendLayout renders it, and processFriend changes it after a server reply and renders
 * again. The detail screen opens only after both replies have been stored, and it receives them as
 * Gson JSON.
 */
package com.TelnoFen.node.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.bean.UserInfoJ;
import com.TelnoFen.node.event.UpdateFriendEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.ViewUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoJActivity extends BaseActivity implements View.OnClickListener {
    ImageView avatarImageView, mtImageView, emailImageView, manCodeImageView;
    ImageView carImageView, companyImageView, houseImageView;
    TextView nameTextView, locationTextView, signTextView;
    TextView companyText, outInfoText, addressText, systemTextView, ugradeTextView;
    LinearLayout certLayout, ononymousLayout, friLayout;
    Button addFriBtn, delFriBtn, attenBtn, unAttenBtn;

    RetGrade retGrade;
    UserInfoJ userInfo;
    String uid;
    /**
     * Parses the EDate and BDate strings; text that does not start in this pattern throws
     * ParseException, which initUserInfo catches.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfoj);
        initHeadView();
        initView();
        // The id is taken in order: the "id" extra, then the numeric last path segment of the data
        // URI, then the value GetlocalName returns for index 1 if the id is still empty or "0".
        uid = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(uid)) {
            //noinspection ConstantConditions
            Uri uri = getIntent().getData();
            if (uri != null) {
                uid = String.valueOf(ContentUris.parseId(uri));
            }
        }
        if (TextUtils.isEmpty(uid) || uid.equals("0")) {
            //noinspection ConstantConditions
            uid = ActivityCollector.GetlocalName(this, 1);
        }
        getUserInfo(uid);
    }

    void initHeadView() {
        mHeadView = new HeadView(getWindow().getDecorView());
        // The right header icon is set to the VIP drawable but starts hidden; initUserInfo calls
        // setVipVisible when the dates qualify.
        mHeadView.setRightVisible(View.GONE);
        mHeadView.setRigtRes(R.drawable.vip);
        mHeadView.setTitle("用户详情");
    }

    private void initView() {
        avatarImageView = (ImageView) findViewById(R.id.userinfo_avatar);
        nameTextView = (TextView) findViewById(R.id.userinfo_name);
        locationTextView = (TextView) findViewById(R.id.userinfo_location);
        signTextView = (TextView) findViewById(R.id.userinfo_sign);
        certLayout = (LinearLayout) findViewById(R.id.userinfo_cert_layout);

        mtImageView = (ImageView) findViewById(R.id.cert_mobile);
        emailImageView = (ImageView) findViewById(R.id.cert_email);
        manCodeImageView = (ImageView) findViewById(R.id.cert_idcard);
        carImageView = (ImageView) findViewById(R.id.cert_car);
        companyImageView = (ImageView) findViewById(R.id.cert_company);
        houseImageView = (ImageView) findViewById(R.id.cert_house);
        // set logos toast
        ViewUtil.showCertToast(mtImageView, emailImageView, manCodeImageView, carImageView, companyImageView, houseImageView);
        //other info
        ononymousLayout = (LinearLayout) findViewById(R.id.userinfo_ononymous);
        companyText = (TextView) findViewById(R.id.userinfo_company);
        outInfoText = (TextView) findViewById(R.id.userinfo_outinfo);
        addressText = (TextView) findViewById(R.id.userinfo_address);
        systemTextView = (TextView) findViewById(R.id.userinfo_system);
        ugradeTextView = (TextView) findViewById(R.id.userinfo_ugrade);
        //add friend
        friLayout = (LinearLayout) findViewById(R.id.userinfo_frilayout);
        addFriBtn = (Button) findViewById(R.id.userinfo_fri_add);
        delFriBtn = (Button) findViewById(R.id.userinfo_fri_delete);
        attenBtn = (Button) findViewById(R.id.userinfo_fri_attention);
        unAttenBtn = (Button) findViewById(R.id.userinfo_fri_unattention);
        addFriBtn.setOnClickListener(this);
        delFriBtn.setOnClickListener(this);
        unAttenBtn.setOnClickListener(this);
        attenBtn.setOnClickListener(this);
        findViewById(R.id.userinfo_detail).setOnClickListener(this);
    }

    private void initUserInfo() {
        ImageLoader.getInstance().displayImage(Constants.AppHost + userInfo.headImag, avatarImageView);
        nameTextView.setText(userInfo.realName);
        // If any one of province, city or area is empty, the not-set text is shown, so a location
        // appears only when all three are present, joined with dots.
        if (TextUtils.isEmpty(userInfo.area) || TextUtils.isEmpty(userInfo.province) || TextUtils.isEmpty(userInfo.city)) {
            locationTextView.setText("用户未设置所在地");
        } else {
            locationTextView.setText(userInfo.province + "." + userInfo.city + "." + userInfo.area);
        }
        if (!TextUtils.isEmpty(userInfo.signature)) {
            signTextView.setText(userInfo.signature);
        } else {
            signTextView.setText("此用户未填写个性签名，想来他（她）的个性应该有“懒”存在……");
        }
        // An ononymous value of 1 shows company and address, with a placeholder for each empty
        // one; any other value shows only the outInfo text.
        if (userInfo.ononymous == 1) {
            ononymousLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userInfo.company)) {
                companyText.setText("公司：未填写");
            } else {
                companyText.setText("公司：" + userInfo.company);
            }
            if (TextUtils.isEmpty(userInfo.address)) {
                addressText.setText("地址：未填写");
            } else {
                addressText.setText("地址：" + userInfo.address);
            }
        } else {
            outInfoText.setVisibility(View.VISIBLE);
        }
        if (userInfo.system == 1) {
            systemTextView.setVisibility(View.VISIBLE);
        }
        // A uGrade below 1, including the 0 that optInt gives for a missing key, reveals the grade
        // notice.
        if (userInfo.uGrade < 1) {
            ugradeTextView.setVisibility(View.VISIBLE);
        }
        //get friend flag
        friLayout.setVisibility(View.VISIBLE);
        loadFriendLayout(userInfo.friendFlag);
        // The VIP icon is shown only when EDate is strictly later than BDate; if either string
        // fails to parse, the trace is printed and the icon stays hidden.
        try {
            Date eDate = dateFormat.parse(userInfo.eDate);
            Date bDate = dateFormat.parse(userInfo.bDate);
            if (eDate.getTime() > bDate.getTime()) {
                mHeadView.setVipVisible();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the friend row when uid equals the GetlocalName value or the flag is "99". Otherwise
     * an empty flag shows only Add, and any non-empty flag shows Delete plus Attention for "0" or
     * Unattention for "1"; for example "1" leaves Delete and Unattention visible and hides Add and
     * Attention.
     */
    private void loadFriendLayout(String friendFlag) {
        if (uid.equals(ActivityCollector.GetlocalName(this, 1))) {
            friLayout.setVisibility(View.GONE);
        } else if ("99".equals(friendFlag)) {
            friLayout.setVisibility(View.GONE);
        } else {
            friLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(friendFlag)) {
                addFriBtn.setVisibility(View.VISIBLE);
                delFriBtn.setVisibility(View.GONE);
            } else {
                addFriBtn.setVisibility(View.GONE);
                delFriBtn.setVisibility(View.VISIBLE);
            }
            if (friendFlag.equals("0")) {
                attenBtn.setVisibility(View.VISIBLE);
            } else {
                attenBtn.setVisibility(View.GONE);
            }
            if (friendFlag.equals("1")) {
                unAttenBtn.setVisibility(View.VISIBLE);
            } else {
                unAttenBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each certificate icon is shown only when its flag equals 1; the email icon is not changed
     * here.
     */
    private void initRetGrade() {
        certLayout.setVisibility(View.VISIBLE);
        mtImageView.setVisibility(retGrade.mtFlag == 1 ? View.VISIBLE : View.GONE);
        manCodeImageView.setVisibility(retGrade.manCodeFlag == 1 ? View.VISIBLE : View.GONE);
        carImageView.setVisibility(retGrade.carCodeFalg == 1 ? View.VISIBLE : View.GONE);
        houseImageView.setVisibility(retGrade.houseFlag == 1 ? View.VISIBLE : View.GONE);
        companyImageView.setVisibility(retGrade.companyFlag == 1 ? View.VISIBLE : View.GONE);
    }

    public void getUserInfo(String id) {
        showProgressDialog();
        HashMap<String, String> userInfoMap = new HashMap<>();
        HashMap<String, String> certMap = new HashMap<>();
        userInfoMap.put("I", id);
        userInfoMap.put("U", ActivityCollector.GetlocalName(AppData.getContext(), 1));
        certMap.put("U", id);
        jsonUserInfoJ(userInfoMap, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AppLog.e(response);
                cancleProgressDialog();
                JSONObject jsonObject = response.optJSONObject(0);
                // A reply holding RetStr carries no profile: only RetStr "1" shows a message, and
                // userInfo stays null, so the detail button does nothing.
                if (jsonObject.has("RetStr")) {
                    if (jsonObject.optString("RetStr").equals("1")) {
                        ToastUtil.showToast("未认证或被系统关闭");
                    }
                } else {
                    userInfo = parseJsonObject(jsonObject);
                    // On "99", uid is replaced by the GetlocalName value, so that id is the one
                    // later sent to the detail screen and loadFriendLayout hides the friend row.
                    if (userInfo.friendFlag.equals("99")) {
                        uid = ActivityCollector.GetlocalName(UserInfoJActivity.this, 1);
                    }
                    initUserInfo();
                }

            }
        });
        sRetGrade(certMap, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                retGrade = JsonUtil.parseRetGrade(response);
                initRetGrade();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancleProgressDialog();
                AppLog.e("" + error.getMessage());
                ToastUtil.showToast("请求失败");
            }
        });
    }

    /**
     * optString yields "" and optInt 0 for absent keys, so every string field set here is
     * non-null, which the equals calls on friendFlag rely on.
     */
    public UserInfoJ parseJsonObject(JSONObject jsonObject) {
        UserInfoJ userInfo = new UserInfoJ();
        userInfo.recId = jsonObject.optString("RecID");
        userInfo.address = jsonObject.optString("Address");
        userInfo.area = jsonObject.optString("Area");
        userInfo.city = jsonObject.optString("City");
        userInfo.company = jsonObject.optString("Company");
        userInfo.eDate = jsonObject.optString("EDate");
        userInfo.bDate = jsonObject.optString("BDate");
        userInfo.headImag = jsonObject.optString("HeadImg");
        userInfo.id = jsonObject.optInt("Id");
        userInfo.friendFlag = jsonObject.optString("FriendFlag");
        userInfo.ononymous = jsonObject.optInt("Ononymous");
        userInfo.province = jsonObject.optString("Province");
        userInfo.realName = jsonObject.optString("RealName");
        userInfo.sex = jsonObject.optInt("Sex");
        userInfo.signature = jsonObject.optString("Signature");
        userInfo.system = jsonObject.optInt("System");
        userInfo.uGrade = jsonObject.optInt("UGrade");
        return userInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfo_detail:
                // Proceeds only once both replies are stored; the beans travel as Gson JSON under
                // their class names, with uid under "id".
                if (userInfo != null && retGrade != null) {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("id", uid);
                    Gson gson = new Gson();
                    intent.putExtra(RetGrade.class.getName(), gson.toJson(retGrade));
                    intent.putExtra(UserInfoJ.class.getName(), gson.toJson(userInfo));
                    startActivity(intent);
                }
                break;
            case R.id.userinfo_fri_add:
                // Adding goes through a separate screen rather than processFriend, passing the
                // numeric id as text under pUi and the name under pUn.
                Intent intent = new Intent(this, AddFriendActivity.class);
                intent.putExtra("pUi", "" + userInfo.id);
                intent.putExtra("pUn", userInfo.realName);
                startActivity(intent);
                break;
            case R.id.userinfo_fri_delete:
                processFriend(0);
                break;
            case R.id.userinfo_fri_attention:
                processFriend(1);
                break;
            case R.id.userinfo_fri_unattention:
                processFriend(2);
                break;
            default:
                break;
        }
    }

    /**
     * Sends action A (0 delete, 1 attention, 2 unattention, as chosen in onClick) for recId. On
     * RetStr 1 it posts UpdateFriendEvent and sets friendFlag to match: "" after delete, "1" after
     * attention, "0" after unattention. Any other reply keeps the flag. Both paths re-render the
     * buttons, so a successful attention replaces the Attention button with Unattention.
     */
    private void processFriend(final int action) {
        HashMap<String, String> map = new HashMap<>();
        showProgressDialog();
        map.put("I", userInfo.recId);
        map.put("U", ActivityCollector.GetlocalName(this, 1));
        map.put("A", "" + action);
        processFriend(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancleProgressDialog();
                if (response.optInt("RetStr") == 1) {
                    EventBus.getDefault().post(new UpdateFriendEvent());
                    switch (action) {
                        case 0:
                            ToastUtil.showToast("删除成功");
                            userInfo.friendFlag = "";
                            break;
                        case 1:
                            ToastUtil.showToast("关注成功");
                            userInfo.friendFlag = "1";
                            break;
                        case 2:
                            ToastUtil.showToast("取消关注成功");
                            userInfo.friendFlag = "0";
                            break;
                        default:
                            break;
                    }
                } else {
                    ToastUtil.showToast("操作失败");
                }
                loadFriendLayout(userInfo.friendFlag);
            }
        });
    }
}
