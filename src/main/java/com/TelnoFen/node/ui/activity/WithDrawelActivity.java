/*
 * Lets the local user request a withdrawal of realMoney up to the balance passed in by the
 * starting activity. onCreate decodes the RetUserMoney bean, shows both balances and wires the
 * apply button to applyWithDrawel. applyWithDrawel validates the input locally and then sends
 * sGiveMoney, and a success reply closes the screen with RESULT_OK.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetUserMoney;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class WithDrawelActivity extends BaseActivity {
    TextView userText, moneyText, rmoneyText;
    EditText moneyEditText, mmEditText;
    RetUserMoney retUserMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        Gson gson = new Gson();
        // The bean arrives as Gson JSON in the extra keyed by its class name; the balances below
        // read its fields.
        retUserMoney = gson.fromJson(getIntent().getStringExtra(RetUserMoney.class.getName()), RetUserMoney.class);
        userText = (TextView) findViewById(R.id.withdrawal_username);
        moneyText = (TextView) findViewById(R.id.withdrawal_money);
        rmoneyText = (TextView) findViewById(R.id.withdrawal_rmoney);
        moneyEditText = (EditText) findViewById(R.id.withdrawal_moneyedit);
        mmEditText = (EditText) findViewById(R.id.withdrawal_mm);

        userText.setText("充值用户：" + ActivityCollector.GetlocalName(this, 3));
        moneyText.setText("当前账户积分：" + retUserMoney.money);
        rmoneyText.setText("当前账户宝石：" + retUserMoney.realMoney);

        findViewById(R.id.withdrawal_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWithDrawel();
            }
        });
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("提现");
        mHeadView.setRightVisible(View.GONE);
    }

    void applyWithDrawel() {
        // Checks run in order: amount present, info present, then amount against realMoney. An
        // amount equal to the balance passes, so a balance of 80 accepts 80 and rejects 81;
        // further limits come back from the server as RetStr codes.
        String moneyNumString = moneyEditText.getText().toString();
        if (TextUtils.isEmpty(moneyNumString)) {
            ToastUtil.showToast("请输入提现金额");
            return;
        }
        String mm = mmEditText.getText().toString();
        if (TextUtils.isEmpty(mm)) {
            ToastUtil.showToast("请输入提现信息");
            return;
        }
        int moneyNum = Integer.parseInt(moneyNumString);
        if (moneyNum > retUserMoney.realMoney) {
            ToastUtil.showToast("提现金额大于余额");
            return;
        }
        // The request extends the base parameter map with the amount as G and the info text as M.
        Map<String, String> map = getSettingBaseHashMap();
        map.put("G", "" + moneyNum);
        map.put("M", mm);
        showProgressDialog();
        sGiveMoney(map, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(response);
                cancleProgressDialog();
                int retStr = response.optInt("RetStr");
                // RetStr 1 returns RESULT_OK and closes the screen; 3 and 6 get their own messages
                // and keep the screen open; any other value, including 0 when the key is missing,
                // shows a generic failure.
                switch (retStr) {
                    case 1:
                        ToastUtil.showToast("提现成功");
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 3:
                        ToastUtil.showToast("提现金额必须大于50");
                        break;
                    case 6:
                        ToastUtil.showToast("用户资料长度小于10");
                        break;
                    default:
                        ToastUtil.showToast("失败");
                }
            }
        });
    }
}
