/*
 * Shows a profile's details, taken from the host UserInfoActivity's userInfo field. onCreateView
 * binds every view first and then fills them through initData, but only if the activity already
 * has userInfo; otherwise the activity must call initData itself later. The activity can also call
 * updateComment and updateLike to rebuild just the comment or like section with the same ViewUtil
 * calls initData ends with. The phone and help lines are routed to this fragment's onClick, while
 * comment rows use the separate onClickListener, which hands the tapped comment back to the
 * activity's input area.
 */
package com.TelnoFen.node.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.UserInfo;
import com.TelnoFen.node.ui.activity.UserInfoActivity;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.ViewUtil;

public class UserDataFragment extends BaseFragment implements View.OnClickListener {

	LinearLayout ononymousLayout;
	TextView companyText, addressText, carText, mtText, positionText,
			qqText, outInfoText, weixinText, freeTimeText, helpText, inWantText,
			industryText, inmemoText, payTaskText, likeText, systemTextView, ugradeTextView;
	LinearLayout commentLayout;
	UserInfoActivity userInfoActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the container is not used here.
		View view = inflater.inflate(R.layout.fragment_userdata, null);
		// initView has to run before initData, because initData writes into the fields that
		// initView assigns.
		initView(view);
		// The host must be a UserInfoActivity, since later code reads its userInfo and uid and
		// calls its comment methods.
		userInfoActivity = (UserInfoActivity) getActivity();
		// With no userInfo yet, every text keeps its layout default until the activity calls
		// initData.
		if (userInfoActivity.userInfo != null) {
			initData(userInfoActivity.userInfo);
		}
		return view;
	}

	private void initView(View view) {
		ononymousLayout = (LinearLayout) view
				.findViewById(R.id.userinfo_ononymous);
		companyText = (TextView) view.findViewById(R.id.userinfo_company);
		addressText = (TextView) view.findViewById(R.id.userinfo_address);
		carText = (TextView) view.findViewById(R.id.userinfo_carcode);
		mtText = (TextView) view.findViewById(R.id.userinfo_mt);
		positionText = (TextView) view.findViewById(R.id.userinfo_position);
		qqText = (TextView) view.findViewById(R.id.userinfo_qq);
		outInfoText = (TextView) view.findViewById(R.id.userinfo_outinfo);
		weixinText = (TextView) view.findViewById(R.id.userinfo_weichat);
		freeTimeText = (TextView) view.findViewById(R.id.userinfo_freetime);
		helpText = (TextView) view.findViewById(R.id.userinfo_help);
		inWantText = (TextView) view.findViewById(R.id.userinfo_inwant);
		industryText = (TextView) view.findViewById(R.id.userinfo_industry);
		inmemoText = (TextView) view.findViewById(R.id.userinfo_inmemo);
		payTaskText = (TextView) view.findViewById(R.id.userinfo_paytask);
		likeText = (TextView) view.findViewById(R.id.userinfo_like);
		commentLayout = (LinearLayout) view
				.findViewById(R.id.userinfo_comment_layout);
		systemTextView = (TextView) view.findViewById(R.id.userinfo_system);
		ugradeTextView = (TextView)view.findViewById(R.id.userinfo_ugrade);
	}

	public void initData(UserInfo userInfo) {
		// Only ononymous == 1 fills and shows the contact block, where each empty field gets a
		// fixed placeholder. Any other value leaves those texts unset and shows outInfoText
		// instead.
		if (userInfo.ononymous == 1) {
			ononymousLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(userInfo.company)) {
				companyText.setText("公司：" + userInfo.company);
			} else {
				companyText.setText("公司：未填写");
			}
			if (!TextUtils.isEmpty(userInfo.address)) {
				addressText.setText("地址：" + userInfo.address);
			} else {
				addressText.setText("地址：未填写");
			}
			if (!TextUtils.isEmpty(userInfo.carCode)) {
				carText.setText("车牌号：" + userInfo.carCode);
			} else {
				carText.setText("车牌号：未填写");
			}
			// Only a non-empty number gets the phone icon and the click listener, so the dial case
			// in onClick can only be reached when mt has a value.
			if (!TextUtils.isEmpty(userInfo.mt)) {
				mtText.setText("手机号：" + userInfo.mt);
				mtText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.mobile, 0); //设置右边的drawable  
				mtText.setOnClickListener(this);
			} else {
				mtText.setText("手机号：未填写");
			}
			if (!TextUtils.isEmpty(userInfo.position)) {
				positionText.setText("职位：" + userInfo.position);
			} else {
				positionText.setText("职位：未填写");
			}
			if (!TextUtils.isEmpty(userInfo.qq)) {
				qqText.setText("QQ：" + userInfo.qq);
			} else {
				qqText.setText("QQ：未填写");
			}
			if (!TextUtils.isEmpty(userInfo.weichat)) {
				weixinText.setText("微信：" + userInfo.weichat);
			} else {
				weixinText.setText("微信：未填写");
			}
		} else {
			outInfoText.setVisibility(View.VISIBLE);

		}
		if (!TextUtils.isEmpty(userInfo.freeTime)) {
			freeTimeText.setText("空闲时间：" + userInfo.freeTime);
		} else {
			freeTimeText.setText("空闲时间：未填写");
		}
		// help == 0 gives one label and any other value gives the member label.
		helpText.setText("帮助："
				+ (userInfo.help == 0 ? "非帮帮团成员" : "帮帮团成员"));
		helpText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.question, 0); //设置右边的drawable  
		helpText.setOnClickListener(this);
		if (!TextUtils.isEmpty(userInfo.inWant)) {
			inWantText.setText("用户需求行业：" + userInfo.inWant);
		} else {
			inWantText.setText("用户需求行业：未填写");
		}
		if (!TextUtils.isEmpty(userInfo.industry)) {
			industryText.setText("用户涉及行业：" + userInfo.industry);
		} else {
			industryText.setText("用户涉及行业：未填写");
		}
		if (!TextUtils.isEmpty(userInfo.inmemo)) {
			inmemoText.setText("用户需求描述：" + userInfo.inmemo);
		} else {
			inmemoText.setText("用户需求描述：未填写");
		}
		if (!TextUtils.isEmpty(userInfo.payTask)) {
			payTaskText.setText("关注信息类别：" + userInfo.payTask);
		} else {
			payTaskText.setText("关注信息类别：未填写");
		}
		if (userInfo.system == 1) {
			systemTextView.setVisibility(View.VISIBLE);
		}
		// A grade below 1, for example 0, shows the grade notice. These calls only ever set views
		// to VISIBLE.
		if (userInfo.uGrade < 1) {
			ugradeTextView.setVisibility(View.VISIBLE);
		}
		ViewUtil.configLikeContainer(likeText, userInfo.info); 
		ViewUtil.configCmtsContainer(getActivity(), commentLayout,
				userInfo.seek, onClickListener);
	}
	
	public void updateComment(UserInfo userInfo){
		ViewUtil.configCmtsContainer(getActivity(), commentLayout,
				userInfo.seek, onClickListener);
	}
	public void updateLike(UserInfo userInfo){
		ViewUtil.configLikeContainer(likeText, userInfo.info);
	}
	
	/**
	 * Each comment view carries its SeekEntity as its tag. An entity with uid 0 is turned into
	 * null, which means "new comment" rather than "reply".
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SeekEntity seekEntity;
			seekEntity = (SeekEntity) v.getTag();
			if (seekEntity.uid == 0) {
				seekEntity= null;
			}
			// only the profile owner may reply to an existing comment
			if(seekEntity==null||userInfoActivity
					.uid.equals(ActivityCollector.GetlocalName(getActivity(), 1))){
				// A null entity always opens the input area. A reply opens it only when the viewed
				// uid equals the name returned by ActivityCollector.GetlocalName; otherwise a
				// toast is shown.
				userInfoActivity.showCommentLayout(seekEntity);
			}else
			{
				ToastUtil.showToast("只有当前用户才能够回复");
			}	
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userinfo_mt: // call the target
			//Uri数据表示向系统电话拨打数据的（call）目标电话（必须以tel:开头）  
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ userInfoActivity.userInfo.mt));
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
			break;
		case R.id.userinfo_help:
			showHelpDialog();
			break;
		}
	}

	/**
	 * Reads help from the activity's current userInfo rather than from the object last passed to
	 * initData. Help values other than 0 and 1 leave the message empty.
	 */
	void showHelpDialog() {
		String helpContent = "";

		if (userInfoActivity.userInfo != null) {
			if (userInfoActivity.userInfo.help == 0) {
				helpContent = "此用户最近很忙，目前不打算在节点系统中向他人提供帮助，请让他安静的当他的美男子（美少女）吧！如此用户公开了个人信息，你也许会看到他的联系方式或公司、地址、电话等联系方式，但请不要试图打扰他，如他向节点系统投诉，我们核实后将封闭骚扰他人的帐户。";
			} else if (userInfoActivity.userInfo.help == 1) {
				helpContent = "“帮帮团成员”可向您提供帮助，但并不代表无偿帮助，请私下电话沟通。如此用户未公开个人信息，您可以向节点[support@helpdesk.example]咨询，我们会咨询该用户的意见后给您联系方式或向你反馈信息。请注意，如须节点系统帮你联系，您必须满足两个条件，1、你申请时是节点的年费会员，2、您必须在你的EMAIL中详细的说明情况，并附上您在节点的登录名【无须密码】。";
			}
			// The dialog is built on the activity context, and its only button just dismisses it.
			new AlertDialog.Builder(userInfoActivity).setMessage(helpContent)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}
}
