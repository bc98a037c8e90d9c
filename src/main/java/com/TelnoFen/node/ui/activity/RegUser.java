/*
 * First registration step: takes an email as the user name, checks its format locally, then asks
 * the server whether it is free. A "RetStr" of "0" opens RegUserTwo for a result with the name
 * passed as "PostUserName"; "1" means taken, and anything else is reported as an unknown error.
 * When RegUserTwo returns RESULT_OK this screen finishes too, so the user leaves the flow at once.
 */
package com.TelnoFen.node.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TelnoFen.node.R;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.CheckInfo;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//注册第一步
public class RegUser extends BaseActivity {
	/**
	 * Request code that onActivityResult matches to recognise the return from RegUserTwo.
	 */
	int RegUserCode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_user);  //此界面表单

		TextView t1 =(TextView) findViewById(R.id.RegInfo1);  //注释


		String regInfo = "";
		regInfo=CheckInfo.ToSBC("注：")+ "\n" + "\n";
		regInfo= regInfo+ CheckInfo.ToSBC("1、用户名注册后不可修改；") + "\n" + "\n";
		regInfo= regInfo+ CheckInfo.ToSBC("2、请使用常用邮箱做用户名；") + "\n" + "\n";
		regInfo= regInfo+ CheckInfo.ToSBC("3、注册成功后，节点会向您邮箱发送一封激活邮件。")+ "\n" + "\n";

		t1.setText(regInfo); //填充多行文档，注意换行时双换行 ；
		//点击文字打开注册条款网页
		TextView T2 = (TextView) findViewById(R.id.RegTextLink);
		T2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The terms URL is the NetAddress string resource with "RegText.Html" appended,
				// opened by whichever app handles ACTION_VIEW.
				Uri web = Uri.parse(getString(R.string.NetAddress)+"RegText.Html");
				Intent i = new Intent(Intent.ACTION_VIEW, web);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		Button B1=(Button)this.findViewById(R.id.LoginOneButton);     //找到下一步按钮
		final Activity user=this;

		B1.setOnClickListener(new View.OnClickListener() {  //下一步点击时
			@Override
			public void onClick(View v) {
				EditText T1=(EditText)findViewById(R.id.LoginOneUsername); //找到EditText Id
				final String Ti1=T1.getText().toString().trim();//得到输入框中的字符串 ,并去除空格
				// Empty and badly formed input both focus the field with a message and return
				// before any request is made.
				if(Ti1.equals("")){  //空
					ActivityCollector.SetObjectFocus(T1, "请输入邮箱或用户名。") ;
					return;
				}
				if (!CheckInfo.isEmail(Ti1)) {//检查邮箱格式是否正确
					ActivityCollector.SetObjectFocus(T1, "邮箱格式不正确，请重新输入。") ;
					return;
				}

				Map<String,String> map = new HashMap<String,String>();
				map.put("UN", Ti1);
				// The response handler dismisses the dialog before parsing, so it closes even when
				// parsing fails.
				showProgressDialog();
				checkUserName(map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						cancleProgressDialog();
						try{
							String codeType = jsonObject.getString("RetStr");
							if(codeType.equals("0")){  //未存在，可以注册
								Intent intent=new Intent(user,RegUserTwo.class);  //如果此用户名还没注册，发起Intent
								intent.putExtra("PostUserName", Ti1);  //把用户名传给下一步
								// Started for a result so that the success code from RegUserTwo
								// reaches onActivityResult.
								user.startActivityForResult(intent,RegUserCode);
							}else if(codeType.equals("1")){
								Toast.makeText(user, "用户名已存在", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(user, "未知错误，请联系客服处理。", Toast.LENGTH_LONG).show();
							}
						}catch (Exception e){
							// A missing "RetStr" key makes getString throw, which ends here.
							Toast.makeText(getApplicationContext(), "未知错误，请检查您的网络。", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	/**
	 * 关闭Activity时从ActivityCollector移除
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RegUserTwo sets RESULT_OK after a successful registration, so this first step closes
		// too.
		if(requestCode == RegUserCode && resultCode==RESULT_OK){  //如果返回值是成功，就把整个窗口关闭，也就是退出
			this.finish();  
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
