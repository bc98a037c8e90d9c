package com.TelnoFen.node.event;

import android.view.View;

import com.TelnoFen.node.bean.SeekEntity;

/**
 * 动态item监听事件
 *
 */
public interface ClickEventListener<T> {

	/**
	 * 头像监听
	 * 
	 * @param model
	 */
	void onAvatarClick(T model);

	/**
	 * 点赞监听
	 * 
	 * @param view
	 * @param model
	 */
	void onLikeClick(View view, T model);

	/**
	 * 评论监听
	 * 
	 * @param view
	 * @param model
	 */
	void onCommentClick(View view, T model);
	
	/**
	 * 名字监听
	 * @param model
	 */
	void onNameClick(T model);

	/**
	 * 分享监听
	 * @param model
	 */
	void onShareClick(View view, T model);

	/**
	 *ItemClick
	 * @param view
	 * @param model
	 */
	void onItemClick(View view, T model);

	/**
	 * 点击地址
	 * @param view
	 * @param model
	 */
	void onPositionClick(View view, T model);


	/**
	 * 长按评论操作
	 * @param view
	 * @param pid
	 * @param seekEntity
	 */
	void onCommentLongClick(View view, int pid, SeekEntity seekEntity);

	/**
	 * Passes the moment id and the tapped comment; MomentOperation treats a comment with uid 0 as
	 * no comment.
	 */
	void onWholeCommentClick(View view, int pid, SeekEntity seekEntity);

	/**
	 * Asks for confirmation before deleting the given item.
	 */
	void showDeleteMoment(T model);


}
