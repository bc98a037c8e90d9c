/*
 * Public holder of the views in one grid_item row. ListItemAdapter.getView fills it once per
 * inflated row and stores it in the view tag, and OnItemValueSetListener implementations write
 * item data into these fields.
 */
package com.TelnoFen.node.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelnoFen.node.ui.view.NoScrollGridView;

public class ViewHolder {
	/**
	 * The row's root view, used by ListItemAdapter as the target for whole-row taps.
	 */
	public View convertView;
	//头像 姓名 类别 地址 日期
	public ImageView iv_avatar;
	public RelativeLayout nameBtn,positionBtn;
	public TextView tv_date,tv_type,tv_address,tv_name;
	//分享
	public ImageView shareBtn;
	//内容
	public TextView tv_content;
	//图片九宫格
	public NoScrollGridView gridview;
	public TextView Recid;//zwf
	//评论
	public RelativeLayout commentBtn;
	public TextView tv_cmtsCount;
	//赞 
	public RelativeLayout likeBtn; 
	public TextView tv_likeCount; 
	public TextView tv_likeContainer;  //只顯示赞
	public LinearLayout commentsContainer;
	
	/**
	 * Views used only for Task rows.
	 */
	public RelativeLayout taskLayout;
	public TextView taskMoney,taskRmoney,taskSDate,taskEDate,taskContent,seeTextView,deleteTextView;
	public ImageView goodImageView;
	
}
