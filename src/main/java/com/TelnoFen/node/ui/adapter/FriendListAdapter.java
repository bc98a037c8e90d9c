/*
 * Binds Friend records to rows of a contact list whose layout and buttons depend on the int type
 * given at construction: 0 and 3 are the two "apply" lists, with an accept button; 1 is the
 * contact list, with comment and like icons; 2 is a plain list. Rows that start a new sort letter
 * show that letter as a header, which getView finds by calling getSectionForPosition and then
 * getPositionForSection. The host BaseActivity opens profile and edit screens and sends the
 * company invite request. A successful invite marks the Friend and refreshes the list.
 */
package com.TelnoFen.node.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Friend;
import com.TelnoFen.node.log.AppLog;
import com.TelnoFen.node.ui.activity.AddFriendActivity;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.MainActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.Constants;
import com.TelnoFen.node.util.InputUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Holds the caller's list itself, not a copy. The section lookups assume it is sorted by sort
	 * letters.
	 */
	private List<Friend> list = null;
	private BaseActivity mContext;
	/**
	 * Selects the row mode in getView: 0, 1, 2 or 3.
	 */
	int type;
	
	
	public FriendListAdapter(BaseActivity mContext, List<Friend> list, int type) {
		this.mContext = mContext;
		this.list = list;
		this.type = type;
	}
	
	/**
	 * 更新ListView
	 */
	public void updateListView(List<Friend> list){
		// Swaps in the new list reference and redraws. Later changes the caller makes to this list
		// show up on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each recycled row is fully rebound here: texts, visibility and click listeners are set again
	 * for the friend at this position. Type 2 skips everything inside the else branch, including
	 * the letter header. The name, avatar, edit and image bindings at the end run for every type.
	 */
	public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			final Friend friend = list.get(position);
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_friendlist, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// These defaults are later overwritten for type 0, where the same fields get longer
			// sentences.
			viewHolder.noteText.setText(friend.description);
			viewHolder.fTypeText.setText(friend.type);
			if(type == 2){
				viewHolder.letterTextView.setVisibility(View.GONE);
				viewHolder.typeImage.setVisibility(View.INVISIBLE);
				viewHolder.likeImage.setVisibility(View.GONE);
				viewHolder.commentImage.setVisibility(View.GONE);
				viewHolder.acceptBtn.setVisibility(View.GONE);
			}else{
				if(type == 1){//我的联系人 -》 联系人
					viewHolder.modifyText.setVisibility(View.VISIBLE);
					viewHolder.noteText.setText(friend.description);
					if(!TextUtils.isEmpty(friend.type)){
						viewHolder.fTypeText.setText(friend.type);
					}
					viewHolder.acceptBtn.setVisibility(View.GONE);
					viewHolder.likeImage.setVisibility(View.VISIBLE);
					viewHolder.commentImage.setVisibility(View.VISIBLE);
					
					viewHolder.commentImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Routes the comment into MainActivity's shared write area. It sets
							// seek type 2 and the target id to this friend's fId, then shows the
							// area, focuses the input, sets a hint and opens the soft keyboard.
							MainActivity main = (MainActivity) mContext;
							main.setSeekType(2);
							main.setId(friend.fId);
							main.setWriteAreaVisible(true);
							main.setEditFocus();	
							EditText et = (EditText) main.getEditText();
							et.setHint("评论不能删除，请勿恶意评论");
							InputUtil.showSoftInputPanel(main.getEditText());
						}
					});
					
					viewHolder.likeImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							ToastUtil.showToast("请到用户资料页面点赞");
						}
					});
				}else if(type == 0 || type ==3){//申请联系人 和 申请公司
					viewHolder.likeImage.setVisibility(View.GONE);
					viewHolder.commentImage.setVisibility(View.GONE);
					viewHolder.acceptBtn.setVisibility(View.VISIBLE);
					if(type ==0){
						viewHolder.acceptBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Opens AddFriendActivity with flag 1. It passes the requester's
								// fId and name and this request's own id, all as strings. Request
								// code 1 lets the host's onActivityResult tell this result apart.
								Intent addIntent = new Intent(mContext,AddFriendActivity.class);
								addIntent.putExtra("flag", 1);
								addIntent.putExtra("pUi", friend.fId+ ""); 
								addIntent.putExtra("pUn", friend.getName());
								addIntent.putExtra("id", friend.id+"");
								mContext.startActivityForResult(addIntent, 1);
							}
						});
						
					}else{
						viewHolder.acceptBtn.setText("邀请加入公司");
						
						// Widens the button to fit its longer company-invite label. The cast
						// assumes the button's parent is a RelativeLayout.
						RelativeLayout.LayoutParams relativeParams = (LayoutParams) viewHolder.acceptBtn.getLayoutParams();
						relativeParams.width = LayoutParams.WRAP_CONTENT; 
						viewHolder.acceptBtn.setLayoutParams(relativeParams);
						// After a successful invite, addComProc sets isInvited and refreshes the
						// list. The button then loses its listener, so a friend can't be invited
						// twice from this row.
						if(friend.isInvited){
							viewHolder.acceptBtn.setOnClickListener(null);
						}else{
							viewHolder.acceptBtn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									addComProc(friend);
								}
							});
						}
						
					}
				}
				
				
			// 根据position获取分类首字母的Char ascii值
			int section = getSectionForPosition(position);

			// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == getPositionForSection(section)) {
				// With sort letters A, A, B, positions 0 and 2 are the first of their letter, so
				// they get headers. Position 1 maps back to 0, so its header is hidden.
				viewHolder.letterTextView.setVisibility(View.VISIBLE);
				viewHolder.letterTextView.setText(friend.getSortLetters());
			} else {
				viewHolder.letterTextView.setVisibility(View.GONE);
			}
			// 显示特殊好友图标
			if(friend.isAttention == 1&&type != 3){
				// The special-friend icon shows only when isAttention is 1. It never shows in the
				// company list (type 3), and the type 0 block below hides it too.
				viewHolder.typeImage.setVisibility(View.VISIBLE);
			}else{
				viewHolder.typeImage.setVisibility(View.INVISIBLE);
			}
			
			//申请好友不显示特殊好友图标
			if(type == 0){
				viewHolder.noteText.setText("于"+friend.description+"申请添加您为好友");
				if(!TextUtils.isEmpty(friend.type)){
					viewHolder.fTypeText.setText("并设定他同您的关系为："+friend.type);
				}
				viewHolder.typeImage.setVisibility(View.INVISIBLE);
			}
			
			
		}
			viewHolder.nameTextView.setText(friend.getName());

			viewHolder.avatar.setOnClickListener(new AvatarClickListener(friend));
			viewHolder.nameTextView.setOnClickListener(new AvatarClickListener(friend));
			//点击编辑
			viewHolder.modifyText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent modifyIntent = new Intent(mContext, AddFriendActivity.class);
					// Passes the whole friend as a JSON string, keyed by the Friend class name,
					// with flag 2. This lets AddFriendActivity open in edit mode with this
					// friend's data.
					modifyIntent.putExtra(Friend.class.getName(), new Gson().toJson(friend));
					modifyIntent.putExtra("flag", 2);
					mContext.startActivity(modifyIntent);
				}
			});
			// The avatar field is a path, so the host prefix is prepended before ImageLoader loads
			// it into the view.
			ImageLoader.getInstance().displayImage(
					Constants.AppHost+friend.avatar, viewHolder.avatar);
		return view;
	}
			
	/**
	 * Caches the row's views in the view's tag, so recycled rows skip findViewById. Inside this
	 * class the name shadows the package-level ViewHolder.
	 */
	static class ViewHolder {
		TextView letterTextView;//首字符表示
		TextView nameTextView;//昵称
		RelativeLayout listLayout;//整行的点击相应
		ImageView avatar;
		ImageView typeImage;//特殊好友标示
		ImageView commentImage;
		ImageView likeImage;
		Button acceptBtn;
		TextView noteText;
		TextView fTypeText;
		TextView modifyText;//编辑 点击编辑好友关系标签
		public ViewHolder(View view) {
			letterTextView = (TextView) view.findViewById(R.id.friendlist_letter);
			nameTextView = (TextView) view.findViewById(R.id.friendlist_name);
			listLayout = (RelativeLayout) view.findViewById(R.id.friendlist_layout);
			avatar = (ImageView) view.findViewById(R.id.friendlist_avatar);
			typeImage = (ImageView) view.findViewById(R.id.friendlist_type);
			commentImage = (ImageView) view.findViewById(R.id.friendlist_comment);
			likeImage = (ImageView) view.findViewById(R.id.friendlist_like);
			acceptBtn = (Button) view.findViewById(R.id.friendlist_accept);
			noteText = (TextView) view.findViewById(R.id.friendlist_note);
			fTypeText = (TextView) view.findViewById(R.id.friendlist_ftype);
			modifyText = (TextView) view.findViewById(R.id.friendlist_modify);
		}
		
	}
	
	/**
	 * 邀请加入公司
	 */
	void addComProc(final Friend friend){
		// Shows the progress dialog before sending the request. The response listener dismisses
		// it.
		mContext.showProgressDialog();
		Map<String, String> params = new HashMap<>();
		// U and N are values from ActivityCollector.GetlocalName with keys 1 and 6. L is the
		// invited friend's fId.
		params.put("U", ActivityCollector.GetlocalName(AppData.getContext(), 1));
		params.put("N", ActivityCollector.GetlocalName(AppData.getContext(), 6));
		params.put("L", String.valueOf(friend.fId));
		mContext.sAddComProc(params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				AppLog.w(response);
				mContext.cancleProgressDialog();
				// optInt gives 0 when RetStr is absent, so a missing field counts as failure. Only
				// 1 marks the friend invited.
				int retStr = response.optInt("RetStr");
                if(retStr == 1){
                	ToastUtil.showToast("邀请成功");
                	friend.isInvited = true;
                	notifyDataSetChanged();
                }else{
                	ToastUtil.showToast("失败");
                }
			}
			
		});
	}
	/**
	 * Opens UserInfoJActivity for the friend's fId. One instance is attached to both the avatar
	 * and the name.
	 */
	class AvatarClickListener implements OnClickListener {

		Friend friend;

		public AvatarClickListener(Friend friend) {
			this.friend = friend;
		}
		
		
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, 
					UserInfoJActivity.class);
			intent.putExtra("id", friend.fId + "");
			mContext.startActivity(intent);
		}

	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan on each call, so binding one row costs O(n). It compares the uppercased
		// first character with the char code from getSectionForPosition, and returns -1 when no
		// item matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {		
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter, for example 'B' gives 66. An empty sort
		// string throws StringIndexOutOfBoundsException.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 */
	private String getAlpha(String str) {
		// Takes the first non-blank character in upper case and keeps it only if it is A to Z, so
		// "bob" gives "B" and "9x" gives "#". An empty or all-blank string throws.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
