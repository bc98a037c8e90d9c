/*
 * Handles taps on moment list items: opening a poster's profile or map spot, sharing, liking,
 * commenting, and deleting moments or comments. Server calls go through the BaseActivity's request
 * methods; each shows a progress dialog, and its success listener hides it, then edits the Moments
 * objects held by the ListItemAdapter and calls notifyDataSetChanged. Comment input is passed on
 * to the UICallBack. Local edits find a moment by id in the adapter's list, and a uid or recid of
 * 0 marks the current user.
 */
package com.TelnoFen.node.event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.bean.LikePeople;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.SeekEntity;
import com.TelnoFen.node.ui.activity.BaseActivity;
import com.TelnoFen.node.ui.activity.MapViewActivity;
import com.TelnoFen.node.ui.activity.UserInfoJActivity;
import com.TelnoFen.node.ui.adapter.ListItemAdapter;
import com.TelnoFen.node.util.ActivityCollector;
import com.TelnoFen.node.util.PromptUtil;
import com.TelnoFen.node.util.ToastUtil;
import com.TelnoFen.node.util.UmengShare;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类说明：momentItem操作类
 */
public class MomentOperation implements ClickEventListener<Moments> {
	private final static String TAG = "MomentOperation";

	private BaseActivity mContext;

	private ListItemAdapter<Moments> adapter;

	private UICallBack uiCallBack;

	/**
	 * Labels indexed by the see field from 0 to 3; getSeeText maps each value to one of them.
	 */
	public static String[] MomentStrings = {"仅自己可见", "好友可见", "公司可见", "所有人可见"};


	/**
	 * adapter supplies the live list that the add, remove and delete methods edit; uiCallBack may
	 * be null, and then comment taps do nothing.
	 */
	public MomentOperation(BaseActivity ctx, ListItemAdapter<Moments> adapter, UICallBack uiCallBack) {
		mContext = ctx;
		this.adapter = adapter;
		this.uiCallBack = uiCallBack;
	}

	@Override
	public void onLikeClick(View view, Moments model) {
		// The same request serves both like and unlike with Pt 1; the response handler decides
		// which by reading isLiked.
		inputPraise(model.id, 1, model);
	}

	@Override
	public void onCommentClick(View view, Moments model) {
		if (uiCallBack != null) {
			// Passes null as the SeekEntity, the same value onWholeCommentClick passes when the
			// tapped comment is the user's own.
			uiCallBack.callBack(view, model.id, null);
		}
	}

	@Override
	public void onNameClick(Moments model) {
		// Profile opens only when isAnony is 0; recid goes out as a string extra named id.
		if (model.isAnony == 0) {
			Intent intent = new Intent(mContext, UserInfoJActivity.class);
			intent.putExtra("id", model.recid + "");
			mContext.startActivity(intent);
		} else {
			ToastUtil.showToast("不能查看匿名用户资料");
		}
	}

	@Override
	public void onAvatarClick(Moments model) {
		// Same check and target as onNameClick, so avatar and name taps behave alike.
		if (model.isAnony == 0) {
			Intent intent = new Intent(mContext, UserInfoJActivity.class);
			intent.putExtra("id", model.recid + "");
			mContext.startActivity(intent);
		} else {
			ToastUtil.showToast("不能查看匿名用户资料");
		}
	}

	@Override
	public void onItemClick(View v, Moments item) {
	}

	@Override
	public void onShareClick(View view, Moments model) {
		// The cast requires the view to sit inside a BaseActivity, or it throws
		// ClassCastException.
		BaseActivity activity = (BaseActivity)view.getContext();
		UmengShare umengShare = UmengShare.getInstance(activity);
		// The share link carries the moment's sid as its PTime query value.
		umengShare.openShareWindows(activity, "http://www.moments.example/ShareDynamicPage.aspx?PTime=" + model.sid, umengShare.getMomentTitle(model));
	}

	@Override
	public void onPositionClick(View view, Moments model) {
		Intent intent = new Intent(mContext, MapViewActivity.class);
		// mapX is read as latitude and mapY as longitude; a non-numeric string throws
		// NumberFormatException and null throws NullPointerException.
		intent.putExtra("latitude", Double.valueOf(model.mapX));
		intent.putExtra("longitude", Double.valueOf(model.mapY));
		mContext.startActivity(intent);
	}

	@Override
	public void onWholeCommentClick(View view, int id, SeekEntity seekEntity) {
		// uid 0 marks the user's own comment, so the callback gets null instead of it.
		if (seekEntity.uid == 0) {
			seekEntity = null;
		}
		if (uiCallBack != null) {
			uiCallBack.callBack(view, id, seekEntity);
		}
	}

