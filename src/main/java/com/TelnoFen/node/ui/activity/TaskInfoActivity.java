/*
 * Shows one task on three swipeable pages (info, moments, participants) kept in step with a radio
 * group, and lets the user post comments from a bottom bar. Start-up runs a chain of requests:
 * processTaskInfo fetches the task, and its success calls jsonAccept(false) to fetch acceptances
 * and work out userType. That calls loadDynamice(0) to fetch moments, which calls loadData to push
 * task, momentList and the participant reload into the three fragments. setId, setSeekEntity and
 * commmentType set the target that attemptCommit uses when the send button is pressed.
 */
package com.TelnoFen.node.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.AcceptBean;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.bean.TaskInfo;
import com.TelnoFen.node.error.ParamError;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.fragment.TaskDynamicFragment;
import com.TelnoFen.node.ui.fragment.TaskInfoFragment;
import com.TelnoFen.node.ui.fragment.TaskParticipantFragment;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ListUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskInfoActivity extends BaseActivity implements View.OnClickListener {


	ViewPager viewPager;



	RadioButton infoBtn;
	RadioButton dynamicBtn;
	RadioButton partBtn;




	/**
	 * Page to open first, from the "CurrentIndex" extra (0 when absent); initDate applies it after
	 * the adapter is set.
	 */
	int currentIndex;

	String taskId;
	public TaskInfo task;
	public List<Moments> momentList = new ArrayList<Moments>();
	public List<AcceptBean> acceptList;

	/**
	 * Stays 0 until jsonAccept's response sets it to a value from 1 to 6; loadData treats 0 as no
	 * access.
	 */
	public int userType;
	/**
	 * Chooses where a sent comment is added, 0 for the moments page and 1 for the info page; it is
	 * also sent as "Tp".
	 */
	public int commmentType;
	/**
	 * Request code whose RESULT_OK reply reloads the moments from the first page.
	 */
	public final static int UpdateScheduleActivity = 1;


	private LinearLayout buttonBar, writeArea;
	private EditText editText;
	private Button sendBtn;
	/**
	 * Person being replied to; when null the comment is sent with Fid 0 and an empty FNa.
	 */
	private SeekEntity seekEntity;
	/**
	 * Target sent as "Tid" with a comment; set through setId.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskinfo);
		taskId = getIntent().getStringExtra("id");
		currentIndex = getIntent().getIntExtra("CurrentIndex", 0);

		buttonBar = (LinearLayout) findViewById(R.id.common_bottom_bar);
		writeArea = (LinearLayout) findViewById(R.id.write_comment_area);
		editText = (EditText) writeArea.findViewById(R.id.comment_text_tv);
		sendBtn = (Button) writeArea.findViewById(R.id.common_send_btn);
		sendBtn.setOnClickListener(this);
		// The pages must exist before processTaskInfo starts, because its callbacks cast and call
		// fragments[0] to fragments[2].
		initDate();
		processTaskInfo();
	}

	/**
	 * Array order is the page order and matches the radio buttons: 0 info, 1 moments, 2
	 * participants. Callbacks reach fragments by these indices, so keep all three in step. The
	 * adapter stores the pages it shows, which after a recreation are those the system restored.
	 */
	Fragment[] fragments = new Fragment[3];

	void initDate() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		fragments[0] = new TaskInfoFragment();
		fragments[1] = new TaskDynamicFragment();
		fragments[2] = new TaskParticipantFragment();
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// With three pages, a limit of 3 keeps every created page alive, so the fragments the
		// callbacks reach keep their views while the user swipes.
		viewPager.setOffscreenPageLimit(3);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// A checked id outside the three buttons leaves index 0, the info page.
				int index = 0;
				switch (checkedId) {
				case R.id.task_info:
					index = 0;
					break;
				case R.id.task_dynamic:
					index = 1;
					break;
				case R.id.task_participant:
					index = 2;
					break;
				}
				viewPager.setCurrentItem(index);
			}
		});
		infoBtn = (RadioButton) findViewById(R.id.task_info);
		dynamicBtn = (RadioButton) findViewById(R.id.task_dynamic);
		partBtn = (RadioButton) findViewById(R.id.task_participant);

		viewPager.setCurrentItem(currentIndex);
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("任务详情");
		mHeadView.setRightVisible(View.GONE);
	}


	public void processTaskInfo() {


		// The dialog stays up through this request and jsonAccept; it is closed by loadDynamice(0)
		// or by the error branch below.
		showProgressDialog();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("I", taskId);
		map.put("U", ActivityCollector.GetlocalName(this, 1));
		jsonTaskInfo(map, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// Only the first parsed task is kept.
				task = JsonUtil.parseTaskInfoResponse(response).get(0);
				AppLog.w(response);
				jsonAccept(false);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancleProgressDialog();
				if (error instanceof ParamError) {
					ParamError paramError = (ParamError) error;
					// RetStr codes: 0 means the task is missing or closed, 1 to 3 mean no right to
					// view, and 4 is a bad parameter; each closes the activity once the dialog is
					// confirmed, and other codes show nothing.
					switch (paramError.getRetStr()) {
					case 0:
						showTaskInfoErrorDialog("此任务不存在或被系统关闭，不能再查看，点击确定，返回上一页。");
						break;
					case 1:
						showTaskInfoErrorDialog("您无权查看此任务，点击确定返回上一页。");
						break;
					case 2:
						showTaskInfoErrorDialog("您无权查看此任务，点击确定返回上一页。");
						break;
					case 3:
						showTaskInfoErrorDialog("您无权查看此任务，点击确定返回上一页。");
						break;
					case 4:
						showTaskInfoErrorDialog("非法参数");
						break;
					}
				} else {
					ToastUtil.showToast("发生不可预知的错误，请重试一次-_-!!");
					AppLog.e("" + error.getMessage());
				}

			}
		});
	}

	/**
	 * Modal message whose only button ends the activity, taking the user back to the previous
	 * screen.
	 */
	void showTaskInfoErrorDialog(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		}).show();
	}

	/**
	 * With update false this is the start-up path and continues to loadDynamice(0); with update
	 * true it only reloads the participants page.
	 */
	public void jsonAccept(final boolean update) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("I", taskId);
		map.put("T", ActivityCollector.GetlocalName(this, 1));
		jsonAccept(map, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				acceptList = JsonUtil.parseAcceptResponse(response);
				// 判断自己的所属权限
				userType = 0;
				for (AcceptBean acceptBean : acceptList) {
					// Only entries with appId 0 count, and the first one decides. acType 1 gives
					// 2, acType 0 with state 4 gives 3, and acType 0 with any other state gives 4.
					if (acceptBean.appId != 0) {
						continue;
					}
					if (acceptBean.acType == 1) {
						userType = 2;
					} else if (acceptBean.acType == 0) {
						if (acceptBean.state == 4) {
							userType = 3;
						} else if (acceptBean.state != 4) {
							userType = 4;
						}
					}
					break;
				}
				// A task with recid 0 overrides the acceptance result: type 0 gives 5 and any
				// other type gives 1. For example, an appId 0 entry with acType 0 and state 2 sets
				// 4, but recid 0 with type 1 turns that into 1.
				if (task.recid == 0) {
					if (task.type == 0) {
						userType = 5;
					} else {
						userType = 1;
					}
				}
				// With no matching entry and a non-zero recid, userType is still 0 here and
				// becomes 6, so it is never 0 once this runs.
				if (userType == 0) {
					userType = 6;
				}
				if (!update) {
					loadDynamice(0);
				} else {
					TaskParticipantFragment taskParticipantFragment = (TaskParticipantFragment) fragments[2];
					taskParticipantFragment.initData();
				}

			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_send_btn:
				attemptCommit();
				break;

		}
	}



	/**
	 * Sends the typed text as a comment on the target set through setId, optionally as a reply to
	 * seekEntity. The input is cleared and the bar hidden before the request goes out, so the bar
	 * closes at once rather than after the reply.
	 */
	private void attemptCommit() {
		final String str = editText.getText().toString();

		if (TextUtils.isEmpty(str)) {
			ToastUtil.showToast("请输入评论内容");
		} else {
			InputUtil.hideInputMethodPanel(editText);
			editText.setText("");
			editText.setHint("");
			setWriteAreaVisible(false);
			Map<String, String> map = new HashMap<>();

			map.put("Tid", "" + id);
			map.put("Uid", ActivityCollector.GetlocalName(this, 1));
			map.put("Na", ActivityCollector.GetlocalName(this, 2));
			int Fid = 0;
			String FNa = "";
			if (seekEntity != null) {
				Fid = seekEntity.uid;
				FNa = seekEntity.name;
			}
			map.put("Fid", "" + Fid);
			map.put("FNa", FNa);
			map.put("St", str);
			map.put("Tp", "" + commmentType);
			showProgressDialog();

			// Final copies so the response callback can read them.
			final int finalFid = Fid;
			final String finalFNa = FNa;
			inputSeek(map, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					cancleProgressDialog();
					if (checkInputSeek(response)) {
						// This local SeekEntity, built from the reply, shadows the field; its id
						// is the new comment's id taken from RetStr.
						SeekEntity seekEntity = new SeekEntity(
								0,
								ActivityCollector.GetlocalName(TaskInfoActivity.this, 3),
								finalFid,
								finalFNa,
								str);
						seekEntity.id = response.optInt("RetStr");

						if (commmentType == 0) {
							// 动态评论
							TaskDynamicFragment taskDynamicFragment = (TaskDynamicFragment) fragments[1];
							if (taskDynamicFragment != null) {
								taskDynamicFragment.addComment(id, seekEntity);
							}
						} else if (commmentType == 1) {
							TaskInfoFragment taskInfoFragment = (TaskInfoFragment) fragments[0];
							if (taskInfoFragment != null) {
								taskInfoFragment.addComment(id, seekEntity);
							}
						}
					}
				}
			});

		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == UpdateScheduleActivity) {
				// The first page replaces the moments shown (loadDynamice(0) clears them).
				loadDynamice(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * D 0 is the first load: it closes the dialog and replaces the moments. Any other D toasts
	 * when nothing more arrives. F is always 0.
	 */
	public void loadDynamice(final int D) {

		HashMap<String, String> dynamiceMap = new HashMap<String, String>();
		dynamiceMap.put("S", taskId);
		dynamiceMap.put("D", D + "");
		dynamiceMap.put("F", 0 + "");
		dynamiceMap.put("U", ActivityCollector.GetlocalName(this, 1));

		jsonDynamicList(dynamiceMap, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				List<Moments> momentses = JsonUtil.parseDynamicResponse(response);
				if (D == 0) {
					cancleProgressDialog();
					momentList.clear();
					if (!ListUtil.isEmpty(momentses)) {
						momentList.addAll(momentses);
					}
				} else {
					if (ListUtil.isEmpty(momentses)) {
						ToastUtil.showToast("没有更多的动态了");
					} else {

						momentList.addAll(momentses);

					}
				}
				// Every success, first page or later, refreshes all three pages through loadData.
				loadData();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AppLog.e("" + error.getMessage());
				if (D == 0) {
					cancleProgressDialog();
				}
				// On failure the moments page is given the list unchanged.
				TaskDynamicFragment taskDynamicFragment = (TaskDynamicFragment) fragments[1];
				taskDynamicFragment.updateData(momentList);

			}
		});
	}

	/**
	 * userType is 0 only before jsonAccept has set it, and only then does the no-access toast show
	 * instead of the pages filling.
	 */
	private void loadData(){


		if (userType != 0) {
			// 加载信息界面
			TaskInfoFragment taskInfoFragment = (TaskInfoFragment) fragments[0];
			// A page not on a screen (yet, or any more once this one was turned and destroyed) has
			// no views to fill; its onCreateView fills it from task.
			if (taskInfoFragment.isAdded()) {
				taskInfoFragment.initDate(task);
			}
			// 加载动态界面
			TaskDynamicFragment taskDynamicFragment = (TaskDynamicFragment) fragments[1];
			taskDynamicFragment.updateData(momentList);
			// 加载其它人
			TaskParticipantFragment taskParticipantFragment = (TaskParticipantFragment) fragments[2];
			taskParticipantFragment.initData();
		} else {
			ToastUtil.showToast("您无权查看此任务");
		}

	}

	/**
	 * Only buttonBar's visibility changes; onBackPressed checks the same bar.
	 */
	public void setWriteAreaVisible(boolean visiblity) {
		buttonBar.setVisibility(visiblity ? View.VISIBLE : View.GONE);
	}

	public void setEditFocus() {
		editText.requestFocus();
	}

	public EditText getEditText() {
		return editText;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSeekEntity(SeekEntity seekEntity) {
		this.seekEntity = seekEntity;
	}

	/**
	 * While the bar shows, a back press hides it and the keyboard; the next back press leaves the
	 * activity.
	 */
	@Override public void onBackPressed() {
		if (buttonBar.getVisibility() == View.VISIBLE){
			buttonBar.setVisibility(View.GONE);
			InputUtil.hideInputMethodPanel(editText);
		}else{
			super.onBackPressed();
		}

	}

	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {

			// The fragment manager calls this only when it holds no page for this position, so
			// after a recreation the restored page is used instead.
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			fragments[position] = (Fragment) super.instantiateItem(container, position);
			return fragments[position];
		}

		@Override
		public int getCount() {

			// The page count follows the array length, which is 3.
			return fragments.length;
		}
	}


	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Checking a button fires the group listener, which asks for this same page again, so
			// the selection does not loop.
			viewPager.setCurrentItem(position);
			if (position == 0) {
				infoBtn.setChecked(true);
			} else if (position == 1) {
				dynamicBtn.setChecked(true);
			} else if (position == 2) {
				partBtn.setChecked(true);
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

}
