/*
 * Shows a help screen whose text comes from the "content" extra, keeping the layout's own text
 * when that extra is missing or empty, under a fixed header title.
 */
package com.TelnoFen.node.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.TelnoFen.node.R;
import com.TelnoFen.node.ui.view.HeadView;

public class ProblemActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		String contentText = getIntent().getStringExtra("content");
		TextView content = (TextView) findViewById(R.id.problem_text);
		if(!TextUtils.isEmpty(contentText)){
			content.setText(contentText);
		}
		mHeadView = new HeadView(getWindow().getDecorView());
		mHeadView.setTitle("疑问解答");
	}
}
