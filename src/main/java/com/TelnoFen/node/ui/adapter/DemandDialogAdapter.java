package com.TelnoFen.node.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.List;

/**
 * One check box per industry for the demand dialog's grid. checkIds holds the checked positions
 * and is the caller's own list: ticking a box adds its position, unticking removes it.
 */
public class DemandDialogAdapter extends BaseAdapter {
	/**
	 * 行业名称，下标即服务器保存的行业id
	 */
	public static String[] DemandArrays = new String[] { "IT/互联网", "通信/电子", "金融/银行", "保险", "房地产",
			"建筑/装修", "制造业", "贸易/零售", "餐饮/酒店", "物流/运输", "教育/培训", "医疗/医药", "文化/传媒", "广告/设计",
			"法律/咨询", "农林牧渔", "能源/化工", "汽车", "政府/事业单位", "其他" };

	private List<Integer> checkIds;

	public DemandDialogAdapter(List<Integer> checkIds) {
		this.checkIds = checkIds;
	}

	@Override
	public int getCount() {
		return DemandArrays.length;
	}

	@Override
	public Object getItem(int position) {
		return DemandArrays[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CheckBox checkBox = (CheckBox) convertView;
		if (checkBox == null) {
			checkBox = new CheckBox(parent.getContext());
		}
		checkBox.setText(DemandArrays[position]);
		checkBox.setChecked(checkIds.contains(position));
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already toggled the box. Removal is by object, not by index.
				if (((CheckBox) v).isChecked()) {
					checkIds.add(position);
				} else {
					checkIds.remove(Integer.valueOf(position));
				}
			}
		});
		return checkBox;
	}
}
