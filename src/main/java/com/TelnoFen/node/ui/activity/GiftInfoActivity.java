/*
 * Shows one gift's details and lets the user start buying it with one of two balances. onCreate
 * reads the gift id and a JSON-encoded RetGrade from the launching Intent. loadData then sends the
 * id through sGiftInfo. Only when the response arrives is the gift parsed and the layout inflated
 * by initView, so the views and giftInfo stay null until then. The two buy buttons check the typed
 * quantity against stock and balance; if it passes, they hand the quantity, a payment Type and
 * both objects as JSON to BuyGiftActivity.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.GiftInfo;
import com.TelnoFen.node.bean.RetGrade;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONObject;

public class GiftInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Quantity the user wants to buy, read as text on each buy click.
	 */
	EditText numText;
	TextView addressText, dateText, memoText, mtText, jmemoText, titleText, remainNumText, typeText;
	TextView moneyText, rMoneyText, myMoneyText, myRMoneyText;
	ImageView imageView;
	GiftInfo giftInfo;
	RetGrade retGrade;
	int giftId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the launcher passed no "GiftId" extra.
		giftId = getIntent().getIntExtra("GiftId", 0);
		// RetGrade supplies the phone number and address shown on screen and is forwarded
		// re-serialized to BuyGiftActivity.
		retGrade =new Gson().fromJson(getIntent().getStringExtra(RetGrade.class.getName()), RetGrade.class);
		loadData();
	}
	void loadData(){
		Map<String, String> map = getSettingBaseHashMap();
		// The gift id goes under the key "G" as a decimal string.
		map.put("G", giftId+"");
		showProgressDialog();
		sGiftInfo(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only a success listener is passed here, so this callback is where the progress
				// dialog gets dismissed.
				cancleProgressDialog();
				giftInfo = JsonUtil.parseGiftInfoReponse(response);
				initView();
			}
		});
	}
	void initView(){
		// The layout is set here rather than in onCreate, so every findViewById and the HeadView
		// below depend on the response having arrived.
		setContentView(R.layout.activity_giftinfo);
		mHeadView = new HeadView(getWindow().getDecorView());
		// Uses the parsed giftInfo, which is why initView is only called from the response
		// callback.
		mHeadView.setTitle(giftInfo.title);
		mHeadView.setRightVisible(View.GONE);
		imageView = (ImageView) findViewById(R.id.giftinfo_img);
		titleText = (TextView) findViewById(R.id.giftinfo_title);
		typeText = (TextView) findViewById(R.id.giftinfo_type);
		mtText = (TextView) findViewById(R.id.giftinfo_mt);
		dateText = (TextView) findViewById(R.id.giftinfo_date);
		addressText = (TextView) findViewById(R.id.gitinfo_address);
		memoText = (TextView) findViewById(R.id.gitinfo_memo);
		jmemoText = (TextView) findViewById(R.id.giftinfo_jmemo);
		moneyText = (TextView) findViewById(R.id.giftinfo_money);
		rMoneyText = (TextView) findViewById(R.id.giftinfo_rmoney);
		myMoneyText = (TextView) findViewById(R.id.giftinfo_my_money);
		myRMoneyText = (TextView) findViewById(R.id.giftinfo_my_rmoney);
		
		numText = (EditText) findViewById(R.id.giftinfo_num);
		remainNumText = (TextView) findViewById(R.id.giftinfo_remainnum);
	
		
		ImageLoader.getInstance().displayImage(Constants.AppHost+giftInfo.img, imageView);

		titleText.setText("标题："+giftInfo.title);
		// Type 0 selects the refundable label; any other value shows the non-refundable one.
		if(giftInfo.type==0){
			typeText.setText("可退款");
		}else{
			typeText.setText("不可退款");
		}
		memoText.setText("详细介绍："+giftInfo.memo);
		mtText.setText("手机号："+retGrade.mt);
		dateText.setText("上架时间："+giftInfo.date);
		addressText.setText("收货地址："+retGrade.Ads);
		jmemoText.setText("简介："+giftInfo.jMemo);
		
		// Concatenating with "" forces the String overload of setText whatever the numeric type of
		// these fields.
		moneyText.setText(""+giftInfo.money);
		rMoneyText.setText(""+giftInfo.rMoney);
		myMoneyText.setText(""+giftInfo.uMoney);
		myRMoneyText.setText(""+giftInfo.uRealMoney);
		
		remainNumText.setText("余："+giftInfo.num);
		
		findViewById(R.id.giftinfo_buy_rmoney).setOnClickListener(this);
		findViewById(R.id.giftinfo_buy_money).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.giftinfo_buy_money:
			buyMoney();
			break;
		case R.id.giftinfo_buy_rmoney:
			buyRMoney();
			break;

		default:
			break;
		}
		
	}
	
	private void buyMoney(){
		String numString = numText.getText().toString();
		// Rejects empty input and zero (also with leading zeros); the value is then parsed as an int.
		if(!TextUtils.isEmpty(numString)&&!numString.matches("0+")){
			int num =Integer.parseInt(numString);
			// With stock 5 and input 7 the check stops here. Otherwise the cost is quantity times
			// unit price: 3 × 50 = 150 against a balance of 120 shows the insufficient-points
			// toast.
			if(num>giftInfo.num){
				ToastUtil.showToast("商品余量不够");
				return;
			}else if(num*giftInfo.money>giftInfo.uMoney){
				ToastUtil.showToast("您的积分不足");
			}else{
				Intent intent = new Intent(this, BuyGiftActivity.class);
				// Type 0 marks the money-priced path; buyRMoney sends 1 for the rMoney path.
				intent.putExtra("Type", 0);
				intent.putExtra("Num", num);
				intent.putExtra(GiftInfo.class.getName(), new Gson().toJson(giftInfo));
				intent.putExtra(RetGrade.class.getName(), new Gson().toJson(retGrade));
				startActivity(intent);
			}
		}else{
			ToastUtil.showToast("请选择商品数量");
		}
	}
	/**
	 * Same validation as buyMoney, but the cost is num × rMoney checked against uRealMoney, and
	 * the Intent carries Type 1.
	 */
	private void buyRMoney(){
		String numString = numText.getText().toString();
		if(!TextUtils.isEmpty(numString)&&!numString.matches("0+")){
			int num =Integer.parseInt(numString);
			if(num>giftInfo.num){
				ToastUtil.showToast("商品余量不够");
				return;
			}else if(num*giftInfo.rMoney>giftInfo.uRealMoney){
				ToastUtil.showToast("您的金币余额不足");
			}else{
				Intent intent = new Intent(this, BuyGiftActivity.class);
				intent.putExtra("Type", 1);
				intent.putExtra("Num", num);
				intent.putExtra(GiftInfo.class.getName(), new Gson().toJson(giftInfo));
				intent.putExtra(RetGrade.class.getName(), new Gson().toJson(retGrade));
				startActivity(intent);
			}
		}else{
			ToastUtil.showToast("请选择商品数量");
		}
	}
}
