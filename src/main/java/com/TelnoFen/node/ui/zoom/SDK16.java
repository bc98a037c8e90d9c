/*
 * Runs a task on the next animation frame, a View call that needs API 16.
 */
package com.TelnoFen.node.ui.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
