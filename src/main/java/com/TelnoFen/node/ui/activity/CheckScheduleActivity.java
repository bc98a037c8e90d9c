/*
 * Lists the moments posted for one task by a given user, or by the local user when no userId is
 * passed, and lets the viewer comment on them. onCreate wires a ListItemAdapter whose rows are
 * bound in onSetValue and whose click events go to a MomentOperation; loadData fills it from
 * jsonDynamicTaskList. callBack, the UICallBack handed to MomentOperation, stores the target
 * moment id and an optional reply entity in fields and opens the bottom input bar. The send button
 * runs attemptCommit, which reads those fields, posts the comment with inputSeek and on success
 * adds it through mOperation.addComment.
 */
package com.TelnoFen.node.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.JsonUtil;
import com.TelnoFen.node.util.ListUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.ViewUtil;
import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckScheduleActivity extends BaseActivity implements
	UICallBack,OnItemValueSetListener<Moments>,View.OnClickListener{
	int taskId;
	/**
	 * uId defaults to 0 when the extra is absent, and loadData then queries the local user
	 * instead.
	 */
	int uId;//ta人id
	String username;
	private MomentOperation mOperation;
	ListView listView;
	ListItemAdapter<Moments> momentAdapter;
	private LinearLayout buttonBar,writeArea;
	private EditText editText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkschedule);
		taskId=getIntent().getIntExtra("taskId", 0);
		uId=getIntent().getIntExtra("userId", 0);
		username=getIntent().getStringExtra("username");
		setHeadView(getWindow().getDecorView());
		listView=(ListView) findViewById(R.id.listview);
		buttonBar=(LinearLayout) findViewById(R.id.common_bottom_bar);
		writeArea=(LinearLayout) findViewById(R.id.write_comment_area);
		editText=(EditText) writeArea.findViewById(R.id.comment_text_tv);
		momentAdapter=new ListItemAdapter<Moments>(this);
		momentAdapter.setItemValueListener(this);
		// The adapter is created first because MomentOperation takes it; the adapter then routes
		// its click events back to that same operation.
		mOperation=new MomentOperation(this, momentAdapter, this);
		momentAdapter.setClickEventListener(mOperation);
		listView.setAdapter(momentAdapter);
		setOnTouchOutsideDismiss();
		findViewById(R.id.common_send_btn).setOnClickListener(this);
		loadData();
	}
	
	/**
	 * 设置头部
	 * @param view
	 */
	void setHeadView(View view){
		mHeadView = new HeadView(view);
		// Both a null and an empty username produce the anonymous title.
		if(TextUtils.isEmpty(username))
			mHeadView.setTitle("匿名用户");
		else
			mHeadView.setTitle(username);
		mHeadView.setLeftVisible(View.GONE);
		mHeadView.setRightVisible(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes the comment bar and keyboard; the next press leaves the
		// screen.
		if(buttonBar.getVisibility() == View.VISIBLE){
			buttonBar.setVisibility(View.GONE);
			InputUtil.hideInputMethodPanel(editText);
		}else{
			super.onBackPressed();
		}
	}
	public void setWriteAreaVisible(boolean visiblity) {
		buttonBar.setVisibility(visiblity?View.VISIBLE:View.GONE);		
	}
	public void setEditFocus() {
		editText.requestFocus();	
	}
	public View getEditText() {
		return editText;
	}
	private void setOnTouchOutsideDismiss(){
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setWriteAreaVisible(false);
				InputUtil.hideInputMethodPanel(getEditText());
				v.performClick();
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles item clicks.
				return false;
			}
		});
	}
	
	void loadData(){
		HashMap<String, String>params =new HashMap<String, String>();
		// F is whose task moments to load, S is the task id, and U is always the local viewer.
		if(uId!=0)
			params.put("F", ""+uId);
		else
			params.put("F", ActivityCollector.GetlocalName(this, 1));//如果为0，表示查看自己
		params.put("S", ""+taskId);
		params.put("U", ActivityCollector.GetlocalName(this, 1));
		showProgressDialog();
		jsonDynamicTaskList(params, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray array) {
				cancleProgressDialog();
				// An empty result only shows a toast and leaves any rows already in the adapter.
				List<Moments> momentsList = JsonUtil.parseDynamicResponse(array);
				if (ListUtil.isEmpty(momentsList)) {
					ToastUtil.showToast("没有数据");
				} else {
					momentAdapter.setData(momentsList);
				}
			}
		});
	}

	@Override
	public void onSetValue(ViewHolder holder, final Moments item) {
		holder.tv_content.setText(item.content);
	    holder.Recid.setText(String.valueOf(item.recid));
		if(item.isShowAdds){
			  holder.tv_address.setText(item.address);
			  holder.tv_address.setVisibility(View.VISIBLE);
		  }else{
			  holder.tv_address.setVisibility(View.GONE);
		  }
		  //布局
		  holder.tv_likeCount.setText(String.valueOf(item.likeCount));
		  holder.tv_cmtsCount.setText(String.valueOf(item.seekList == null ? 0 : item.seekList.size()));
		  holder.tv_date.setText(item.createData);
		  // A pid of "0" marks a plain moment. Any other pid links the row to that task's detail
		  // screen.
		  if(item.pid.equals("0")){
			  holder.tv_type.setText("发布了动态:");
		  }else{
			  SpannableString sp = new SpannableString("发布了【任务/动态】:");
				// Indices 3 to 10 (end exclusive) cover exactly "【任务/动态】" in the 11-character
				// string, so only the bracketed part is coloured.
				sp.setSpan(new ForegroundColorSpan(AppData.getColor(R.color.steelblue)), 3, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tv_type.setText(sp);
				holder.tv_type.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(CheckScheduleActivity.this, TaskInfoActivity.class);
						intent.putExtra("id", item.pid);
						startActivity(intent);
					}
				});
		  }
		  //点赞
		  ViewUtil.configLikeContainer(holder.tv_likeContainer, item.likeList);
		  //评论
		  ViewUtil.configCmtsContainer(this, holder.commentsContainer, item.id,
				  item.seekList, mOperation);
		  //用户信息
		  if (item.isAnony == 0) {
			  holder.tv_name.setText(item.recName);
			  // Avatar paths are relative and are prefixed with Constants.AppHost.
			  ImageLoader.getInstance().displayImage(Constants.AppHost+item.avatar, holder.iv_avatar);	
		  }else {//匿名
			  holder.tv_name.setText(R.string.anonymous_user);
			  holder.iv_avatar.setImageResource(R.drawable.ic_launcher);
		  }
		  // The URL list is held in a final local so the grid click listener can pass it, with the
		  // tapped position, to imageBrower.
		  final ArrayList<String> imageUrls = item.imageUrls;
		  //gridview
		  holder.gridview.setAdapter(new NoScrollGridAdapter(this, imageUrls));
		  holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageBrower(position, imageUrls);
			}
		  });
		  //删除按钮是否可见
		  if(item.recid == 0){
			  holder.deleteTextView.setVisibility(View.VISIBLE);
		  }else{
			  holder.deleteTextView.setVisibility(View.GONE);
		  }
		  MomentOperation.getSeeText(holder.seeTextView, item);
	}
	/**
	 * 打开图片查看器
	 * @param position
	 * @param urls
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	@Override
	public void callBack(View v, int id, final SeekEntity entity) {
		// id and entity are kept for attemptCommit. A null entity means a comment on the moment
		// itself rather than a reply.
		this.id=id;
		setWriteAreaVisible(true);
		setEditFocus();
		((EditText)getEditText()).setHint(entity == null ? "":"回复"+entity.name+":");
		this.entity=entity;
		InputUtil.showSoftInputPanel(getEditText());		
	}
	/**
	 * id holds the moment id from the last callBack and stays 0 until callBack runs.
	 */
	int id;

	SeekEntity entity;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_send_btn:
			attemptCommit();
			break;
		}
	}
	/**
	 * 检查评论输入
	 */
	void attemptCommit(){
		// The text is captured before the field is cleared below, and is final so the response
		// listener can use it.
		final String str =editText.getText().toString();
		if(TextUtils.isEmpty(str)){
			ToastUtil.showToast("请输入评论内容");
		}else{
			InputUtil.hideInputMethodPanel(editText);
			editText.setText("");
			editText.setHint("");
			setWriteAreaVisible(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("Tid",id+"");
			params.put("Uid",ActivityCollector.GetlocalName(this, 1));
			params.put("Na",ActivityCollector.GetlocalName(this, 2));
			// Without a reply target, Fid is sent as 0 and FNa as an empty string.
			int fid = 0;
			String fNa="";
			if(entity!=null){
				fid = entity.uid;
				fNa=entity.name+"";
			}
			params.put("Fid",fid+"");
			params.put("FNa",fNa);
			//评论类型：0动态/任务
			params.put("St", str);
			params.put("Tp", "0");
			showProgressDialog();
			// Final copies let the anonymous listener build the local SeekEntity.
			final int fidValue=fid;
			final String fNaValue=fNa;
			inputSeek(params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					cancleProgressDialog();
					if(checkInputSeek(jsonObject)){
						SeekEntity item = new SeekEntity(0,ActivityCollector.GetlocalName(CheckScheduleActivity.this, 3), fidValue, fNaValue, str);
						// On a reply that passes checkInputSeek, RetStr is read as the new
						// comment's id.
						item.id=jsonObject.optInt("RetStr");
						// The comment is added to the list only when a moment id has been set,
						// meaning id is positive.
						if(id > 0&&item!=null)
							mOperation.addComment(id, item);
					}
					
				}
				
			});
			
		}
	}
	
}
