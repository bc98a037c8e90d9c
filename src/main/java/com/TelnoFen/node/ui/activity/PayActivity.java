/*
 * Recharges gems through the payment provider. onCreate parses a RetUserMoney from the Gson string
 * extra keyed by that class's name and shows the user and both balances. pay reads the count,
 * shows the progress dialog and calls PayClient.pay. Its callback closes the dialog and, when the
 * payment went through, posts PaySuccessEvent and finishes with RESULT_OK.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetUserMoney;
import com.TelnoFen.node.event.PaySuccessEvent;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.google.gson.Gson;
import com.payment.PayClient;

import de.greenrobot.event.EventBus;

/**
 * 宝石充值: charges the entered number of gems (1 gem = 1 yuan) through the payment provider.
 */
public class PayActivity extends BaseActivity {
    TextView userText, moneyText, rmoneyText;
    EditText numEditText;
    RetUserMoney retUserMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The caller must pass this JSON extra; its money and realMoney fields fill the two
        // balance lines.
        retUserMoney = new Gson().fromJson(getIntent().getStringExtra(RetUserMoney.class.getName()), RetUserMoney.class);
        userText = (TextView) findViewById(R.id.pay_username);
        moneyText = (TextView) findViewById(R.id.pay_money);
        rmoneyText = (TextView) findViewById(R.id.pay_rmoney);
        numEditText = (EditText) findViewById(R.id.pay_numedit);

        userText.setText("充值用户：" + ActivityCollector.GetlocalName(this, 3));
        moneyText.setText("当前账户积分：" + retUserMoney.money);
        rmoneyText.setText("当前账户宝石：" + retUserMoney.realMoney);

        findViewById(R.id.pay_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        mHeadView = new HeadView(getWindow().getDecorView());
        mHeadView.setTitle("充值");
        mHeadView.setRightVisible(View.GONE);
    }

    void pay() {
        String numString = numEditText.getText().toString();
        // Empty input counts as 0, which the check below rejects like a typed 0.
        int num = TextUtils.isEmpty(numString) ? 0 : Integer.parseInt(numString);
        if (num == 0) {
            ToastUtil.showToast("请输入充值数量");
            return;
        }
        showProgressDialog();
        // num goes as the amount, and the item text is built from it, e.g. num 5 gives 宝石5个.
        PayClient.pay(this, num, "宝石" + num + "个", new PayClient.Callback() {
            @Override
            public void onPayResult(boolean paid) {
                // The dialog closes on both outcomes.
                cancleProgressDialog();
                if (paid) {
                    // The provider has already told the server, which credits the gems, so the
                    // balance that TaskSendActivity and TopUpActivity reload is the new one.
                    EventBus.getDefault().post(new PaySuccessEvent());
                    // setResult comes before finish so that the caller receives it.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Unpaid: the screen stays for another try.
                    ToastUtil.showToast("支付未完成");
                }
            }
        });
    }
}
