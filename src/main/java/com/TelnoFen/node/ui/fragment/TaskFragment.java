/*
 * Shows a pull-to-refresh list of tasks from the server and lets the user filter, page, view
 * images and comment on them. onCreateView builds and caches the view once, then either reuses
 * MainActivity's tasks or calls initData. processTaskInit sends one request through
 * MainActivity.jsonTask, and its response replaces, prepends to or appends to taskList depending
 * on lastId and direction. The header and footer refresh handlers choose the anchor id from the
 * adapter. The adapter calls onSetValue to bind each row, and callBack opens MainActivity's write
 * area for comments.
 */
package com.TelnoFen.node.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.event.OnItemValueSetListener;
import com.TelnoFen.node.event.TaskOperation;
import com.TelnoFen.node.event.UICallBack;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.ImagePagerActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.SearchFriendActivity;
import com.TelnoFen.node.ui.activity.TaskSendActivity;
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

public class TaskFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, UICallBack, OnItemValueSetListener<Task> {

	View view; // 缓存View
	MainActivity mainActivity;
	ListItemAdapter<Task> taskAdapter;
	PullToRefreshView mPullToRefreshView;
	ListView listView;
	TaskOperation mOperation;
	/**
	 * Placeholder header holding a send button; it is attached to the list only while a load
	 * returns no tasks.
	 */
	View taskHeadView;

	/**
	 * Starts empty and is later replaced by whole lists, either MainActivity's or a fresh initial
	 * load; paging then adds to whichever list it holds.
	 */
	List<Task> taskList = new ArrayList<Task>();

	/**
	 * Popup index sent as the "F" parameter; it starts at 4, the same value the fifth popup entry
	 * sets.
	 */
	int rangF = 4;

