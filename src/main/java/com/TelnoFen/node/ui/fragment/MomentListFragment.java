/*
 * Shows a pull-to-refresh feed of moments. The first load, a pick from the range popup and a
 * refresh on an empty list all go through initData. Pulling down or up asks processDynamicInit for
 * items newer than the first loaded id or older than the last one. Each response either replaces
 * momentsList (when the since id is 0) or is added to its front or end, and a send-prompt header
 * is shown only while a first load comes back empty. The fragment binds each row itself in
 * onSetValue, passes row actions to a MomentOperation, and drives MainActivity's shared comment
 * box through callBack and the list touch listener.
 */
package com.TelnoFen.node.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.ImagePagerActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.SendActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.adapter.ListItemAdapter;
import com.TelnoFen.node.ui.adapter.NoScrollGridAdapter;
import com.TelnoFen.node.ui.adapter.ViewHolder;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.ui.view.PullToRefreshView;
import com.TelnoFen.node.ui.widget.PopuBottomWindows;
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

@SuppressLint("ShowToast")
public class MomentListFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, UICallBack,OnItemValueSetListener<Moments> {

	private static final String TAG = MomentListFragment.class.getSimpleName();

	private View view;
	private MainActivity mainActivity;
	private ListView listview;
	private PullToRefreshView mPullToRefreshView;

	private MomentOperation mOperation;

	List<Moments> momentsList = new ArrayList<Moments>();
	private ListItemAdapter<Moments> momentAdapter;
	private int count = 1;

	/**
	 * Range value sent as parameter F. It starts at 4, the position of the last of the five
	 * entries in items, and is replaced by whatever index the range popup reports.
	 */
	private int rangF = 4;
	
	/**
	 * Header inviting the user to post; it is attached only after a first load returns no moments.
	 */
	View monentHeadView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across calls, so the list, adapter and listeners are built
		// only once for this fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_moment, container, false);
			mainActivity = (MainActivity) getActivity();
			setHeadView(view);
			
