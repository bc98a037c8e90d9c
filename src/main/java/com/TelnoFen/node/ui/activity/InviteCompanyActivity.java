/*
 * Screen for inviting people into a company. It hosts a FriendListFragment and prepares a bottom
 * popup of search modes that leads to SearchFriendActivity. The CompanyBean arrives as JSON in the
 * launching Intent and is passed on, re-serialized, with each search.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.CompanyBean;
import com.TelnoFen.node.ui.fragment.FriendListFragment;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
import com.google.gson.Gson;

public class InviteCompanyActivity extends BaseActivity {
	CompanyBean companyBean;
	/**
	 * Array order matters: the clicked index is sent as the search "type", so index 2 (search by
	 * phone number) yields type 2.
	 */
	static final String[] Items = new String[] { "以登录名查找", "以真实姓名查找", "以手机号查找", "以QQ号查找" ,"以车牌号查找", "以用户ID查找"};
	PopuBottomWindows popuWindows;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitecompany);
		Gson gson =new Gson();
		companyBean=gson.fromJson(getIntent().getStringExtra(CompanyBean.class.getName()), CompanyBean.class);
		initView();
	}
	void initView() {
		FriendListFragment friendListFragment = new FriendListFragment();
		Bundle bundle = new Bundle();
		// The fragment receives "type" 3 as its argument.
		bundle.putInt("type", 3);
		friendListFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.invitecompany_content, friendListFragment)
				.commitAllowingStateLoss();
		popuWindows = new PopuBottomWindows(this, Items);
		popuWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {

			@Override
			public void onPopuClick(int position) {
				// The same position picks the title text and becomes the "type" extra, keeping
				// both in step with Items.
				String title = Items[position];
				Intent intent = new Intent(InviteCompanyActivity.this,
						SearchFriendActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("type", position);
				intent.putExtra("flag", 1);
				intent.putExtra(CompanyBean.class.getName(), new Gson().toJson(companyBean));
				startActivity(intent);
			}
		});
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("邀请好友");
		mHeadView.setRightVisible(View.GONE);
	}
}
