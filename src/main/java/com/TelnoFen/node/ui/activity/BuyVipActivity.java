/*
 * Sells VIP months paid in gems. onCreate decodes a RetVip and a RetUserMoney from Intent extras,
 * and initView shows the current membership span and gem balance next to twelve month radio
 * buttons. On a buy click, isBuy turns the checked button into monthNum and checks the balance at
 * 6 gems per month. buyVip then sends MN and reacts to the RetStr code; on 99 it posts a
 * BuyVipEvent, returns RESULT_OK and finishes.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.RetUserMoney;
import com.TelnoFen.node.bean.RetVip;
import com.TelnoFen.node.event.BuyVipEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

public class BuyVipActivity extends BaseActivity implements View.OnClickListener{

	RetVip retVip;
	RetUserMoney retUserMoney;
	TextView userText,bDateText,eDateText,realMoneyText;
	RadioGroup radioGroup;
	/**
	 * The array is sized to match the twelve entries of radioButtonIds, index for index.
	 */
	RadioButton[] radioButtons =new RadioButton[12];
	int monthNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gson gson =new Gson();
		retVip=gson.fromJson(getIntent().getStringExtra(RetVip.class.getName()), RetVip.class);
		retUserMoney=gson.fromJson(getIntent().getStringExtra(RetUserMoney.class.getName()), RetUserMoney.class);
		initView();
	}
	void initView(){
		setContentView(R.layout.activity_buyvip);
		userText=(TextView) findViewById(R.id.buyvip_buyuser);
		bDateText=(TextView) findViewById(R.id.buyvip_bdate);
		eDateText=(TextView) findViewById(R.id.buyvip_edate);
		realMoneyText=(TextView) findViewById(R.id.buyvip_rmoney);
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("购买会员");
		mHeadView.setRightVisible(View.GONE);
		// radioButtonIds is an instance field initializer, so it is already filled before onCreate
		// calls initView.
		for(int i=0;i<radioButtonIds.length;i++){
			radioButtons[i]=(RadioButton) findViewById(radioButtonIds[i]);
		}
		userText.setText("购买用户："+ActivityCollector.GetlocalName(this, 3));
		bDateText.setText("会员开始时间："+retVip.bDate);
		eDateText.setText("会员结束时间："+retVip.eDate);
		realMoneyText.setText("当前账户宝石数："+retUserMoney.realMoney);
		radioGroup=(RadioGroup) findViewById(R.id.radiogroup);
		findViewById(R.id.buyvip_buy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buyvip_buy:
			if(isBuy())
				buyVip();
			break;
		}		
	}
	boolean isBuy(){
		// monthNum is reset on every click so an earlier choice cannot carry over when nothing is
		// checked.
		monthNum=0;
		// getCheckedRadioButtonId returns -1 with no selection; that matches no id, so monthNum
		// stays 0.
		int id=radioGroup.getCheckedRadioButtonId();
		for(int i=0;i<radioButtonIds.length;i++){
			if(radioButtonIds[i]==id){
				// A button's position gives the month count: the third id in radioButtonIds means
				// 3 months.
				monthNum=i+1;
				break;
			}
		}
		if(monthNum==0){
			ToastUtil.showToast("请选择月份");
			return false;
		}
		// The local check prices a month at 6 gems. For example, 4 months cost 24, so a balance of
		// 20 is rejected.
		if(monthNum*6>retUserMoney.realMoney){
			ToastUtil.showToast("当前可支付余额不足");
			return false;
		}
		return true;
	}
	
	void buyVip(){
		Map<String, String>map=getSettingBaseHashMap();
		map.put("MN", ""+monthNum);
		showProgressDialog();
		sInputUserVIP(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				AppLog.e(jsonObject);
				cancleProgressDialog();
				int errcode= jsonObject.optInt("RetStr");
				// Codes not listed here, 0 included, show no message; the progress dialog has
				// already been closed.
				switch(errcode){
				case 1:
					ToastUtil.showToast("用户不存在或者被关闭");
					break;
				case 3:
					ToastUtil.showToast("用户宝石余额不足");
					break;
				case 4:
					ToastUtil.showToast("错误参数");
					break;
				case 98:
					ToastUtil.showToast("交易失败");
					break;
				case 99:
					// A BuyVipEvent lets SpecialUserActivity read the new VIP span.
					EventBus.getDefault().post(new BuyVipEvent());
					ToastUtil.showToast("交易成功");
					// RESULT_OK tells a caller that used startActivityForResult that the purchase
					// went through.
					BuyVipActivity.this.setResult(RESULT_OK);
					BuyVipActivity.this.finish();
					break;
					
				}
			}
		});
	}
	/**
	 * The order of these ids defines the months: index i stands for i + 1 months.
	 */
	final int[] radioButtonIds =new int[]{
			R.id.radio_moth1,R.id.radio_moth2,
			R.id.radio_moth3,R.id.radio_moth4,
			R.id.radio_moth5,R.id.radio_moth6,
			R.id.radio_moth7,R.id.radio_moth8	,
			R.id.radio_moth9,R.id.radio_moth10,
			R.id.radio_moth11,R.id.radio_moth12	
	};
}