			// Inflated without a parent and kept in a field, so the same instance can be added and
			// removed as a list header later.
			monentHeadView = inflater.inflate(R.layout.moment_headview, null);
			monentHeadView.findViewById(R.id.head_moment_send).setOnClickListener(
					new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),SendActivity.class);
					startActivityForResult(intent, SendActivityCode);
				}
			});
			
			listview = (ListView) view.findViewById(android.R.id.list);
			mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);

			/**添加listview的OnTouch事件*/
			setOnTouchOutsideDismiss();

			momentAdapter = new ListItemAdapter<Moments>(getActivity());
			// The adapter and the operation handler reference each other: the operation gets the
			// adapter and this fragment as its UI callback, and the adapter sends click events
			// back to it.
			mOperation = new MomentOperation((BaseActivity) getActivity(), momentAdapter,this);
			momentAdapter.setClickEventListener(mOperation);
			momentAdapter.setItemValueListener(this);
			listview.setAdapter(momentAdapter);


		}

		// A cached view may still be attached to the container of an earlier onCreateView call,
		// and returning a view that already has a parent would make the fragment system fail when
		// it adds the view again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}


		return view;
	}

	public static final int SendActivityCode = 1;
	
	/**触摸列表时隐藏编辑框和软键盘*/
	private void setOnTouchOutsideDismiss() {
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MainActivity main = (MainActivity) getActivity();
				//　隐藏简易编辑框
				main.setWriteAreaVisible(false);
				//　隐藏软键盘
				InputUtil.hideInputMethodPanel(main.getEditText());
				v.performClick();
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles item clicks after the edit box is hidden.
				return false;
			}
		});

	}


	/*增加一条评论*/
	public void addComment(int pid, SeekEntity seekEntity) {
		// A non-positive pid or a missing entity is ignored silently.
		if (pid>0 && seekEntity != null) {
			mOperation.addComment(pid, seekEntity);
		}
	}

	public void initData() {

		processDynamicInit(mainActivity, "0", "" + rangF, "0");
	}


	public void processDynamicInit(final Activity activity, final String sinceID, final String range, final String direction) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("UN", ActivityCollector.GetlocalName(activity, 1));
		params.put("E", sinceID);    //动态偏移量（指客户端已经访问到的动态最大或最小ID号）
		params.put("X", mainActivity.latitude);
		params.put("Y", mainActivity.longitude);
		params.put("F", range);
		params.put("F1", direction);//0为上拉加载更旧的动态,1为下拉获取最新的动态


		AppLog.w(params);

		// A since id of 0 marks a full load, which alone shows the blocking progress dialog;
		// incremental pulls rely on the pull view's own indicator.
		if (Integer.parseInt(sinceID) == 0) {
			showProgressDialog();
		}

		mainActivity.jsonDynamic(params,new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {

				AppLog.w(response);

				List<Moments> tempList = JsonUtil.parseDynamicResponse(response);

				if (!ListUtil.isEmpty(tempList)){
					// ListView wraps its adapter when headers exist, so the adapter is detached
					// and set again around each header change.
					if (listview.getHeaderViewsCount()!=0){
						listview.setAdapter(null);
						listview.removeHeaderView(monentHeadView);
						listview.setAdapter(momentAdapter);
					}

				}

				// The incremental branches test the raw array length rather than the parsed list,
				// so they assume every element of the response parses into a moment.
				int result = response.length();
				if (Integer.parseInt(sinceID) == 0) {
					cancleProgressDialog();
					if (ListUtil.isEmpty(tempList)) {
						ToastUtil.showToast("没有合适的动态");

						if (listview.getHeaderViewsCount()==0){
							listview.setAdapter(null);
							listview.addHeaderView(monentHeadView);
							listview.setAdapter(momentAdapter);
						}

					}

					// The incremental branches below add to this same list object and then only
					// notify the adapter.
					momentsList = tempList;
					momentAdapter.setData(momentsList);
					// Both indicators are completed because a full load can be started from either
					// pull direction when the list is empty.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					if (Integer.parseInt(direction)==1) {
						mPullToRefreshView.onHeaderRefreshComplete();
						if (result <= 0) {
							ToastUtil.showToast("暂时没有最新动态");
						}else {
							for (Moments moment : tempList) {
								// Each item is inserted at index 0 in turn, so a response a, b, c
								// ends up as c, b, a in front of the older items.
								momentsList.add(0, moment);//头插法
							}
							momentAdapter.notifyDataSetChanged();
						}
					}else if(Integer.parseInt(direction)==0){
						mPullToRefreshView.onFooterRefreshComplete();
						if (result <= 0) {
							ToastUtil.showToast("已经没有更多动态了");
						}else {
							momentsList.addAll(tempList);
							momentAdapter.notifyDataSetChanged();
						}
					}
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (Integer.parseInt(sinceID) == 0)
				{
					cancleProgressDialog();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				showReloadDilaog(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {



						// Retry repeats the exact same request, keeping its since id, range and
						// direction.
						processDynamicInit(activity, sinceID, range, direction);
					}
				});
			}
		});
	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		/**有数据时从最后一条之后加载更旧的动态,否则重新加载*/
		if (momentAdapter.getCount() != 0) {

			// The last row holds the oldest id loaded so far, so asking from it with direction 0
			// returns older moments.
			int orderid = momentAdapter.getLastItemId();
			processDynamicInit(getActivity(), String.valueOf(orderid), "" + rangF, "0");
		}else {
			initData();
		}


	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		/**
		 * 有数据时获取第一条之后的最新动态,否则重新加载
		 *
		 */
		if (momentAdapter.getCount() != 0) {
			// The first row holds the newest id, and direction 1 asks for anything newer than it.
			int orderid = momentAdapter.getFirstItemId();  //获取最新的动态ID
			processDynamicInit(getActivity(), String.valueOf(orderid), "" + rangF, "1");
		}else {

			initData();
		}


	}


	/**
	 * Sets up MainActivity's shared write area for a new comment on moment pid. With a seekEntity
	 * it becomes a reply to that person, and without one the hint is left empty.
	 */
	public void callBack(View view, int pid, SeekEntity seekEntity) {
		MainActivity main = (MainActivity) getActivity();
		//　设置父评论ｉｄ
		main.setId(pid);
		main.setSeekType(0); // 动态的主评论类型是０
		main.setWriteAreaVisible(true);
		main.setEditFocus();

		EditText et = (EditText) main.getEditText();
		// 设置回复提示
		String hint = (seekEntity == null ? "" : "回复" + seekEntity.name + ":");
		et.setHint(hint);
		main.setSeekEntity(seekEntity);
		InputUtil.showSoftInputPanel(main.getEditText());

	}

	/**
	 * Rows are recycled, so every branch below sets both states explicitly (text, visibility,
	 * click listener) rather than relying on what an earlier item left in the holder.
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
		holder.tv_cmtsCount.setText(String.valueOf(item.seekList == null ? 0 : item.seekList.size()));

		holder.tv_date.setText(item.createData);

		// A pid of "0" marks a plain moment. Any other pid links the moment to a task, and that
		// pid is opened as the "id" extra of TaskInfoActivity.
		if (item.pid.equals("0")) {
			holder.tv_type.setText("发布了动态:");
			// Cleared so a recycled holder does not keep the link listener from a task-linked
			// item.
			holder.tv_type.setOnClickListener(null);
		} else {

			SpannableString sp = new SpannableString("发布了【任务/动态】:");
			// Indices 3 to 10 cover exactly the seven characters 【任务/动态】 after the three-character
			// prefix, leaving the trailing colon uncolored.
			sp.setSpan(new ForegroundColorSpan(AppData.getColor(R.color.steelblue)), 3, 10, Spannable
					.SPAN_INCLUSIVE_INCLUSIVE);

			holder.tv_type.setText(sp);

			holder.tv_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),TaskInfoActivity.class);
					intent.putExtra("id",item.pid);
					startActivity(intent);
				}
			});

		}

		ViewUtil.configLikeContainer(holder.tv_likeContainer, item.likeList);

		ViewUtil.configCmtsContainer(getActivity(), holder.commentsContainer, item.id, item.seekList, mOperation);

		if (item.isAnony == 0) {

			holder.tv_name.setText(item.recName);
			// The avatar field is a path relative to Constants.AppHost, joined by plain string
			// concatenation.
			ImageLoader.getInstance().displayImage(Constants.AppHost+item.avatar, holder.iv_avatar);

		} else {
			holder.tv_name.setText(R.string.anonymous_user);
			holder.iv_avatar.setImageResource(R.drawable.ic_launcher);
		}

		// Copied to a final local so the click listener opens the image list of this row, not of
		// whatever item the holder shows later.
		final ArrayList<String> imageUrls = item.imageUrls;
		AppLog.e(imageUrls);
		holder.gridview.setAdapter(new NoScrollGridAdapter(getActivity(), imageUrls));
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position, imageUrls);
			}
		});


		// The delete action is shown only for items whose recid is 0.
		if (item.recid==0){
			holder.deleteTextView.setVisibility(View.VISIBLE);
		}else {
			holder.deleteTextView.setVisibility(View.GONE);
		}
		MomentOperation.getSeeText(holder.seeTextView,item);

	}


	/**
	 * 图片查看器
	 *
	 * @param position
	 * @param urls
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		// Opens the pager with the whole image list and the tapped position, so the viewer can
		// start at that image and page through the rest.
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	String[] items={"自己","好友","公司","附近的公开动态","所有"};

	public void setHeadView(View view){
		mHeadView=new HeadView(view);
		mHeadView.setTitle("动态");
		mHeadView.setFragment(this);
		mHeadView.setSendVisible();


		// Choosing an entry sets rangF and reloads the whole feed from since id 0, discarding the
		// pages already loaded.
		final PopuBottomWindows popuBottomWindows=new PopuBottomWindows(this,items);

		popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {

			@Override
			public void onPopuClick(int index) {

				rangF=index;

				initData();
			}
		});

		mHeadView.setRightBtnListener(new HeadView.RightBtnListener() {
			@Override
			public void onRight() {
				popuBottomWindows.showPopu();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful send pulls newer moments, or reloads fully if the feed is empty.
		if (requestCode==SendActivityCode && resultCode==getActivity().RESULT_OK){
			onHeaderRefresh(mPullToRefreshView);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
