/*
 * Builds an SMS invitation and hands it to the device's messaging app. The text is prefilled in
 * onCreate: a company-join message when a CompanyBean was passed as JSON, a general app
 * recommendation otherwise. Every change to the name field rebuilds that text with the name in
 * front. inviteFriend checks name, phone and content before starting the SMS Intent.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.CompanyBean;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.google.gson.Gson;

/**
 * 邀请好友，通过短信发送邀请
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener {
	EditText nameText, phoneText;
	EditText contentText;
	/**
	 * Null when the launcher passed no CompanyBean extra; each place that builds the message
	 * checks this.
	 */
	CompanyBean company;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriend);
		String companyString=getIntent().getStringExtra(CompanyBean.class.getName());
		if(companyString!=null){
			company =  new Gson().fromJson(companyString , CompanyBean.class);
		}
		nameText = (EditText) findViewById(R.id.invite_name);
		phoneText = (EditText) findViewById(R.id.invite_phone);
		contentText = (EditText) findViewById(R.id.invite_content);
		if(company!=null){
			// Combines the company name, the user's position and the value returned by
			// ActivityCollector.GetlocalName(this, 3).
			contentText.setText("我是"+company.company+"的"+company.position+"："+ActivityCollector.GetlocalName(this, 3)+"，现在公司使用节点APP进行公司内部任务管理，请你下载并注册后告诉我帐号，我邀请你加入公司。有什么不清楚的打我手机号问我。");
		}else{
			contentText.setText("我感觉“节点”App还不错，挺实用的，用的人也满多的，推荐给你试试。各大应用商店都和官网（www.download-site.example）都能下载。有不清楚的可以电话问我。");
		}
		nameText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				if(company!=null){
					contentText.setText(content+",我是"+company.company+"的"+company.position+"："+ActivityCollector.GetlocalName(InviteFriendActivity.this, 3)+"，现在公司使用节点APP进行公司内部任务管理，请你下载并注册后告诉我帐号，我邀请你加入公司。有什么不清楚的打我手机号问我。");
				}else{
					contentText.setText(content+",我感觉“节点”App还不错，挺实用的，用的人也满多的，推荐给你试试。各大应用商店都和官网（www.download-site.example）都能下载。有不清楚的可以电话问我。");
				}
			}
		});
		findViewById(R.id.invite_btn).setOnClickListener(this);

		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("邀请");
		mHeadView.setRightVisible(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invite_btn:
			inviteFriend();
			break;
		}
	}

	private void inviteFriend() {
		String phone = phoneText.getText().toString();
		String content = contentText.getText().toString();
		// Checks run in the order name, phone, content, and only the first empty field gets a
		// toast. The phone number is not checked beyond being non-empty.
		if (TextUtils.isEmpty(nameText.getText())) {
			ToastUtil.showToast("请输入名字");
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请输入电话号码");
		} else if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast("请输入邀请内容");
		} else {
			// ACTION_VIEW with the vnd.android-dir/mms-sms type opens an SMS composer, and
			// "address" and "sms_body" prefill the recipient and text.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("address", phone);
			intent.putExtra("sms_body", content);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}
	}
}
