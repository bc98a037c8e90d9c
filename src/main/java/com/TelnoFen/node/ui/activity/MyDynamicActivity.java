/*
 * Shows the signed-in user's own moments in a list, loading more from the footer pull, and lets
 * them comment through a bottom input bar. The adapter sends row clicks to a MomentOperation,
 * which calls back into callBack with the target moment id and an optional reply entity. Those two
 * values are kept in fields until attemptCommit reads them to build the comment request. On
 * success it adds the new comment through the same MomentOperation. loadData(0) replaces the list,
 * while any other index appends the page that follows that item id.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.event.MomentOperation;
import com.TelnoFen.node.event.OnItemValueSetListener;
import com.TelnoFen.node.event.UICallBack;
import com.TelnoFen.node.ui.adapter.ListItemAdapter;
import com.TelnoFen.node.ui.adapter.NoScrollGridAdapter;
import com.TelnoFen.node.ui.adapter.ViewHolder;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.view.PullToRefreshView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ListUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.ViewUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDynamicActivity extends BaseActivity implements
		PullToRefreshView.OnFooterRefreshListener, UICallBack, OnItemValueSetListener<Moments>,
		View.OnClickListener {
	private LinearLayout buttonBar, writeArea;
	/**
	 * Person being replied to, set by callBack; null means a plain comment on the moment, which
	 * attemptCommit sends as Fid 0 and an empty FNa.
	 */
	SeekEntity entity;
	/**
	 * Id of the moment being commented on, set by callBack; attemptCommit only adds the new
	 * comment to the list when this is above 0.
	 */
	int id;
	private EditText editText;
	private ListView listview;
	private ListItemAdapter<Moments> momentAdapter;
	private PullToRefreshView mPullToRefreshView;
	private MomentOperation mOperation;
	/**
	 * Holds the first page; later pages are appended here before notifyDataSetChanged.
	 */
	List<Moments> momentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydynamic);
		buttonBar = (LinearLayout) findViewById(R.id.common_bottom_bar);
		writeArea = (LinearLayout) findViewById(R.id.write_comment_area);
		editText = (EditText) writeArea.findViewById(R.id.comment_text_tv);
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("我的动态");
		mHeadView.setRightVisible(View.GONE);
		listview = (ListView) findViewById(R.id.listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		loadData(0);
		momentAdapter = new ListItemAdapter<Moments>(this);
		// The activity is passed as the UICallBack, so a comment click on a row comes back through
		// callBack.
		mOperation = new MomentOperation(this, momentAdapter, this);
		momentAdapter.setClickEventListener(mOperation);
		momentAdapter.setItemValueListener(this);
		listview.setAdapter(momentAdapter);
		findViewById(R.id.common_send_btn).setOnClickListener(this);
		setOnTouchOutsideDismiss();
	}

	/**
	 * While the comment bar is open, the first back press closes it and the keyboard instead of
	 * leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if (buttonBar.getVisibility() == View.VISIBLE) {
			buttonBar.setVisibility(View.GONE);
			InputUtil.hideInputMethodPanel(editText);
		} else {
			super.onBackPressed();
		}
	}

	public void setWriteAreaVisible(boolean visiblity) {
		buttonBar.setVisibility(visiblity ? View.VISIBLE : View.GONE);
	}

	public void setEditFocus() {
		editText.requestFocus();
	}

	private void setOnTouchOutsideDismiss() {
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setWriteAreaVisible(false);
				InputUtil.hideInputMethodPanel(getEditText());
				v.performClick();
				return false;
			}
		});
	}

	public View getEditText() {
		return editText;
	}

	/**
	 * index 0 loads the first page and shows the progress dialog. Any other value is the id of the
	 * last loaded item, sent as "D" so the server returns what follows it.
	 */
	void loadData(final int index) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("S", ActivityCollector.GetlocalName(this, 1));
		map.put("D", index + "");
		map.put("F", "1");
		map.put("U", ActivityCollector.GetlocalName(this, 1));
		if (index == 0) {
			showProgressDialog();
		}
		jsonDynamicList(map, new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray jsonArray) {
				List<Moments> moments = JsonUtil
						.parseDynamicResponse(jsonArray);
				// The first page replaces the list. A later page that comes back empty only shows
				// the "no more moments" toast and leaves the list unchanged.
				if (index == 0) {
					momentsList = moments;
					momentAdapter.setData(momentsList);
					cancleProgressDialog();
				} else {
					if (ListUtil.isEmpty(moments)) {
						ToastUtil.showToast("没有更多的动态了");
					} else {
						momentsList.addAll(moments);
						momentAdapter.notifyDataSetChanged();
					}
				}
				// Both the success path and the error path end the footer refresh, so the loading
				// footer never stays spinning.
				if (mPullToRefreshView != null) {
					mPullToRefreshView.onFooterRefreshComplete();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (index == 0) {
					cancleProgressDialog();
				}
				if (mPullToRefreshView != null) {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pages by cursor rather than page number: if the last row's id is 120, the request
		// carries D = "120".
		int lastItemId = momentAdapter.getLastItemId();
		loadData(lastItemId);
	}

	/**
	 * Rows are recycled, so every branch below sets visibility, text and listeners on both sides;
	 * otherwise a previous row's address, delete button or link could remain.
	 */
	@Override
	public void onSetValue(ViewHolder holder, final Moments item) {
		holder.tv_content.setText(item.content);
		holder.Recid.setText(String.valueOf(item.recid));
		if (item.isShowAdds) {
			holder.tv_address.setText(item.address);
			holder.tv_address.setVisibility(View.VISIBLE);
		} else {
			holder.tv_address.setVisibility(View.GONE);
		}
		holder.tv_likeCount.setText(String.valueOf(item.likeCount));
		holder.tv_cmtsCount.setText(String
				.valueOf(item.seekList == null ? 0 : item.seekList.size()));
		holder.tv_date.setText(item.createData);
		// pid "0" marks a plain moment with no link. Any other pid opens TaskInfoActivity with
		// that pid as "id".
		if (item.pid.equals("0")) {
			holder.tv_type.setText("发布了动态:");
			holder.tv_type.setOnClickListener(null);
		} else {
			// Span 3 to 10 colours characters 3 through 9 (end exclusive), which is exactly the
			// bracketed 【任务/动态】 part; the leading 发布了 and the trailing colon keep the default
			// colour.
			SpannableString sp = new SpannableString("发布了【任务/动态】:");
			sp.setSpan(new ForegroundColorSpan(AppData
					.getColor(R.color.steelblue)), 3, 10,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tv_type.setText(sp);
			holder.tv_type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyDynamicActivity.this,
							TaskInfoActivity.class);
					intent.putExtra("id", item.pid);
					startActivity(intent);
				}
			});
		}
		ViewUtil.configLikeContainer(holder.tv_likeContainer, item.likeList);
		ViewUtil.configCmtsContainer(this, holder.commentsContainer, item.id,
				item.seekList, mOperation);
		// isAnony 0 shows the poster's name and the avatar loaded from AppHost plus the relative
		// path. Any other value shows the anonymous label and the launcher icon.
		if (item.isAnony == 0) {
			holder.tv_name.setText(item.recName);
			ImageLoader.getInstance().displayImage(
					Constants.AppHost + item.avatar, holder.iv_avatar);
		} else {
			holder.tv_name.setText(R.string.anonymous_user);
			holder.iv_avatar.setImageResource(R.drawable.ic_launcher);
		}
		// The delete action is offered only when recid is 0.
		if (item.recid == 0) {
			holder.deleteTextView.setVisibility(View.VISIBLE);
		} else {
			holder.deleteTextView.setVisibility(View.GONE);
		}
		final ArrayList<String> imageUrls = item.imageUrls;
		holder.gridview
				.setAdapter(new NoScrollGridAdapter(this, imageUrls));
		holder.gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						imageBrower(position, imageUrls);
					}
				});
		MomentOperation.getSeeText(holder.seeTextView, item);
	}

	/**
	 * Passes the whole URL list together with the tapped position, so the pager opens on that
	 * image and the others can still be swiped to.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void callBack(View v, int id, SeekEntity entity) {
		this.id = id;
		setWriteAreaVisible(true);
		setEditFocus();
		((EditText) getEditText()).setHint(entity == null ? "" : ("回复"
				+ entity.name + ":"));
		this.entity = entity;
		InputUtil.showSoftInputPanel(getEditText());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_send_btn:
			attemptCommit();
			break;

		default:
			break;
		}

	}

	void attemptCommit() {
		final String text = editText.getText().toString();
		// Empty input only shows a toast; no request is sent and the bar stays open.
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showToast("请输入评论内容");
		} else {
			// The input, hint and bar are cleared before the request is sent, not after it
			// returns.
			InputUtil.hideInputMethodPanel(editText);
			editText.setText("");
			editText.setHint("");
			setWriteAreaVisible(false);
			Map<String, String> map = new HashMap<String, String>();
			map.put("Tid", id + "");
			map.put("Uid", ActivityCollector.GetlocalName(this, 1));
			map.put("Na", ActivityCollector.GetlocalName(this, 2));
			final int fid;
			final String fNa;
			if (entity != null) {
				fid = entity.uid;
				fNa = entity.name + "";

			} else {
				fid = 0;
				fNa = "";
			}
			map.put("Fid", fid + "");
			map.put("FNa", fNa);
			map.put("St", text);
			// 0为动态
			map.put("Tp", "0");
			showProgressDialog();
			inputSeek(map, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject jsonObject) {
					cancleProgressDialog();
					if (checkInputSeek(jsonObject)) {
						// The local copy uses the name from GetlocalName(..., 3) and the server's
						// RetStr as its id, so the new comment appears without reloading the list.
						SeekEntity seekEntity = new SeekEntity(0,
								ActivityCollector.GetlocalName(
										MyDynamicActivity.this, 3), fid,
								fNa, text);
						seekEntity.id = jsonObject.optInt("RetStr");
						if (id > 0 && seekEntity != null) {
							mOperation.addComment(id, seekEntity);
						}
					}
				}
			});
		}

	}

}
