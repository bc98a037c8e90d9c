/*
 * Shows the user's tasks on two swipeable pages, each a MyTaskFragment created with Type 0 or Type
 * 1, kept in step with a two-button radio group. Checking a button moves the pager, and selecting
 * a page checks the matching button. One request fetches all task titles. parseData splits them by
 * taskType and hands each list to the fragment in the matching slot of the shared fragments array.
 * The adapter overwrites those slots with the instances the pager really uses, so setData reaches
 * the fragments on screen.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.TaskTitle;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.fragment.MyTaskFragment;
import com.TelnoFen.node.ui.view.HeadView;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.JsonUtil;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MyTaskActivity extends BaseActivity{
	ViewPager viewPager;
	RadioButton sendRadoButton,receiveButton;
	/**
	 * Slot 0 is the send list (Type 0) and slot 1 the receive list (Type 1); getCount uses the
	 * array length, so the pager has exactly these two pages.
	 */
	MyTaskFragment[] fragments = new MyTaskFragment[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytask);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("我的任务");
		mHeadView.setRightVisible(View.GONE);
		
		MyTaskFragment sendFragment = new MyTaskFragment();
		MyTaskFragment receiveFragment = new MyTaskFragment();
		Bundle sendBundle = new Bundle();
		Bundle receiveBundle = new Bundle();
		sendBundle.putInt("Type", 0);
		receiveBundle.putInt("Type", 1);
		sendFragment.setArguments(sendBundle);
		receiveFragment.setArguments(receiveBundle);
		
		fragments[0] = sendFragment;
		fragments[1] = receiveFragment;
		
		sendRadoButton = (RadioButton) findViewById(R.id.mytask_send_btn);
		receiveButton = (RadioButton) findViewById(R.id.mytask_receive_btn);
		
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int index = 0;
				// Only the receive button maps to page 1; any other id leaves index at 0.
				switch (checkedId) {
				case R.id.mytask_send_btn:
					index = 0;
					break;
				case R.id.mytask_receive_btn:
					index = 1;
					break;
				}
				viewPager.setCurrentItem(index);
			}
		});
		loadData();
	}
	
	void loadData(){
		HashMap<String, String> map = new HashMap<String, String>();
		// "I" and "U" both carry the same GetlocalName(this, 1) value.
		map.put("I", ActivityCollector.GetlocalName(this, 1));
		map.put("F", "1");
		map.put("U", ActivityCollector.GetlocalName(this, 1));
		showProgressDialog();
		jsonTaskTitle(map,new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray jsonArray) {
				cancleProgressDialog();
				AppLog.e(jsonArray);
				parseData(jsonArray);
			}
		});
	}
	
	/**
	 * taskType 0 goes to the send list and every other value goes to the receive list. For
	 * example, types 0, 1, 0 give the send page two items and the receive page one.
	 */
	void parseData(JSONArray response){
		List<TaskTitle> taskTitleList = JsonUtil.parseTaskTile(response);
		List<TaskTitle> sendTaskList = new ArrayList<TaskTitle>();
		List<TaskTitle> receiveTaskList = new ArrayList<TaskTitle>();
		for (int i = 0; i < taskTitleList.size(); i++) {
			TaskTitle taskTitle = taskTitleList.get(i);
			if (taskTitle.taskType == 0) {
				sendTaskList.add(taskTitle);
			}
			else {
				receiveTaskList.add(taskTitle);
			}
		}
		// Writes to whatever is in the array at that moment, which after instantiateItem is the
		// fragment the pager is showing.
		fragments[0].setData(sendTaskList);
		fragments[1].setData(receiveTaskList);
	}
	
	
	class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a recreation the system's restored fragments are shown, not the new instances.
			fragments[position] = (MyTaskFragment) super.instantiateItem(container, position);
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
			// Page 0 checks the send button and any other page checks receive, keeping the radio
			// group in line with swipes.
			if (position == 0) {
				sendRadoButton.setChecked(true);
			}
			else {
				receiveButton.setChecked(true);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
}
