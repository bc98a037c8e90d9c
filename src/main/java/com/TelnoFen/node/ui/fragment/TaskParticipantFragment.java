/*
 * Shows the participants of the task held by the host TaskInfoActivity as a list, one row per
 * AcceptBean, and lets the viewer act on each row. initData copies acceptList and userType from
 * the host and refreshes the adapter. The adapter's getView picks which action buttons to show
 * from userType and the row's state, acType and appId. Each button click goes through
 * OnBtnClickListener, which either opens another activity or calls processAccept or ShowWarnOf;
 * these build a parameter map, show the host's progress dialog, pass the request to the host, and
 * toast the RetStr outcome. initData must run after onCreateView, since it uses the adapter
 * created there, and until it runs the list has no rows.
 */
package com.TelnoFen.node.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.AcceptBean;
import com.TelnoFen.node.ui.activity.CheckScheduleActivity;
import com.TelnoFen.node.ui.activity.ImageFile;
import com.TelnoFen.node.ui.activity.SendActivity;
import com.TelnoFen.node.ui.activity.TaskInfoActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.ui.view.MultiLayoutRadioGroup;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskParticipantFragment extends BaseFragment {

	TaskPartAdapter taskPartAdapter;
	ListView listView;
	/**
	 * Points at the host activity's own list, not a copy; it is null until initData runs, which
	 * getCount treats as zero rows.
	 */
	List<AcceptBean> acceptList;
	/**
	 * Copied from the host in initData; getView switches on it, where 1 to 5 each have their own
	 * button set and any other value leaves every button hidden.
	 */
	int userType; 
	/**
	 * Cast from getActivity in onCreateView, so the host must be a TaskInfoActivity; it supplies
	 * the data, the task id, the progress dialog and the network calls.
	 */
	TaskInfoActivity taskInfoActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_taskpart, null);
		listView = (ListView) v.findViewById(R.id.listview);
		taskInfoActivity = (TaskInfoActivity) getActivity();
		taskPartAdapter = new TaskPartAdapter();
		listView.setAdapter(taskPartAdapter);
		return v;
	}

	/**
	 * Pulls the current list and user type from the host and redraws; does nothing if onCreateView
	 * has not yet set taskInfoActivity.
	 */
	public void initData() {
		if (taskInfoActivity != null) {
			acceptList = taskInfoActivity.acceptList;
			userType = taskInfoActivity.userType;
			taskPartAdapter.notifyDataSetChanged();
		}
	}
	class TaskPartAdapter extends BaseAdapter {
		/**
		 * Indexed directly by accept.state in getView, so a state must lie in 0 to 6; state 5, for
		 * example, shows the sixth entry.
		 */
		public final String StateDesc[] = new String[] { "申请中...", "进行中...",
				"已完成", "已放弃", "等待接受", "等待处理", "拒绝完成" };
		/**
		 * Set by the anonymous checkbox. showApplyDialog resets it with applyTaskType.
		 */
		int isAnony = 0;
		/**
		 * Holds the dialog opened by showApplyDialog so that its buttons can dismiss it.
		 */
		AlertDialog applyDialog;
		/**
		 * The order sets the reminder value sent to the server: the radio listener stores the
		 * position of the checked id, so checking the third id gives applyTaskType 2.
		 */
		int[] checkIds = { R.id.applytask_unnotice, R.id.applytask_onehour,
				R.id.applytask_threehour, R.id.applytask_sixhour,
				R.id.applytask_everyday, R.id.applytask_beforeday };
		/**
		 * Index into checkIds of the chosen reminder; showApplyDialog passes it to processAccept
		 * as notifyTime.
		 */
		int applyTaskType = 0;

		@Override
		public int getCount() {

			return acceptList == null ? 0 :acceptList.size();
		}

		@Override
		public Object getItem(int i) {
			return acceptList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			final AcceptBean accept = acceptList.get(i);
			ViewHolder viewHolder;
			// Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused row
			// gets its holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_taskpart, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every button is hidden first because a recycled row may still show buttons from the
			// row it last held; the switch then reveals only those that apply.
			viewHolder.checkSchedultBtn.setVisibility(View.GONE);
			viewHolder.allowApplyBtn.setVisibility(View.GONE);
			viewHolder.updateSchedultBtn.setVisibility(View.GONE);
			viewHolder.applyFinishBtn.setVisibility(View.GONE);
			viewHolder.allowFinishBtn.setVisibility(View.GONE);
			viewHolder.refuseFinishBtn.setVisibility(View.GONE);
			viewHolder.giveupBtn.setVisibility(View.GONE);
			viewHolder.acceptTaskBtn.setVisibility(View.GONE);
			viewHolder.warnof.setVisibility(View.GONE);
			switch (userType) {
			// Type 1 shows check-schedule for rows past state 0 whose acType is not 1, the
			// reminder for acType 0 rows in state 1, allow-apply in state 0, and allow-finish and
			// refuse-finish in state 5.
			case 1:
				if (accept.acType != 1 && accept.state != 0) {
					viewHolder.checkSchedultBtn.setVisibility(View.VISIBLE);
				}
				if(accept.acType == 0 && accept.state == 1){
					viewHolder.warnof.setVisibility(View.VISIBLE);
				}
				if (accept.state == 0) {
					viewHolder.allowApplyBtn.setVisibility(View.VISIBLE);
				} else {
					if (accept.state == 5) {
						viewHolder.allowFinishBtn.setVisibility(View.VISIBLE);
						viewHolder.refuseFinishBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Type 2 can only view progress, and only on rows whose acType is not 1.
			case 2:
				if (accept.acType != 1) {
					viewHolder.checkSchedultBtn.setVisibility(View.VISIBLE);
				}
				break;
			// Types 3 and 4 act only on rows with appId 0, the same value processAccept replaces
			// with the local name; type 3 can accept or give up.
			case 3:
				if (accept.appId == 0) {
					viewHolder.acceptTaskBtn.setVisibility(View.VISIBLE);
					viewHolder.giveupBtn.setVisibility(View.VISIBLE);
				}
				break;
			// Example: a type 4 row with appId 0 in state 1 shows check, update, apply-finish and
			// give-up; in state 5 apply-finish stays hidden; in state 0 nothing shows.
			case 4:
				if (accept.appId == 0) {
					if (accept.state > 0) {
						viewHolder.checkSchedultBtn.setVisibility(View.VISIBLE);
						if (accept.state == 1) {
							viewHolder.updateSchedultBtn
									.setVisibility(View.VISIBLE);
							viewHolder.applyFinishBtn.setVisibility(View.VISIBLE);
							viewHolder.giveupBtn.setVisibility(View.VISIBLE);
						}else if (accept.state == 5) {
							viewHolder.updateSchedultBtn
							.setVisibility(View.VISIBLE);
							viewHolder.giveupBtn.setVisibility(View.VISIBLE);
						}else if(accept.state == 6){
							viewHolder.updateSchedultBtn
							.setVisibility(View.VISIBLE);
							viewHolder.applyFinishBtn.setVisibility(View.VISIBLE);
							viewHolder.giveupBtn.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			// Type 5 lets the appId 0 row update and view progress, and other rows only view it
			// unless acType is 1; the case then falls into default, which only breaks.
			case 5:
				if (accept.appId == 0) {
					viewHolder.updateSchedultBtn.setVisibility(View.VISIBLE);
					viewHolder.checkSchedultBtn.setVisibility(View.VISIBLE);
				} else if (accept.acType != 1) {
					
					viewHolder.checkSchedultBtn.setVisibility(View.VISIBLE);
				}
			default:
				break;
			}
			// Listeners are set on every button, shown or hidden, each holding this row's bean;
			// the number is the action code OnBtnClickListener switches on.
			viewHolder.checkSchedultBtn.setOnClickListener(new OnBtnClickListener(1,accept));
			viewHolder.warnof.setOnClickListener(new OnBtnClickListener(10,accept));
			viewHolder.allowApplyBtn.setOnClickListener(new OnBtnClickListener(2,accept));
			viewHolder.updateSchedultBtn.setOnClickListener(new OnBtnClickListener(4,accept));
			viewHolder.applyFinishBtn.setOnClickListener(new OnBtnClickListener(5,accept));
			viewHolder.allowFinishBtn.setOnClickListener(new OnBtnClickListener(6,accept));
			viewHolder.refuseFinishBtn.setOnClickListener(new OnBtnClickListener(7,accept));
			viewHolder.giveupBtn.setOnClickListener(new OnBtnClickListener(8,accept));
			viewHolder.acceptTaskBtn.setOnClickListener(new OnBtnClickListener(9,accept));
			
			// Gray is set first for the same recycling reason; state 2 then turns red and state 3
			// black.
			viewHolder.stateTextView.setTextColor(getResources().getColor(R.color.gray));
			if (accept.state == 2) {
				viewHolder.stateTextView.setTextColor(getResources().getColor(R.color.red));
			} else if (accept.state == 3) {
				viewHolder.stateTextView.setTextColor(getResources().getColor(R.color.black));
			}
			viewHolder.stateTextView.setText(StateDesc[accept.state]);
			// acType 1 overrides both the StateDesc text and the color.
			if (accept.acType == 1) {
				viewHolder.stateTextView.setText("共享人");
				viewHolder.stateTextView.setTextColor(getResources().getColor(R.color.blue));
			}

			// Anonymous rows show a fixed name and the launcher icon in place of the server image,
			// whose URL is Constants.AppHost followed by headImg.
			if (accept.isAnony == 0) {
				viewHolder.nameTextView.setText(accept.appName);
				ImageLoader.getInstance().displayImage(
						Constants.AppHost + accept.headImg,
						viewHolder.avatarImageView);
			} else {
				viewHolder.nameTextView.setText(R.string.anonymous_user);
				viewHolder.avatarImageView.setImageResource(R.drawable.ic_launcher);
			}
			viewHolder.nameTextView.setOnClickListener(new OnAvatarClickListener(accept));
			viewHolder.avatarImageView.setOnClickListener(new OnAvatarClickListener(accept));
			viewHolder.dateTextView.setText(accept.date);

			return convertView;
		}
		/**
		 * Opens the profile for the bean's appId, passed as the string extra "id"; anonymous beans
		 * get a toast instead.
		 */
		class OnAvatarClickListener implements View.OnClickListener{
			AcceptBean acceptBean;
			public OnAvatarClickListener(AcceptBean acceptBean) {
				super();
				this.acceptBean = acceptBean;
			}

			@Override
			public void onClick(View v) {
				if(acceptBean.isAnony == 0){
					Intent intent = new Intent(getActivity(), UserInfoJActivity.class);
					intent.putExtra("id", "" + acceptBean.appId);
					startActivity(intent);
				}else{
					ToastUtil.showToast("不能查看匿名用户资料");
				}
			}
		}
		/**
		 * Maps getView's action codes to effects: codes 2, 5, 6, 7 and 8 call processAccept with
		 * states 1, 5, 2, 6 and 3, with code 6 passing user 0 so the local name is sent; codes 1
		 * and 4 open activities, 9 opens the apply dialog and 10 sends a reminder.
		 */
		class OnBtnClickListener implements View.OnClickListener{
			int type;
			AcceptBean accept;
			public OnBtnClickListener(int type, AcceptBean accept) {
				super();
				this.type = type;
				this.accept = accept;
			}

			@Override
			public void onClick(View v) {
				switch (type) {
				case 1:
					Intent intent = new Intent(getActivity(),CheckScheduleActivity.class);
					// Reads the host's task, so it must be set by the time a row is clicked.
					intent.putExtra("taskId", taskInfoActivity.task.id);
					intent.putExtra("userId", accept.appId);
					// The username extra is left out for anonymous beans.
					if (accept.isAnony == 0) {
						intent.putExtra("username", accept.appName);
					}
					startActivity(intent);
					break;
				case 2:
					processAccept(accept.id, accept.appId, 1, accept.isAnony,
							accept.notifyTime);
					break;
				case 3:
					showApplyDialog(accept.id, accept.appId, 1);
					break;
				case 4:
					Intent inputDynamiceIntent = new Intent(getActivity(), SendActivity.class);
					inputDynamiceIntent.putExtra("se", 0);
					inputDynamiceIntent.putExtra("lock", 1);
					inputDynamiceIntent.putExtra("taskId", taskInfoActivity.task.id);
					inputDynamiceIntent.putExtra("isAnony", accept.isAnony);
					// The static ImageFile.Type is set before SendActivity starts. The result goes
					// to the host activity's onActivityResult, not to this fragment.
					ImageFile.Type = 3;
					getActivity().startActivityForResult(inputDynamiceIntent, TaskInfoActivity.UpdateScheduleActivity);
					break;
				case 5:
					processAccept(accept.id, accept.appId, 5, accept.isAnony, accept.notifyTime);
					break;
				case 6:
					processAccept(accept.id,0,2,accept.isAnony,accept.notifyTime);
					break;
				case 7:
					processAccept(accept.id, accept.appId, 6, accept.isAnony, accept.notifyTime);
					break;
				case 8:
					processAccept(accept.id, accept.appId, 3, accept.isAnony,
							accept.notifyTime);
					break;
				case 9:
					showApplyDialog(accept.id, accept.appId, 1);
					break;
				case 10:
					ShowWarnOf(accept.id, accept.appId,taskInfoActivity.task.id);
					break;
				}
			}
		}

		void ShowWarnOf(int processId,int userId,int taskId){
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("U", "" + userId);
			map.put("I", "" + processId);
			map.put("M", ActivityCollector.GetlocalName(getActivity(),1));
			map.put("P", ""+taskId);
			taskInfoActivity.showProgressDialog();
			taskInfoActivity.ShowWarnOf( map, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					taskInfoActivity.cancleProgressDialog();
					int retStr = response.optInt("RetStr");
					switch (retStr) {
					case 0:
						ToastUtil.showToast("成功提示此用户完成任务。");
						break;
					case 1:
						ToastUtil.showToast("提醒失败，可能是此纪录状态已更新。");
						break;
					case 2:
						ToastUtil.showToast("提醒失败，请勿频繁使用此功能。");
						break;
					default:
						ToastUtil.showToast("操作失败，请检查是否有此权限。");
						break;
					}
				}
			});
		}
		
		/**
		 * Caches each row's views so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {

			ImageView avatarImageView;
			TextView nameTextView;
			TextView dateTextView;
			TextView stateTextView;
			Button allowApplyBtn;
			Button applyFinishBtn;
			Button refuseFinishBtn;
			Button allowFinishBtn;
			Button checkSchedultBtn;
			Button warnof;
			Button updateSchedultBtn;
			Button giveupBtn;
			Button acceptTaskBtn;

			public ViewHolder(View v) {
				avatarImageView = (ImageView) v
						.findViewById(R.id.taskpart_headimg);
				nameTextView = (TextView) v.findViewById(R.id.taskpart_name);
				dateTextView = (TextView) v.findViewById(R.id.taskpart_date);
				stateTextView = (TextView) v.findViewById(R.id.taskpart_state);
				applyFinishBtn = (Button) v
						.findViewById(R.id.taskpart_apply_finish);
				refuseFinishBtn = (Button) v
						.findViewById(R.id.taskpart_refuse_finish);
				allowFinishBtn = (Button) v
						.findViewById(R.id.taskpart_allow_finish);
				checkSchedultBtn = (Button) v
						.findViewById(R.id.taskpart_checkschedule);
				warnof = (Button) v
						.findViewById(R.id.taskpart_warnof);
				updateSchedultBtn = (Button) v
						.findViewById(R.id.taskpart_updateschedule);
				giveupBtn = (Button) v.findViewById(R.id.taskpart_giveup);
				acceptTaskBtn = (Button) v
						.findViewById(R.id.taskpart_accepttask);
				allowApplyBtn = (Button) v
						.findViewById(R.id.taskpart_allowapply);
			}
		}

		private void setBtnVisible(ViewHolder viewHoler, boolean applyVisible,
				boolean refuseVisible, boolean allowVisible,
				boolean checkSchedultVisible, boolean updateSchedultVisible) {
			viewHoler.applyFinishBtn.setVisibility(applyVisible ? View.VISIBLE
					: View.GONE);
			viewHoler.refuseFinishBtn
					.setVisibility(refuseVisible ? View.VISIBLE : View.GONE);
			viewHoler.allowFinishBtn.setVisibility(allowVisible ? View.VISIBLE
					: View.GONE);
			viewHoler.checkSchedultBtn
					.setVisibility(checkSchedultVisible ? View.VISIBLE
							: View.GONE);
			viewHoler.updateSchedultBtn
					.setVisibility(updateSchedultVisible ? View.VISIBLE
							: View.GONE);
		}

		/**
		 * Opens the apply dialog; Apply sends processAccept with the given state, the checkbox's
		 * isAnony and applyTaskType as notifyTime. Example: ticking anonymous and checking the
		 * third option sends C=1 and E=2.
		 */
		void showApplyDialog(final int processId, final int userId,
				final int state) {
			// Reset so a dialog closed without a radio or checkbox change sends 0 for both.
			applyTaskType = 0;
			isAnony = 0;
			View applyView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_applytask, null);
			final CheckBox anonyCheck = (CheckBox) applyView
					.findViewById(R.id.applytask_anony);
			MultiLayoutRadioGroup multiLayoutRadioGroup = (MultiLayoutRadioGroup) applyView
					.findViewById(R.id.radiogroup);
			multiLayoutRadioGroup
					.setOnCheckedChangeListener(new MultiLayoutRadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								MultiLayoutRadioGroup group, int checkedId) {
							// Linear search of checkIds; an id not in the array leaves
							// applyTaskType unchanged.
							for (int i = 0; i < checkIds.length; i++) {
								if (checkIds[i] == checkedId) {
									applyTaskType = i;
									break;
								}
							}
						}
					});
			anonyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						isAnony = 1;
					} else {
						isAnony = 0;
					}
				}
			});

			applyView.findViewById(R.id.applytask_apply)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the request; the choices were already
							// stored in the fields it reads.
							applyDialog.dismiss();
							processAccept(processId, userId, state, isAnony,
									applyTaskType);
						}
					});
			applyView.findViewById(R.id.applytask_cancle)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							applyDialog.dismiss();
						}
					});
			applyView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// applyDialog always holds the latest dialog, and both buttons dismiss whatever it holds.
			applyDialog = new AlertDialog.Builder(getActivity())
					.setView(applyView).create();
			applyDialog.show();
		}

		void processAccept(final int processId, final int userId,
				final int state, final int isAnony, final int notifyTime) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("I", "" + processId);
			if (userId == 0) {
				map.put("A", ActivityCollector.GetlocalName(getActivity(),1));
			} else {
				map.put("A", "" + userId);
			}
			map.put("S", "" + state);
			map.put("E", "" + notifyTime);
			map.put("C", "" + isAnony);
			// The progress dialog stays up until onResponse; the host's processAccept performs the
			// request.
			taskInfoActivity.showProgressDialog();
			taskInfoActivity.processAccept(map,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							taskInfoActivity.cancleProgressDialog();
							// A missing RetStr reads as 0 and counts as success; codes above 5
							// show no toast.
							int retStr = response.optInt("RetStr");
							switch (retStr) {
							case 0:
								ToastUtil.showToast("成功更新用户状态");
								// Follows the reminder choice sent with this change.
								if (notifyTime > 0)
									ToastUtil.showToast("提醒功能将在再次进入节点App时生效");
								// On success the host reloads the participants through
								// jsonAccept(true).
								if (taskInfoActivity != null) {
									taskInfoActivity.jsonAccept(true);
								}
								break;
							case 1:
								ToastUtil.showToast("更新失败，未找到记录");
								break;
							case 2:
								ToastUtil.showToast("参数传递出错");
								break;
							case 3:
								ToastUtil.showToast("用户无权设置此人为完成");
								break;
							case 4:
								ToastUtil.showToast("非法参数");
								break;
							case 5:
								ToastUtil.showToast("接收人数已满");
								break;
							}
						}
					});
		}
	}
}
