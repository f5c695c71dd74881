/*
 * Shows the feedback screen. The back button finishes the activity, and the send button only shows
 * a toast reading 提交.
 */
package com.torririx.windbell.android.ui;

import android.view.View;
import android.widget.ImageView;

import com.torririx.windbell.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_suggestion_feedback)
public class SuggestionFeedbackActivity extends CommonActivity {
	@ViewById(R.id.titlebar_btn_back)
	ImageView btnBack;
	@ViewById(R.id.tv_send)
	ImageView btnSend;
	
	@Click({R.id.titlebar_btn_back, R.id.tv_send})
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		case R.id.tv_send:
			// showToast comes from CommonActivity.
			showToast("提交");
			break;
		}
	}
}
