/*
 * Generic list adapter for feed items, mainly Moments and Task. It inflates the grid_item layout
 * into the shared ViewHolder. Filling the row's views is left to
 * OnItemValueSetListener.onSetValue, and every tap goes to a ClickEventListener with the bound
 * item. The add and update methods change one backing list in place and notify the view. The first
 * and last item ids read the id of a Moments or Task.
 */
package com.TelnoFen.node.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.bean.Moments;
import com.TelnoFen.node.bean.Task;
import com.TelnoFen.node.event.ClickEventListener;
import com.TelnoFen.node.event.OnItemValueSetListener;
import com.TelnoFen.node.ui.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter<T> extends BaseAdapter {
	private List<T> mDatas;
	private Context mContext;
	private ClickEventListener<T> clickListener;
	private OnItemValueSetListener<T> valueListener;

	float x1, x2, y1, y2;

	public ListItemAdapter(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Stores the caller's list reference, so the later add and update calls change that same list.
	 */
	public void setData(List<T> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty, so the list can be shown before setData is called.
		return mDatas != null ? mDatas.size() : 0;
	}

	public List<T> getData(){
		return mDatas;
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 取得最后一条数据的id
	public int getLastItemId() {
		int id = 0;
		if (mDatas != null && mDatas.size() > 0) {
			int position = mDatas.size();
			T t = mDatas.get(position - 1);
			if (t instanceof Moments) {
				id = ((Moments) t).id;
			} else if (t instanceof Task) {
				id = ((Task) t).id;
			}
		}
		return id;
	}
	
	/**
	 * Same as getLastItemId, but reads the first item. For example, a list of Task ids 9, 7, 5
	 * gives 9 here and 5 there.
	 */
	public int getFirstItemId(){
		int id = 0;
		if (mDatas != null && mDatas.size() > 0) {
			T t = mDatas.get(0);
			if (t instanceof Moments) {
				id = ((Moments) t).id;
			} else if (t instanceof Task) {
				id = ((Task) t).id;
			}
		}
		return id;
	}

	public void setClickEventListener(ClickEventListener<T> listener) {
		this.clickListener = listener;
	}

	public void setItemValueListener(OnItemValueSetListener<T> valueListener) {
		this.valueListener = valueListener;
	}

	public void addData(T item) {
		if (mDatas == null) {
			mDatas = new ArrayList<T>(0);
		}
		mDatas.add(item);
		notifyDataSetChanged();
	}

	public void addMoreData(List<T> datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<T>(0);
		}
		// A null batch appends nothing, but the view is still notified.
		List<T> temp = datas == null ? new ArrayList<T>(0) : datas;
		mDatas.addAll(temp);
		notifyDataSetChanged();
	}

	/**
	 * Prepends the batch and keeps its order: existing ids 3, 2 plus new 5, 4 give 5, 4, 3, 2. It
	 * rebuilds through a temporary list so mDatas keeps its identity. A null batch changes nothing
	 * and sends no notification.
	 */
	public void addNewerData(List<T> datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<T>(0);
		}
		if (datas != null) {
			List<T> newDataSource = new ArrayList<T>(0);
			newDataSource.addAll(datas);
			newDataSource.addAll(mDatas);
			mDatas.clear();
			mDatas.addAll(newDataSource);
			notifyDataSetChanged();
		}
	}

	public void updateData(List<T> datas) {
		if (mDatas == null) {
			mDatas = new ArrayList<T>(0);
		}
		mDatas.clear();
		// Clears first and then copies, so datas must be non-null.
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Lookups for a row's views run once, when it is inflated; later rows reuse the holder from
	 * the tag. The item-specific values are filled by valueListener on every call. Listeners are
	 * set again each time because a recycled row now shows a different item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item, null);
			holder.convertView = convertView;
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.CUserHandImg);
			holder.nameBtn = (RelativeLayout) convertView
					.findViewById(R.id.username_area);
			holder.positionBtn = (RelativeLayout) convertView
					.findViewById(R.id.address_area);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.CUserTaskTime);
			holder.tv_type = (TextView) convertView
					.findViewById(R.id.CUserTaskType);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.CUserAddress);
			holder.tv_name = (TextView) convertView.findViewById(R.id.CUserName);
			holder.shareBtn = (ImageView) convertView
					.findViewById(R.id.CUserCIMG3);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.CUserInfo);
			holder.gridview = (NoScrollGridView) convertView
					.findViewById(R.id.gridview);
			holder.Recid = (TextView) convertView.findViewById(R.id.zwf1);
			holder.commentBtn = (RelativeLayout) convertView
					.findViewById(R.id.comment_area);
			holder.tv_cmtsCount = (TextView) convertView
					.findViewById(R.id.CUserCount2);
			holder.likeBtn = (RelativeLayout) convertView
					.findViewById(R.id.like_area);
			holder.tv_likeCount = (TextView) convertView
					.findViewById(R.id.CUserCount1);
			holder.tv_likeContainer = (TextView) convertView
					.findViewById(R.id.CzanUser);
			holder.commentsContainer = (LinearLayout) convertView
					.findViewById(R.id.comments_container);

			// //////////任务///////////
			holder.taskLayout = (RelativeLayout) convertView
					.findViewById(R.id.taskitem_tasklayout);
			holder.taskMoney = (TextView) convertView
					.findViewById(R.id.taskitem_money);
			holder.taskRmoney = (TextView) convertView
					.findViewById(R.id.taskitem_rmoney);
			holder.taskSDate = (TextView) convertView
					.findViewById(R.id.taskitem_sdate);
			holder.taskEDate = (TextView) convertView
					.findViewById(R.id.taskitem_edate);
			holder.taskContent = (TextView) convertView
					.findViewById(R.id.taskitem_content);
			holder.goodImageView = (ImageView) convertView
					.findViewById(R.id.taskitem_good);
			holder.seeTextView = (TextView) convertView.findViewById(R.id.griditem_see);
			holder.deleteTextView = (TextView) convertView.findViewById(R.id.griditem_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final T t = mDatas.get(position);
		if (valueListener != null) {
			valueListener.onSetValue(holder, t);
		}
		setListener(holder, t);
		return convertView;
	}

	/**
	 * Every listener captures the item bound at this moment, so a recycled row's taps always
	 * report its current item. The delete listener is attached only for Moments rows.
	 */
	private void setListener(final ViewHolder holder, final T obj) {
		holder.positionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onPositionClick(v, obj);
			}
		});
		holder.shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onShareClick(v, obj);
			}
		});
		holder.commentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onCommentClick(v, obj);
			}
		});
		holder.likeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onLikeClick(v, obj);
			}
		});
		holder.iv_avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// Moments and Task both go to onAvatarClick. Any other item type makes an
					// avatar tap do nothing.
					if (obj instanceof Moments) {
						clickListener.onAvatarClick(obj);
					} else if (obj instanceof Task) {
						clickListener.onAvatarClick(obj);
					}
				}
			}
		});

		holder.nameBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					if (obj instanceof Moments) {
						clickListener.onAvatarClick(obj);
					} else if (obj instanceof Task) {
						clickListener.onAvatarClick(obj);
					}
				}
			}
		});
		if(obj instanceof Moments){
			holder.deleteTextView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.showDeleteMoment(obj);
					}
				}
			});
		}
		
		// The whole-row tap passes the row's root view, stored in holder.convertView, together
		// with the item.
		holder.convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(holder.convertView, obj);
				}
				
			}
		});
	}

}
