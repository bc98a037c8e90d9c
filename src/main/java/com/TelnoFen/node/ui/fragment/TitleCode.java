/*
 * Title-bar fragment with a send button that opens SendActivity and a menu icon that slides up a
 * bottom popup of five range choices. initRangePopu builds the popup during onCreateView, and
 * showRangePopu displays it when the icon is tapped. Picking a choice reports its index through
 * the RangleListener set from outside, then dismisses the popup.
 */
package com.TelnoFen.node.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.activity.SendActivity;
import com.TelnoFen.node.ui.view.SelectPicPopupWindow;

public class TitleCode extends Fragment{
    SelectPicPopupWindow menuWindow;
    private ImageView rangeMenuButton;
    private Button[] mPopuBtn;
    /**
     * Optional; while it is null, a choice only closes the popup.
     */
    public RangleListener rangleListener;
    
    public void setRangleListener(RangleListener rangleListener) {
		this.rangleListener = rangleListener;
	}
    private PopupWindow pop = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
    		@Nullable ViewGroup container,
    		@Nullable Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.titlef,container,false);
       
    
        rangeMenuButton = (ImageView) view.findViewById(R.id.CTitle1Menu1);
        // The popup is built once per view creation, before any click can call showRangePopu.
        initRangePopu();
        rangeMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				showRangePopu();
			}
		});
        
        view.findViewById(R.id.title_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SendActivity.class);
				startActivity(intent);
			}
		});
        
        return view;
    }
  

    
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
        	
            menuWindow.dismiss();
            switch (v.getId()) {
          
            default:
                break;
            }
        }
    };
    public interface RangleListener{
    	void onRangle(int index);
    }
    
    private void initRangePopu() {
		pop = new PopupWindow(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_popuwindow, null);
		
		// The index passed to onRangle is the position in this array, so the first choice gives 0
		// and the last gives 4.
		String[] items = {"自己","好友","公司","附近","所有"};
		LinearLayout ppLayout = (LinearLayout) view.findViewById(R.id.cm_popu_layout);

		mPopuBtn = new Button[items.length];
		for (int i=0;i<items.length;i++) {
			// Each button is inflated from its own layout and given the fixed height from the
			// item_popubtn dimension.
			Button btn = (Button)LayoutInflater.from(getActivity()).inflate(R.layout.item_popubtn, null);
			btn.setText(items[i]);
			btn.setHeight((int)getResources().getDimension(R.dimen.item_popubtn));
			mPopuBtn[i] = btn;
			ppLayout.addView(btn);
			final int index = i;
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(rangleListener != null)
						rangleListener.onRangle(index);
					pop.dismiss();
				}
			});
		}

		// A background drawable together with focus and outside touch lets a tap outside the popup
		// close it.
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		
		view.findViewById(R.id.cm_popu_cancle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}
    
    public void showRangePopu(){
    	// Needs the popup from onCreateView and a created view; it anchors to the fragment's root
    	// at the bottom of the window and plays the slide-in animation on the popup's content.
    	pop.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
		pop.getContentView().startAnimation(
				AnimationUtils.loadAnimation(getActivity(),
						R.anim.activity_translate_in));
    }
}