	@Override
	public void onCommentLongClick(View view, final int id, final SeekEntity seekEntity) {
		// Only the user's own comments offer deletion; long-pressing any other comment does
		// nothing. Confirming passes the comment id and this moment's id to deleteComment.
		if (seekEntity.uid == 0) {   	//本人
			PromptUtil.showCustomAlertMessage("提示", "确定删除" + seekEntity.content + "吗？", "删除", "取消", mContext, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					deleteComment(seekEntity.id, id);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {

				}
			}, true);
		}
	}

	/**
	 * 删除评论
	 * @param id
	 * @param seekEntity
	 */
	public void removeComment(int id, SeekEntity seekEntity) {
		// Finds the first moment with a matching id, removes the comment whose id equals
		// seekEntity.id, lowers commentCount by one and refreshes. If no moment matches, nothing
		// changes and no toast shows.
		List<Moments> datas = adapter.getData();
		if (datas != null) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				Moments temp = datas.get(i);   //每一个元素
				if (temp.id == id) {    //判定朋友圈
					if (temp.seekList == null) {
						temp.seekList = new ArrayList<>(0);
					}
					temp.seekList.remove(seekEntity);    //移除回复
					// The count drops whether or not remove found a matching comment.
					temp.commentCount -= 1;
					adapter.notifyDataSetChanged();
					ToastUtil.showToast("删除成功");
					// Returning here means the refresh and toast run only when a moment was found.
					return;
				}
			}
		}
	}

	/**
	 * 添加评论
	 * @param id    动态ID
	 * @param seekEntity   回复
	 */
	public void addComment(int id, SeekEntity seekEntity) {
		// Appends to the matching moment's seekList and raises commentCount by one, e.g. a count
		// of 3 with two loaded comments becomes 4 with three. Unlike removeComment, the adapter
		// refreshes even when no moment matches.
		List<Moments> datas = adapter.getData();
		if (datas != null) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				Moments temp = datas.get(i);   //每一个元素
				if (temp.id == id) {    //判定朋友圈
					if (temp.seekList == null) {
						temp.seekList = new ArrayList<>(0);
					}
					temp.seekList.add(seekEntity);
					temp.commentCount += 1;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 增加赞
	 * @param id
	 */
	public void addLike(int id, LikePeople likePeople) {
		// Only likeList changes here; inputPraise's handler has already updated isLiked and
		// likeCount.
		List<Moments> datas = adapter.getData();
		if (datas != null) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				Moments temp = datas.get(i);   //每一个元素
				if (temp.id == id) {    //判定朋友圈
					if (temp.likeList == null) {
						temp.likeList = new ArrayList<>(0);
					}
					temp.likeList.add(likePeople);     //添加赞
					break;
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消赞
	 * @param id
	 */
	public void cancelLike(int id, LikePeople likePeople) {
		// The passed LikePeople is removed by list equality, so the result depends on how
		// LikePeople defines equals.
		List<Moments> datas = adapter.getData();
		if (datas != null) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				Moments temp = datas.get(i);   //每一个元素
				if (temp.id == id) {    //判定朋友圈
					if (temp.likeList == null) {
						temp.likeList = new ArrayList<>(0);
					}
					temp.likeList.remove(likePeople);    //移除赞
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the request: P is the moment id, Pt the type, and Ai and An are stored values read
	 * with keys 1 and 2. The success listener hides the progress dialog and then toggles the like.
	 */
	public void inputPraise(final int pId, int pType, final Moments moments) {
		Map<String, String> map = new HashMap<>();
		map.put("P", String.valueOf(pId));
		map.put("Pt", String.valueOf(pType));
		map.put("Ai", ActivityCollector.GetlocalName(mContext, 1));
		map.put("An", ActivityCollector.GetlocalName(mContext, 2));

		mContext.showProgressDialog();
		mContext.inputPraise(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mContext.cancleProgressDialog();
				// Toggles from the local isLiked state: a liked moment becomes unliked with
				// likeCount e.g. 5 to 4 and the entry 0 named 我 removed; otherwise 4 becomes 5 and
				// that entry is added. pId must name the same moment as moments, since the list
				// edit finds it again by id.
				if (moments.isLiked) {
					moments.isLiked = false;
					moments.likeCount --;
					cancelLike(pId, new LikePeople(0, "我"));		//0是自己
				} else {
					moments.isLiked = true;
					moments.likeCount ++;
					addLike(pId, new LikePeople(0, "我"));		//0是自己
				}
			}
		});
	}

	@Override
	public void showDeleteMoment(final Moments moments) {
			// Only the positive button goes on to deleteMoment and the server request.
			new AlertDialog.Builder(mContext)
				.setMessage("您选择了删除此信息，是否确认？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						deleteMoment(moments);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	public void deleteMoment(final Moments moments) {
		Map<String, String> map = new HashMap<>();
		map.put("I", moments.id + "");
		if (moments.recid == 0) {
			map.put("U", ActivityCollector.GetlocalName(mContext, 1));
		} else {
			map.put("U", moments.recid + "");
		}
		mContext.showProgressDialog();
		mContext.deleteDynamice(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mContext.cancleProgressDialog();
				List<Moments> datas = adapter.getData();
				datas.remove(moments);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 删除评论
	 * @param commentId
	 * @param momentId
	 */
	private void deleteComment(final int commentId, final int momentId) {
		// U always comes from the stored value under key 1, read through AppData's context.
		Map<String, String> map = new HashMap<>();
		map.put("I", commentId+"");
		map.put("U", ActivityCollector.GetlocalName(AppData.getContext(), 1));

		mContext.showProgressDialog();
		mContext.deleteSeek(map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mContext.cancleProgressDialog();

				// Setting only the id is enough, because SeekEntity.equals compares ids alone.
				SeekEntity seekEntity = new SeekEntity();   //模拟一条数据
				seekEntity.setId(commentId);
				removeComment(momentId, seekEntity);
			}
		});
	}

	public static void getSeeText(TextView seeTextView, Moments moments) {
		// Each case picks the label with the same index, e.g. see 2 shows the third one; values
		// outside 0 to 3 leave the TextView unchanged.
		switch (moments.see) {
			case 0:
				seeTextView.setText(MomentStrings[0]);
				break;
			case 1:
				seeTextView.setText(MomentStrings[1]);
				break;
			case 2:
				seeTextView.setText(MomentStrings[2]);
				break;
			case 3:
				seeTextView.setText(MomentStrings[3]);
				break;
		}
	}




}
