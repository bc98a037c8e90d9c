/*
 * Shows an invitation to join a company, passed in as the "text" extra, and takes the company name
 * from the part after a full-width colon. Accepting sends that name in a join request, while
 * cancelling just closes the screen. The numeric RetStr reply picks a toast message from
 * toastStrings. Only code 1 also posts an UpdateSettingEvent and closes the screen. The header's
 * left and right buttons are hidden, so the add and cancel buttons are the on-screen ways out.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.event.UpdateSettingEvent;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

public class NdInviteCompanyActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * companyName stays "" when the text has no full-width colon.
	 */
	String ndInviteCpText, companyName = "";
	/**
	 * Indexed by the server's RetStr: 0 already in a company, 1 success, 2 failure, 3 user missing
	 * or closed, 4 invalid parameters, 5 phone and ID verification needed first.
	 */
	String[] toastStrings = new String[] { "你已有公司无法加入", "成功", "失败", "用户不存在或被关闭",
			"非法参数", "须通过手机、身份证认证后方可加入公司" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ndinvitecp);
		ndInviteCpText = getIntent().getStringExtra("text");
		AppLog.e("text:" + ndInviteCpText);
		// Splits on the full-width "：". For "…：Acme", names[1] is "Acme"; if more colons follow,
		// only the segment between the first and second is kept.
		String[] names = ndInviteCpText.split("：");
		if (names.length > 1) {
			companyName = names[1];
		}
		TextView ndTextView = (TextView) findViewById(R.id.ndinvitecp_text);
		ndTextView.setText(ndInviteCpText);
		findViewById(R.id.ndinvitecp_add).setOnClickListener(this);
		findViewById(R.id.ndinvitecp_cancle).setOnClickListener(this);
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setLeftVisible(View.GONE);
		mHeadView.setRightVisible(View.GONE);
		mHeadView.setTitle("邀请加入公司");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ndinvitecp_add:
			addCompany();
			break;
		case R.id.ndinvitecp_cancle:
			finish();
			break;
		default:
			break;

		}
	}

	void addCompany() {
		Map<String, String> map = getSettingBaseHashMap();
		map.put("C", companyName);
		AppLog.e("companName:" + companyName);
		addComNode(map, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				AppLog.e(jsonObject);
				// optInt gives 0 when RetStr is missing or not a number, which selects the first
				// message.
				int retStr = jsonObject.optInt("RetStr");
				// Codes 6 and above show no toast and leave the screen open.
				if (retStr < 6) {
					ToastUtil.showToast(toastStrings[retStr]);
					if (retStr == 1) {
						EventBus.getDefault().post(new UpdateSettingEvent());
						finish();
					}
				}

			}
		});
	}
}
