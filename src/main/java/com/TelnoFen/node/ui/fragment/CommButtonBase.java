/*
 * Shows a row of four image buttons, each paired with a text label, and keeps exactly one of them
 * selected: the selected label is red and the other three are black. The selected index is held in
 * mCurrent, which starts at 0. This matches the first label being coloured red when the view is
 * built. Each click handler recolours the labels and then reports the new index, 0 to 3, to the
 * listener set through setMainBtnClickListener. Clicking the button that is already selected does
 * nothing, so the listener only hears about real changes of selection.
 */
package com.TelnoFen.node.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelnoFen.node.R;

public class CommButtonBase extends Fragment {
    /**
     * Optional. Every handler checks it for null, so clicks made before a listener is set still
     * recolour the labels but report nothing.
     */
    MainBtnClickListener mainBtnClickListener;
    public void setMainBtnClickListener(MainBtnClickListener listener){
        this.mainBtnClickListener = listener;
    }


    /**
     * Index of the selected button, 0 to 3. A new fragment starts at 0 by field default.
     */
    int mCurrent;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.commonbasemenu,container,false);

        final TextView T1 = (TextView)view.findViewById(R.id.cbtextView1);
        final TextView T2 = (TextView)view.findViewById(R.id.cbtextView2);
        final TextView T3 = (TextView)view.findViewById(R.id.cbtextView3);
        final TextView T4 = (TextView)view.findViewById(R.id.cbtextView4);
        // The first label starts red because mCurrent starts at 0. To start on another button,
        // both must change together.
        T1.setTextColor(Color.RED);
        ImageView imb1 = (ImageView)view.findViewById(R.id.cbimageView1);
        imb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard makes repeated taps on the current button silent. For example,
                // tapping the first image right after creation neither recolours the labels nor
                // calls the listener.
                if(mCurrent!=0)
                {
                    mCurrent=0;
                    T1.setTextColor(Color.RED);
                    T2.setTextColor(Color.BLACK);
                    T3.setTextColor(Color.BLACK);
                    T4.setTextColor(Color.BLACK);
                    if(mainBtnClickListener!=null)
                        mainBtnClickListener.onMainClick(0);
                }
            }
        });
        final ImageView imb2 = (ImageView)view.findViewById(R.id.cbimageView2);
        imb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrent!=1)
                {
                    mCurrent=1;
                    T1.setTextColor(Color.BLACK);
                    T2.setTextColor(Color.RED);
                    T3.setTextColor(Color.BLACK);
                    T4.setTextColor(Color.BLACK);
                    if(mainBtnClickListener!=null)
                        mainBtnClickListener.onMainClick(1);
                }
            }
        });
        ImageView imb3 = (ImageView)view.findViewById(R.id.cbimageView3);
        imb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrent != 2) {
                    mCurrent = 2;
                    T1.setTextColor(Color.BLACK);
                    T2.setTextColor(Color.BLACK);
                    T3.setTextColor(Color.RED);
                    T4.setTextColor(Color.BLACK);
                    if(mainBtnClickListener!=null)
                        mainBtnClickListener.onMainClick(2);
                }
            }
        });

        ImageView imb4 = (ImageView)view.findViewById(R.id.cbimageView4);
        imb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrent!=3)
                {
                    mCurrent=3;
                    T1.setTextColor(Color.BLACK);
                    T2.setTextColor(Color.BLACK);
                    T3.setTextColor(Color.BLACK);
                    T4.setTextColor(Color.RED);
                    if(mainBtnClickListener!=null)
                        mainBtnClickListener.onMainClick(3);
                }
            }
        });
        return view;
    }

    /**
     * Receives the newly selected index: the first image sends 0 and the fourth sends 3.
     */
    public interface MainBtnClickListener{
        void onMainClick(int index);
    }
}
