/*
 * Builds a full-width popup anchored to the bottom of the screen, with one button per item string
 * plus a cancel view. The constructors store the items and host, then build everything through
 * init, so showPopu can be called any number of times afterward. Clicking a button passes its
 * position to the optional listener and then closes the popup. Cancel only closes it.
 */
package com.TelnoFen.node.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.TelnoFen.node.AppData;
import com.TelnoFen.node.R;

public class PopuBottomWindows {
	private PopupWindow pop = null;
	PopuWindowsClickListener popuWindowsClickListener;
	Fragment fragment;
	Activity context;
	String[] items;
	private Button[] mPopuBtn;

	public PopuBottomWindows(Activity context, String[] items) {
		this.context = context;
		this.items = items;
		init();
	}

	public PopuBottomWindows(Fragment fragment, String[] items) {
		this.fragment = fragment;
		context = fragment.getActivity();
		this.items = items;
		init();
	}

	public void setPopuWindowsClickListener(PopuWindowsClickListener popuWindowsClickListener) {
		this.popuWindowsClickListener = popuWindowsClickListener;
	}

	public void showPopu() {
		// A fragment's own view is used as the anchor when a fragment was given, so that
		// fragment's view must already exist. Otherwise the activity's decor view is used.
		if (fragment != null)
			pop.showAtLocation(fragment.getView(), Gravity.BOTTOM, 0, 0);
		else
			pop.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		pop.getContentView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
	}

	private void init() {
		pop = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.common_popuwindow, null);
		LinearLayout ppLayout = (LinearLayout) view.findViewById(R.id.cm_popu_layout);

		mPopuBtn = new Button[items.length];
		for (int i = 0; i < items.length; i++) {
			// A final copy of the loop index lets each click handler report its own button's
			// position.
			final int index = i;
			Button button = (Button) LayoutInflater.from(context).inflate(R.layout.item_popubtn, null);
			button.setText(items[i]);
			button.setHeight((int) AppData.getResources().getDimension(R.dimen.item_popubtn));
			mPopuBtn[i] = button;
			ppLayout.addView(button);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The listener field is read at click time, so a listener set after
					// construction still receives clicks. The popup is dismissed even when no
					// listener is set.
					if (popuWindowsClickListener != null)
						popuWindowsClickListener.onPopuClick(index);
					pop.dismiss();
				}
			});
		}
		// Five or more items get a fixed maximum height, which keeps a long list bounded. Four or
		// fewer items wrap their content.
		if (items.length > 4) {
			pop.setHeight((int) AppData.getDimens(R.dimen.popuwindows_maxheight));
		} else {
			pop.setHeight(LayoutParams.WRAP_CONTENT);
		}
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		View mCancel = view.findViewById(R.id.cm_popu_cancle);
		mCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	public interface PopuWindowsClickListener {
		void onPopuClick(int position);
	}
}
