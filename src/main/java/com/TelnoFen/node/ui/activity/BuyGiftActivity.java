/*
 * Shows an order confirmation for one gift and sends the purchase. onCreate decodes a GiftInfo and
 * a RetGrade from Gson JSON strings in the launching Intent and reads the integer "Type" and "Num"
 * extras; initView then fills the summary and the error-message table. Pressing the buy button
 * runs confirmBuy, which checks the recipient and address, sends the order through
 * sInputMoneyRecord, and turns the returned "RetStr" code into a toast. Code 99 closes the screen.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.GiftInfo;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class BuyGiftActivity extends BaseActivity implements View.OnClickListener{

	RetGrade retGrade;
	GiftInfo giftInfo;
	/**
	 * type picks the currency: 0 is points (积分) and 1 is gems (宝石); any other value leaves the
	 * price and balance lines unset. num is the quantity. Both default to 0 when the extra is
	 * absent.
	 */
	int type,num;
	TextView typeText,titleTextView,numTextView,moneyText,balanceText,uMoneyText;
	EditText nameEditText,mtEditText,maEditText,mmEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		Gson gson =new Gson();
		// The JSON extras are keyed by each bean's fully qualified class name, so the launching
		// side must use the same keys.
		giftInfo=gson.fromJson(getIntent().getStringExtra(GiftInfo.class.getName()), GiftInfo.class);
		retGrade=gson.fromJson(getIntent().getStringExtra(RetGrade.class.getName()), RetGrade.class);
		type=getIntent().getIntExtra("Type", 0);
		num=getIntent().getIntExtra("Num", 0);
		initView();
	}
	void initView(){
		titleTextView=(TextView) findViewById(R.id.buy_title);
		numTextView=(TextView) findViewById(R.id.buy_num);
		moneyText=(TextView) findViewById(R.id.buy_money);
		uMoneyText=(TextView) findViewById(R.id.buy_umony);
		balanceText=(TextView) findViewById(R.id.buy_balance);
		typeText=(TextView) findViewById(R.id.buy_type);
		nameEditText=(EditText) findViewById(R.id.buy_name);
		mtEditText=(EditText) findViewById(R.id.buy_mt);
		maEditText=(EditText) findViewById(R.id.buy_address);
		mmEditText=(EditText) findViewById(R.id.buy_mm);
		titleTextView.setText("商品："+giftInfo.title);
		numTextView.setText("购买数量："+num);
		nameEditText.setText(ActivityCollector.GetlocalName(this, 3));
		mtEditText.setText(retGrade.mt);
		maEditText.setText(retGrade.Ads);
		if(type==0){
			moneyText.setText("单价："+giftInfo.money+"积分");
			uMoneyText.setText("购买前余额："+giftInfo.uMoney+"积分");
			// The after-purchase balance is only displayed: for example uMoney 500, money 120 and
			// num 3 show 500 - 360 = 140. confirmBuy does not compare it against anything.
			balanceText.setText("购买后余额："+(giftInfo.uMoney-giftInfo.money*num)+"积分");
		}else if(type==1){
			moneyText.setText("单价："+giftInfo.rMoney+"宝石");
			uMoneyText.setText("购买前余额："+giftInfo.uRealMoney+"宝石");
			balanceText.setText("购买后余额："+(giftInfo.uRealMoney-giftInfo.rMoney*num)+"宝石");
		}
		// giftInfo.type 0 is shown as returnable, and the same value is sent as MS in confirmBuy.
		if(giftInfo.type==0){
			typeText.setText("能否退货：能");
		}else{
			typeText.setText("能否退货：否");
		}
		
		findViewById(R.id.buy_buy).setOnClickListener(this);
    	// The keys are the RetStr codes confirmBuy looks up. 99 (success) is handled there and is
    	// deliberately absent from this table. Keys are appended in ascending order, which suits
    	// SparseArray.append.
    	errcodes.append(0, "商品不存在");
    	errcodes.append(1, "用户不存在或被关闭");
    	errcodes.append(2, "用户积分余额不足");
    	errcodes.append(3, "用户宝石余额不足");
    	errcodes.append(4, "错误参数");
    	errcodes.append(5, "商品余量不足");
    	errcodes.append(98, "系统出错，交易失败");
		
    	mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("购买物品");
		mHeadView.setRightVisible(View.GONE);
	}
	
	void confirmBuy(){
		String name=nameEditText.getText().toString(),mt=mtEditText.getText().toString()
				,house=maEditText.getText().toString(),mm=mmEditText.getText().toString();
		if(TextUtils.isEmpty(name)){
			ToastUtil.showToast("请输入收件人");
			return;
		}
		if(TextUtils.isEmpty(house)){
			ToastUtil.showToast("请输入地址");
			return;
		}
		// The request carries A (currency type), G (gift id), MA (address), optional MT, MM
		// (note), MS (returnability) and MN (quantity).
		Map<String, String>map=getSettingBaseHashMap();
		map.put("A", ""+type);
		map.put("G", ""+giftInfo.id);
		map.put("MA", house);
		if(!TextUtils.isEmpty(mt))
			map.put("MT", mt);
		// The item title and recipient are appended to the note. For example, a note "door" with
		// title "Cup" and name "X" becomes "door;商品:Cup;收件人:X".
		mm+=";商品:"+giftInfo.title+";收件人:"+name;
		map.put("MM", mm);
		map.put("MS", ""+giftInfo.type);
		map.put("MN", ""+num);
		showProgressDialog();
		sInputMoneyRecord(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				AppLog.w(jsonObject);
				cancleProgressDialog();
				// optInt yields 0 when RetStr is missing or not numeric, so such a reply shows the
				// code-0 message "商品不存在".
				int errcode= jsonObject.optInt("RetStr");
				if(errcode==99){
					ToastUtil.showToast("购买成功");
					BuyGiftActivity.this.finish();
				}else if(errcodes.get(errcode)!=null){
					ToastUtil.showToast(errcodes.get(errcode));
				}else{
					ToastUtil.showToast("交易失败");
				}
			}			
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buy_buy:
			confirmBuy();
			break;
		}
	}
	
	/**
	 * The field initializer runs before onCreate, so the table exists when initView fills it.
	 */
	SparseArray<String> errcodes =new SparseArray<String>();//错误代码
}
