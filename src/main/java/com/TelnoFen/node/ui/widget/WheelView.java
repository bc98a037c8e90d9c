package com.TelnoFen.node.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * The wheel the OnWheel* listeners report on. Nothing in the app shows one yet.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
