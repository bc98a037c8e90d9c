/*
 * Lists one user's moments in a ListView whose ListItemAdapter calls back onSetValue to bind each
 * Moments row. The adapter's data comes from the host UserInfoActivity's momentList. Pulling the
 * footer asks the activity to load more through loadDynamice, and the activity then calls
 * updateData to redraw the list and end the footer animation. MomentOperation handles row clicks
 * and calls callBack here, which prepares the activity's write area for a comment or a reply;
 * addComment passes a finished comment back into MomentOperation.
 */
package com.TelnoFen.node.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.event.MomentOperation;
import com.TelnoFen.node.event.OnItemValueSetListener;
import com.TelnoFen.node.event.UICallBack;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.ImagePagerActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.activity.UserInfoActivity;
import com.TelnoFen.node.ui.adapter.ListItemAdapter;
import com.TelnoFen.node.ui.adapter.NoScrollGridAdapter;
import com.TelnoFen.node.ui.adapter.ViewHolder;
import com.TelnoFen.node.ui.view.PullToRefreshView;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicFragment extends BaseFragment implements
		PullToRefreshView.OnFooterRefreshListener, UICallBack,
		OnItemValueSetListener<Moments>{
	private ListItemAdapter<Moments> momentAdapter;
	private MomentOperation mOperation;
	private ListView listview;
	private PullToRefreshView mPullToRefreshView;

	UserInfoActivity userInfoActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_userdynamic, null);
		listview = (ListView) view.findViewById(android.R.id.list);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		// 设置上拉刷新监听事件
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Touching the list hides the write area and the keyboard. The listener returns false, so
		// the list still scrolls and handles clicks.
		setOnTouchOutsideDismiss();
		momentAdapter = new ListItemAdapter<Moments>(getActivity());
		momentAdapter.setItemValueListener(this);
		// MomentOperation gets the adapter and this fragment as its UICallBack, so it can change
		// rows and ask this fragment to open the input area.
		mOperation = new MomentOperation((BaseActivity) getActivity(),
				momentAdapter, this);
		listview.setAdapter(momentAdapter);
		momentAdapter.setClickEventListener(mOperation);
		userInfoActivity = (UserInfoActivity) getActivity();
		momentAdapter.setData(userInfoActivity.momentList);
		return view;
	}
	
	private void setOnTouchOutsideDismiss() {
		listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userInfoActivity.setWriteAreaVisible(false);
				InputUtil.hideInputMethodPanel(userInfoActivity.getEditText());
				v.performClick();
				return false;
			}
		});
	}

	public void addComment(int momentId, SeekEntity seek) {
		// Calls with an id of 0 or below, or with a null seek, are ignored.
		if (momentId > 0 && seek != null) {
			mOperation.addComment(momentId, seek);
		}
	}
	/**
	 * The moments argument is not used: this only calls notifyDataSetChanged, so the rows shown
	 * come from whatever the adapter already holds.
	 */
	public void updateData(List<Moments> moments) {
		// Both views are null-checked because the activity may call this before onCreateView has
		// run.
		if (momentAdapter != null) {
			momentAdapter.notifyDataSetChanged();
		}
		if (mPullToRefreshView != null) {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// Passes the adapter's last item id, together with the viewed uid, to the activity's
		// loader.
		int id = momentAdapter.getLastItemId();
		userInfoActivity
				.loadDynamice(userInfoActivity.uid, id);
	}

	@Override
	public void onSetValue(ViewHolder holder,final Moments item) {
		holder.tv_content.setText(item.content);
		holder.Recid.setText(String.valueOf(item.recid));
		if (item.isShowAdds) {
			holder.tv_address.setText(item.address);
			holder.tv_address.setVisibility(View.VISIBLE);
		} else {
			holder.tv_address.setVisibility(View.GONE);
		}
		holder.tv_likeCount.setText(String.valueOf(item.likeCount)); 
		// A null seekList counts as 0 comments.
		holder.tv_cmtsCount.setText(String.valueOf(item.seekList==null?0:item.seekList.size()));
		holder.tv_date.setText(item.createData);
		// When pid is "0", a plain heading is shown. Otherwise, characters 3 up to 10 (exclusive)
		// of the 11-character text, which is the bracketed part, are coloured, and tapping the
		// heading opens TaskInfoActivity with pid as its "id" extra.
		if(item.pid.equals("0"))
		{
			holder.tv_type.setText("发布了动态:");
		}
		else
		{
			SpannableString sp = new SpannableString("发布了【任务/动态】:");
			sp.setSpan(new ForegroundColorSpan(AppData.getColor(R.color.steelblue)), 3, 10,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tv_type.setText(sp);
			holder.tv_type.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent taskInfoActivity = new Intent(
							getActivity(), TaskInfoActivity.class);
					taskInfoActivity.putExtra("id", item.pid);
					startActivity(taskInfoActivity);
				}
			});
		}
		ViewUtil.configLikeContainer(holder.tv_likeContainer, item.likeList);
		ViewUtil.configCmtsContainer(getActivity(), holder.commentsContainer, item.id, item.seekList, mOperation);
		// For isAnony 0, the name is shown and the avatar is loaded from AppHost plus the avatar
		// path. Any other value shows a fixed name and the launcher icon.
		if (item.isAnony == 0) {
			holder.tv_name.setText(item.recName);
			ImageLoader.getInstance().displayImage(
					Constants.AppHost + item.avatar, holder.iv_avatar);
		} else {
			holder.tv_name.setText(R.string.anonymous_user);
			holder.iv_avatar.setImageResource(R.drawable.ic_launcher);
		}

		// The list is held in a final local so that the click listener keeps the url list of this
		// row.
		final ArrayList<String> imageUrls = item.imageUrls;
		holder.gridview.setAdapter(new NoScrollGridAdapter(getActivity(),
				imageUrls));
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				imageBrower(position, imageUrls);
			}
		});

		// The delete control is shown only when recid is 0.
		if (item.recid == 0) {
			holder.deleteTextView.setVisibility(View.VISIBLE);
		} else {
			holder.deleteTextView.setVisibility(View.GONE);
		}

		MomentOperation.getSeeText(holder.seeTextView, item);
	}

	/**
	 * Opens the image pager with all of this row's urls and the index of the tapped image.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	@Override
	public void callBack(View v, int id, SeekEntity seek) {

		UserInfoActivity main = (UserInfoActivity) getActivity();
		main.setId(id);
		main.setSeekType(0);
		main.setWriteAreaVisible(true);
		main.setEditFocus();
		EditText editText = (EditText)main.getEditText();		
		String hintStr = "";
		if (seek == null || seek.uid == 0) {
			seek = null;
			hintStr = "";
		} else {
			hintStr = "回复" + seek.name + ":";
		}
		editText.setHint(hintStr);
		main.setSeekEntity(seek);
		InputUtil.showSoftInputPanel(main.getEditText());
	}

}
