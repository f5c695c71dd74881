/*
 * Shows the about screen. After the views are bound, it writes the version from the "versionName"
 * extra after the app name. The click handler sends the back button to onBackPressed and opens the
 * welcome or user-protocol screen from the two rows.
 */
package com.torririx.windbell.android.ui;

import android.view.View;
import android.widget.TextView;

import com.torririx.windbell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_about_windbell)
public class AboutWindBellActivity extends CommonActivity {
	@ViewById(R.id.tv_version)
	TextView tv_version;

	@Click(value = { R.id.titlebar_btn_back, R.id.rl_function, R.id.rl_user_protocol })
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			onBackPressed();
			break;
		case R.id.rl_function:
			startActivityWithAnim(WelcomeActivity_.class);
			break;
		case R.id.rl_user_protocol:
			startActivityWithAnim(UserProtocolActivity_.class);
			break;
		default:
			break;
		}
	}
	
	@AfterViews
	public void initData() {
		tv_version.setText("风聆  V" + getIntent().getStringExtra("versionName"));
	}
}
