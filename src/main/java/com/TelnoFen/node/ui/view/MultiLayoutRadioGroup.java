/*
 * Keeps at most one RadioButton checked among all RadioButtons at any depth below this
 * LinearLayout, which a plain RadioGroup does only for its direct children. onFinishInflate walks
 * the tree once and gives each button the shared mChildListener, so buttons added later are not
 * managed. When a button turns on, setCheckedId unchecks the button with the previous id and
 * records the new one, then the group listener hears the new id.
 */
package com.TelnoFen.node.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit in nested layouts (several rows). It keeps one of them
 * checked and reports the view id of the checked one. A button checked in the XML starts checked.
 */
public class MultiLayoutRadioGroup extends LinearLayout {

    /**
     * NO_ID until some button is checked. Buttons need distinct ids: one without an id records
     * NO_ID, and the next check then cannot find it to turn it off.
     */
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * 取消其它按钮时不触发回调
     */
    private boolean mProtectFromCheckedChange = false;

    public MultiLayoutRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        attachButtons(this);
    }

    /**
     * Hooks every RadioButton below the group. When the XML checks several, the last one wins.
     */
    private void attachButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                if (button.isChecked()) {
                    // Checks found while inflating go straight to setCheckedId, so the group
                    // listener is not called for them.
                    setCheckedId(button.getId());
                }
                button.setOnCheckedChangeListener(mChildListener);
            } else if (child instanceof ViewGroup) {
                attachButtons((ViewGroup) child);
            }
        }
    }

    private void setCheckedId(int id) {
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            View old = findViewById(mCheckedId);
            if (old instanceof RadioButton) {
                mProtectFromCheckedChange = true;
                ((RadioButton) old).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
        mCheckedId = id;
    }

    private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored, so one change of selection gives one callback, from the button
            // that turned on.
            if (mProtectFromCheckedChange || !isChecked)
                return;
            setCheckedId(buttonView.getId());
            if (mOnCheckedChangeListener != null)
                mOnCheckedChangeListener.onCheckedChanged(MultiLayoutRadioGroup.this, mCheckedId);
        }
    };

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLayoutRadioGroup group, int checkedId);
    }
}
