/*
 * Edits the profile fields and links to the avatar and password screens. onCreate finds the seven
 * EditTexts from editIds and calls loadData. loadData fetches the profile with sRetUserInfo,
 * parses it with JsonUtil.parseRetUser and fills the fields in that order. saveData copies each
 * field into the settings base map under the Keys entry with the same index and sends the map
 * through sModiUserInfo. Keys, editIds, editTexts and the values array in loadData are matched by
 * index, so adding a field means extending all four in the same order.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetUser;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * 个人设置: opens the avatar and password screens, and edits the signature, contacts and address
 * that SRetUserInfo answers, saving them through SModiUserInfo under the same keys.
 */
public class UserInfoSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys of SRetUserInfo and SModiUserInfo, parallel with editIds: signature, WeChat, QQ,
     * province, city, area, address.
     */
    static final String[] Keys = {"S", "W", "Q", "P", "C", "D", "A"};
    /**
     * Order must match Keys and the values array in loadData.
     */
    int[] editIds = {R.id.userinfosetting_description, R.id.userinfosetting_wechat, R.id.userinfosetting_qq,
            R.id.userinfosetting_province, R.id.userinfosetting_city, R.id.userinfosetting_area,
            R.id.userinfosetting_address};
    /**
     * Sized from editIds when the activity object is built; filled in onCreate after
     * setContentView, because findViewById needs the layout.
     */
    EditText[] editTexts = new EditText[editIds.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfosetting);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("个人设置");
        mHeadView.setRightVisible(View.GONE);
        for (int i = 0; i < editIds.length; i++) {
            editTexts[i] = (EditText) findViewById(editIds[i]);
        }
        findViewById(R.id.userinfosetting_avatar).setOnClickListener(this);
        findViewById(R.id.userinfosetting_pwd).setOnClickListener(this);
        findViewById(R.id.userinfosetting_save).setOnClickListener(this);
        // The fields stay empty until the response arrives.
        loadData();
    }

    void loadData() {
        showProgressDialog();
        sRetUserInfo(getSettingBaseHashMap(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(response);
                cancleProgressDialog();
                RetUser retUser = JsonUtil.parseRetUser(response);
                // Same order as Keys: description goes under S, wechat under W, and so on to
                // address under A.
                String[] values = {retUser.description, retUser.wechat, retUser.qq, retUser.province,
                        retUser.city, retUser.area, retUser.address};
                for (int i = 0; i < values.length; i++) {
                    // A null field from the parsed response shows as an empty box.
                    editTexts[i].setText(values[i]);
                }
            }
        });
    }

    void saveData() {
        Map<String, String> map = getSettingBaseHashMap();
        for (int i = 0; i < Keys.length; i++) {
            // Every field is sent, unchanged and empty ones included.
            map.put(Keys[i], editTexts[i].getText().toString());
        }
        showProgressDialog();
        sModiUserInfo(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(response);
                cancleProgressDialog();
                if (response.optInt("RetStr") == 1) {
                    ToastUtil.showToast("成功");
                    // Success closes the screen; failure keeps the edits for another try.
                    finish();
                } else {
                    ToastUtil.showToast("失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userinfosetting_avatar:
                // These screens open without waiting for a result, so the fields here are not
                // reloaded when they return.
                startActivity(new Intent(this, ModifyAvatarActivity.class));
                break;
            case R.id.userinfosetting_pwd:
                startActivity(new Intent(this, ModifyPwdActivity.class));
                break;
            case R.id.userinfosetting_save:
                saveData();
                break;
        }
    }
}
