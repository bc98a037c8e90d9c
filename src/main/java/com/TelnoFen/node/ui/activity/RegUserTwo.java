/*
 * Second registration step: collects password, real name, sex and birth date, adds the device ID
 * and a one-time location, and posts them with the name from step one. A Baidu LocationClient
 * starts in onCreate, is stopped and restarted with onPause and onResume, and is stopped and
 * dropped once the first location arrives. The birth date comes from a DatePickerDialog that
 * writes a "生日：" prefixed label, which is stripped before sending. On a "RetStr" of "0" it calls
 * ActivityCollector.SendEmial, returns RESULT_OK so RegUser closes, and opens LoginOne.
 */
package com.TelnoFen.node.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.CheckInfo;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegUserTwo extends BaseActivity {
	//定位
	LocationClient loClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_user_two);
		// Captured by the register handler and sent as "UN".
		String postUserName = getIntent().getStringExtra("PostUserName");
		loClient = new LocationClient(RegUserTwo.this);
		LocationClientOption option = new LocationClientOption(); //配置定位SDK参数
		option.setCoorType("bd09ll");  //返回的定位结果是百度经纬度
		loClient.setLocOption(option); //设置定位参数
		loClient.registerLocationListener(locListener);
		loClient.start();  //调用此方法开始定位

		TextView t1 =(TextView) findViewById(R.id.LoginTwoSexInfo1);  //注释

		String regInfo = "";
		regInfo=CheckInfo.ToSBC("注：")+ "\n" + "\n";
		regInfo= regInfo+ CheckInfo.ToSBC("1、姓名、性别必须同您的身份证相符；否则您无法正常使用相关功能。") + "\n" + "\n";
		regInfo= regInfo+ CheckInfo.ToSBC("2、姓名、姓别注册后不可修改，请仔细检查您的输入。");
		t1.setText(regInfo); //填充多行文档，注意换行时双换行 ；

		Button B1=(Button)this.findViewById(R.id.LoginTwoButton1);     //找到注册按钮
		final Activity two=this;
		B1.setOnClickListener(new View.OnClickListener() {  //注册点击时
			@Override
			public void onClick(View view) {
				EditText T1=(EditText)findViewById(R.id.LoginTwoPwd); //找到EditText Id
				EditText T2=(EditText)findViewById(R.id.LoginTwoRName); //找到EditText Id
				TextView T3=(TextView)findViewById(R.id.LoginTwoBrith); //找到TextView Id
				RadioButton R1 =(RadioButton)findViewById(R.id.radio0);
				RadioButton R2 =(RadioButton)findViewById(R.id.radio1);
				String Ti1=T1.getText().toString().trim();  //去两端空格
				String Ti2=T2.getText().toString().trim(); //去掉空格
				String Ti3=T3.getText().toString().trim(); //去掉空格
				// Rejects anything under six characters after trimming, so a five-character
				// password fails and a six-character one passes.
				if(Ti1.equals("")||Ti1.length()<6){ //密码为空，或小于6位
					ActivityCollector.SetObjectFocus(T1, "密码格式不正确。密码长度必须大于6！") ;
					return;
				}
				if(Ti2.equals("")||Ti2.length()<2){ //未填写姓名
					ActivityCollector.SetObjectFocus(T2,"姓名最少2个字。") ;
					return;
				}
				String sex ="";
				// Sex is sent as "0" for radio0 and "1" for radio1; with neither checked the
				// handler shows a toast and returns.
				if (R1.isChecked()) {
					sex = "0";
				} else if (R2.isChecked()) {
					sex = "1";
				}else {
					ToastUtil.showToast("请选择性别");
					return;
				}
				if(sex.equals("")){  //性别没选择
					Toast.makeText(getApplicationContext(), "请选择您的性别。", Toast.LENGTH_LONG).show();
					return;
				}
				// The label keeps its placeholder text until a date is picked; it is then
				// highlighted so the user sees what is missing.
				if(Ti3.equals("【点此选择出生日期】")){ 
					T3.setBackgroundColor(Color.parseColor("#0471CC"));  //设置背景为蓝色
					T3.setTextColor(Color.parseColor("#FFFFFF")); //设置字体为白色
					Toast.makeText(getApplicationContext(), "请选择出生日期（同身份证）", Toast.LENGTH_LONG).show();
					return;
				}
				// Drops the three-character prefix that updateDate writes, e.g. "生日：1990年5月7日"
				// becomes "1990年5月7日".
				Ti3=Ti3.substring(3); //去掉“生日：”三个字符
				// 获取imei
				TelephonyManager tm = (TelephonyManager) two.getSystemService(Context.TELEPHONY_SERVICE); 
				String imei = tm.getDeviceId();

				Map<String,String> map = new HashMap<String,String>();
				map.put("UN", postUserName);
				map.put("PWD", Ti1);
				map.put("RUN", Ti2);
				map.put("SEX", sex);
				map.put("IM", imei);
				map.put("BRD", Ti3);
				// If no location has arrived yet, X and Y are sent as empty strings.
				map.put("X", latitude);
				map.put("Y",longitude);

				showProgressDialog();
				postNewUser(map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						cancleProgressDialog();
						try{
							String codeType = jsonObject.getString("RetStr");
							if(codeType.equals("0")){ //上传服务器成功
								// On success the order is: call SendEmial, set the result for
								// RegUser, finish, then open the login screen.
								ActivityCollector.SendEmial(AppData.getContext(), postUserName, 0);
								two.setResult(RESULT_OK);  //返回值给上一层
								two.finish();
								two.startActivity(new Intent(two,LoginOne.class));
							}else if(codeType.equals("1")){
								Toast.makeText(two, "您刚才选择的用户名已经被其他用户抢了……请返回重新注册。", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(two, "未知错误，请检查您的网络或联系客服处理。", Toast.LENGTH_LONG).show();
							}
						}catch (Exception e){
							Toast.makeText(getApplicationContext(), "未知错误，请检查您的网络。", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});


		TextView TBrith =(TextView) findViewById(R.id.LoginTwoBrith);
		TBrith.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// The dialog opens on the last picked date, or on 1 January 1985 the first time.
				DatePickerDialog dpd = new DatePickerDialog(RegUserTwo.this,Datelistener,year,month,day);
				dpd.show();
			}
		});
	}

	//下面的程序是实现日期选择。
	private int year = 1985;
	/**
	 * Month is zero-based as DatePicker reports it, so 0 is January and updateDate adds one for
	 * display.
	 */
	private int month = 0;
	private int day = 1;
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {  
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();  //updateDate()在后面
		}
		/*** 更新日期显示 */
		private void updateDate() {
			TextView showdate = (TextView)RegUserTwo.this.findViewById(R.id.LoginTwoBrith);
			showdate.setText("生日："+year+"年"+(month+1)+"月"+day+"日");
		}
	};

	// 位置信息
	String latitude = "";// 纬度
	String longitude = "";// 经度
	/**
	 * Keeps only the first non-null fix: it stops the client and sets it to null, so onResume will
	 * not start locating again.
	 */
	BDLocationListener locListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation != null) {
				latitude = bdLocation.getLatitude() + "";
				longitude = bdLocation.getLongitude() + "";
				AppLog.e("lat："+latitude+",long:"+longitude);
				loClient.stop();
				loClient = null;
			}
		}
	};
	
	@Override
	protected void onPause() {
		// loClient is null once a fix has been received, so these checks skip a client that has
		// already finished.
		if (loClient != null) {
			loClient.stop();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (loClient != null) {
			loClient.start();
		}
		super.onResume();
	}
	

	/**
	 * 关闭Activity时从ActivityCollector移除
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

}
