/*
 * Submits a phone number for certification. onCreate parses a RetGrade from the Gson extra keyed
 * by its class name and shows one of three states from mtFlag and mt. Confirm runs certPhone,
 * which checks the input, adds it to the settings base map and sends it through sModiMT. The
 * screen finishes with RESULT_OK only when RetStr is 1.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机认证: shows the current phone state from the RetGrade extra and sends a new number through
 * SModiMT. RESULT_OK tells UserCertActivity to reload.
 */
public class PhoneCertActivity extends BaseActivity {

    RetGrade retGrade;
    TextView certNumText;
    EditText inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecert);
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("手机认证");
        mHeadView.setRightVisible(View.GONE);
        // The extra holds the Gson JSON of a RetGrade.
        retGrade = new Gson().fromJson(getIntent().getStringExtra(RetGrade.class.getName()), RetGrade.class);
        certNumText = (TextView) findViewById(R.id.phonecert_certnum);
        inputText = (EditText) findViewById(R.id.phonecert_input);
        // Same three states as the other certifications: certified, under review, not certified.
        if (retGrade.mtFlag == 1) {
            // mtFlag 1 takes precedence; a non-empty mt with any other flag counts as under
            // review, and an empty or null mt as not certified.
            certNumText.setText("当前认证手机号：" + retGrade.mt);
        } else if (!TextUtils.isEmpty(retGrade.mt)) {
            certNumText.setText("审核中");
        } else {
            certNumText.setText("未认证");
        }
        findViewById(R.id.phonecert_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                certPhone();
            }
        });
    }

    void certPhone() {
        String phone = inputText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请输入手机号码");
            return;
        }
        // matches tests the whole string: exactly 11 digits pass, while 10 digits, spaces or a
        // leading + fail.
        if (!phone.matches("\\d{11}")) {
            ToastUtil.showToast("请输入11位手机号码");
            return;
        }
        // Each request starts from the base map shared by the settings calls and adds only its own
        // field.
        Map<String, String> map = getSettingBaseHashMap();
        // The number goes as C, like the certification number of ManCodeCertActivity.
        map.put("C", phone);
        showProgressDialog();
        sModiMT(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(response);
                cancleProgressDialog();
                // optInt gives 0 when RetStr is missing or not numeric, which counts as failure.
                if (response.optInt("RetStr") == 1) {
                    ToastUtil.showToast("成功");
                    // Only success sets a result; on failure the screen stays open for another
                    // try.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast("失败");
                }
            }
        });
    }
}