	String items[] = new String[] { "自己", "好友", "公司", "附近的公开任务", "所有", "快速查找" };// 最后一个会跳转到搜索页面

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 检查缓存
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_task, null);
			mainActivity = (MainActivity) getActivity();
			// 初始化视图控件等

			setHeadView(view);
			// 添加用于占位的HeadView
			taskHeadView = inflater.inflate(R.layout.moment_headview, null);
			// The placeholder's button opens the send screen for a result; onActivityResult
			// refreshes the list when it returns OK.
			Button headSendBtn = (Button) taskHeadView.findViewById(R.id.head_moment_send);
			headSendBtn.setText(R.string.head_task);
			headSendBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TaskSendActivity.class);
					startActivityForResult(intent, SendActivityCode);
				}
			});
			listView = (ListView) view.findViewById(android.R.id.list);
			mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			setOnTouchOutsideDismiss();

			taskAdapter = new ListItemAdapter<Task>(mainActivity);
			// The operation object receives the adapter and this fragment as its UICallBack, so
			// comment taps end up in callBack below.
			mOperation = new TaskOperation((BaseActivity) getActivity(), taskAdapter, this);
			// The adapter calls back into onSetValue to fill each row.
			taskAdapter.setItemValueListener(this);
			taskAdapter.setClickEventListener(mOperation);

			listView.setAdapter(taskAdapter);

			// 对已存在的，进行展示
			if (mainActivity.tasks != null) {
				// Assigns the reference, so later in-place prepends and appends also change
				// mainActivity.tasks until an initial load replaces taskList.
				taskList = mainActivity.tasks;
				taskAdapter.setData(taskList);
			} else {
				initData();
			}
		}
		// 缓存的View需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个view已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Ignores non-positive ids and a null seek; it needs onCreateView to have run so that
	 * mOperation exists.
	 */
	public void addComment(int id, SeekEntity seek) {
		if (id <= 0 || seek == null)
			return;
		mOperation.addComment(id, seek);

	}

	/**
	 * Does nothing until onCreateView has created the adapter, and it leaves taskList unchanged.
	 */
	public void setData(List<Task> tasks) {
		if (taskAdapter != null)
			taskAdapter.setData(tasks);
	}

	public void initData() {
		// A lastId of "0" selects the full-replace branch and the progress dialog in
		// processTaskInit.
		String lastId = "0"; // 0代表初始加载
		String direction = "0";
		processTaskInit(mainActivity, lastId, "" + rangF, direction);
	}

	/**
	 * lastId and direction must be numeric strings because each branch parses them; every caller
	 * shown passes "0" or an item id from String.valueOf.
	 */
	public void processTaskInit(final Activity activity, final String lastId, final String range, final String direction) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("UN", ActivityCollector.GetlocalName(activity, 1));
		params.put("E", lastId);
		params.put("X", mainActivity.latitude);
		params.put("Y", mainActivity.longitude);
		params.put("F", range);
		params.put("F1", direction);

		if (Integer.parseInt(lastId) == 0) {
			showProgressDialog();
		}
		mainActivity.jsonTask(params, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				AppLog.w(response);
				List<Task> tasks = JsonUtil.parseTaskResponse(response);
				// Counts the raw JSON entries, not the parsed tasks, and the paging branches test
				// this count.
				int size = response.length();

				// 关闭空白页面显示
				if (!ListUtil.isEmpty(tasks) && listView.getHeaderViewsCount() != 0) {
					listView.setAdapter(null);
					listView.removeHeaderView(taskHeadView); // 移除占位的HeadView并设置一次Adapter
					listView.setAdapter(taskAdapter);
				}

				// Initial load: closes the dialog, shows the placeholder when the result is empty,
				// replaces the whole list and ends both refresh animations.
				if (Integer.parseInt(lastId) == 0) { // 初始化
					cancleProgressDialog();
					if (ListUtil.isEmpty(tasks)) {
						ToastUtil.showToast("没有合适的任务");
						// 显示空白页面
						if (listView.getHeaderViewsCount() == 0) {
							listView.setAdapter(null);
							listView.addHeaderView(taskHeadView);
							listView.setAdapter(taskAdapter);
						}
					}
					taskList = tasks;
					taskAdapter.setData(taskList);
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
				} else {
					// Direction 1 comes from pulling the header, and 0 from pulling the footer.
					if (Integer.parseInt(direction) == 1) {
						mPullToRefreshView.onHeaderRefreshComplete();

						if (size <= 0) {
							ToastUtil.showToast("暂时没有最新任务");
						} else {
							// Inserting each task at index 0 reverses the batch: a response [A, B]
							// over an old list [C] gives [B, A, C].
							for (Task task : tasks) {
								taskList.add(0, task);
							}
							taskAdapter.notifyDataSetChanged();
						}
					} else if (Integer.parseInt(direction) == 0) {
						mPullToRefreshView.onFooterRefreshComplete();

						if (size <= 0) {
							ToastUtil.showToast("已经没有更多任务了");
						} else {
							// Appends the batch after the current last item, keeping its order.
							taskList.addAll(tasks);
							taskAdapter.notifyDataSetChanged();
						}
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both refresh animations are stopped whatever the request type; the reload dialog
				// retries with exactly the same arguments.
				if (Integer.parseInt(lastId) == 0) { // 初始化
					cancleProgressDialog();
				}
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();

				showReloadDilaog(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						processTaskInit(activity, lastId, range, direction);
					}
				});
			}
		});
	}

	/**
	 * 设置HeadView
	 * 
	 * @param view
	 */
	void setHeadView(View view) {
		mHeadView = new HeadView(view);
		mHeadView.setFragment(this);
		mHeadView.setTitle("任务");
		mHeadView.setSendVisible();

		// Popup entries map by index to the items array declared above.
		final PopuBottomWindows popuBottomWindows = new PopuBottomWindows(this, items);
		popuBottomWindows.setPopuWindowsClickListener(new PopuBottomWindows.PopuWindowsClickListener() {
			@Override
			public void onPopuClick(int index) {
				// Index 5 opens the search screen with type 6 and leaves the list alone; indexes 0
				// to 4 become the new range and reload the list from scratch.
				if (index == 5) {
					Intent it = new Intent(getActivity(), SearchFriendActivity.class);
					it.putExtra("title", "以任务ID查找");
					it.putExtra("type", 6);
					startActivity(it);
				} else {
					rangF = index;
					initData();
				}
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
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads items beyond the last shown id with direction "0"; with an empty adapter there is
		// no anchor id, so it reloads from the start.
		if (taskAdapter.getCount() != 0) {
			int taskId = taskAdapter.getLastItemId();
			processTaskInit(getActivity(), String.valueOf(taskId), rangF + "", "0");
		} else
			initData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (taskAdapter.getCount() != 0) {
			// Uses the first shown id with direction "1" so new items go to the top; an empty
			// adapter falls back to a full reload.
			int taskId = taskAdapter.getFirstItemId();
			processTaskInit(getActivity(), String.valueOf(taskId), rangF + "", "1");
		} else
			initData();
	}

	@Override
	public void callBack(View v, int id, SeekEntity seek) {
		// Sets up MainActivity's shared write area for this item with seek type 1; a non-null seek
		// means a reply, so the hint names that person, and null means a plain comment with an
		// empty hint.
		MainActivity main = (MainActivity) getActivity();
		main.setId(id);
		main.setSeekType(1);
		main.setWriteAreaVisible(true);
		// 为编辑框获取焦点，并显示软键盘
		main.setEditFocus();
		// 判断是否是“回复××”的留言，还是直接评论
		EditText mEditText = (EditText) main.getEditText();
		String hint = seek == null ? "" : "回复" + seek.name + ":";
		mEditText.setHint(hint);
		main.setSeekEntity(seek);
		InputUtil.showSoftInputPanel(main.getEditText());
	}

	private void setOnTouchOutsideDismiss() {
		// Any touch on the list hides the write area and the keyboard; returning false lets the
		// list still scroll and handle clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mainActivity.setWriteAreaVisible(false);
				InputUtil.hideInputMethodPanel(mainActivity.getEditText());
				v.performClick();
				return false;
			}
		});
	}

	/**
	 * Request code for the send screen, checked in onActivityResult.
	 */
	public static final int SendActivityCode = 0x01;

	@Override
	public void onSetValue(ViewHolder holder, Task task) {
		holder.tv_content.setText(task.title);
		holder.Recid.setText(String.valueOf(task.recid));
		holder.tv_address.setText(task.address);
		holder.tv_likeCount.setText(String.valueOf(task.likeCount));
		// A null seekList counts as zero comments.
		holder.tv_cmtsCount.setText(String.valueOf(task.seekList == null ? 0 : task.seekList.size()));
		holder.tv_date.setText(task.createData);
		holder.tv_type.setText("发布了【" + task.taskType + "】任务");

		// 任务额外字段
		holder.taskLayout.setVisibility(View.VISIBLE);
		holder.taskContent.setVisibility(View.VISIBLE);
		holder.taskContent.setText(task.content);
		// Drops the last three characters of each time string, so "10:30:00" shows as "10:30";
		// this needs both strings to be at least three characters long.
		holder.taskEDate.setText("截止时间：" + task.eDate.substring(0, task.eDate.length() - 3));
		holder.taskSDate.setText("开始时间：" + task.sDate.substring(0, task.sDate.length() - 3));

		// Points (money) take priority over gems (rMoney); when both are empty the whole reward
		// layout is hidden.
		if (!ActivityCollector.isMoneyEmpty(task.money)) {
			holder.taskMoney.setText(task.money + "（积分）");
			holder.taskMoney.setVisibility(View.VISIBLE);
			holder.taskRmoney.setVisibility(View.GONE);
			holder.taskLayout.setVisibility(View.VISIBLE);
		} else if (!ActivityCollector.isMoneyEmpty(task.rMoney)) {
			holder.taskRmoney.setText(task.rMoney + "（宝石）");
			holder.taskMoney.setVisibility(View.GONE);
			holder.taskRmoney.setVisibility(View.VISIBLE);
			holder.taskLayout.setVisibility(View.VISIBLE);
		} else
			holder.taskLayout.setVisibility(View.GONE);

		ViewUtil.configLikeContainer(holder.tv_likeContainer, task.likeList); // 点赞列表
		// The reward icon shows exactly when either reward amount is present.
		if (ActivityCollector.isMoneyEmpty(task.money) && ActivityCollector.isMoneyEmpty(task.rMoney))
			holder.goodImageView.setVisibility(View.GONE);
		else
			holder.goodImageView.setVisibility(View.VISIBLE);
		ViewUtil.configCmtsContainer(getActivity(), holder.commentsContainer, task.id, task.seekList, mOperation);
		// Only isAnony == 0 shows the real avatar, loaded from AppHost plus the stored path, and
		// the name; any other value shows the launcher icon and the anonymous label.
		if (task.isAnony == 0) {
			ImageLoader.getInstance().displayImage(Constants.AppHost + task.avatar, holder.iv_avatar);
			holder.tv_name.setText(task.recName);
		} else {
			holder.iv_avatar.setImageResource(R.drawable.ic_launcher);
			holder.tv_name.setText(R.string.anonymous_user);
		}

		// Captured by the click listener so that each row opens its own images.
		final ArrayList<String> imageUrls = task.imageUrls;
		holder.gridview.setAdapter(new NoScrollGridAdapter(getActivity(), imageUrls));
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position, imageUrls);
			}
		});

		TaskOperation.getSeeText(holder.seeTextView, task);
	}

	/**
	 * Passes the whole URL list and the tapped position so the pager can start at that image.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		getActivity().startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the send screen acts: a header refresh fetches items above the
		// current first id, which brings the new task in.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SendActivityCode:
				onHeaderRefresh(mPullToRefreshView);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
