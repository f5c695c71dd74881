/*
 * Hosts one TitleBarFragment chosen by the page value in "yd_content_key", as set by
 * SkipFragmentActivity. Title-bar back, system back and menu events are all forwarded to that
 * fragment. setTitle and getBundleData expose the title view and the "yd_data_key" bundle to
 * callers.
 */
package com.torririx.windbell.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.fragment.TitleBarFragment;
import com.torririx.windbell.android.ui.impl.I_TitleBarActivity;
import com.torririx.windbell.model.domain.FragmentPages;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.aty_titlebar_iback)
public class TitleBarActivity extends SupportActivity implements I_TitleBarActivity{
	
	@ViewById(R.id.titlebar_text_title)
	protected TextView mTvTitle;
	
	protected TitleBarFragment currentFragment;
	
	@AfterViews
	public void initData() {
		// A value of -1 means no page was requested. currentFragment then stays null, and back
		// presses do nothing.
		int value = getIntent().getIntExtra("yd_content_key", -1);
		
		if (value != -1) {
			Class<?> page = FragmentPages.getPageByValue(value);
			try {
				// The page class needs an accessible no-argument constructor and must extend
				// TitleBarFragment. The two caught exceptions leave currentFragment null.
				currentFragment = (TitleBarFragment) page.newInstance();
				changeFragment(currentFragment);
			} catch (InstantiationException | IllegalAccessException e) {
			}
		}
	}
	
	@Click(R.id.titlebar_back)
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			onBackClick();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so system back never finishes the activity by itself; the fragment
		// decides.
		onBackClick();
	}
	
	@Override
	public void onBackClick() {
		if (currentFragment != null) {
			currentFragment.onBackClick();
		}
	}

	@Override
	public void onMenuClick() {
		if (currentFragment != null) {
			currentFragment.onMenuClick();
		}
	}
	
	@Override
	public void setTitle(String title) {
		if (mTvTitle != null) {
			mTvTitle.setText(title);
		}
	}

    @Override
    public Bundle getBundleData() {
        // Returns null when the sender passed no bundle.
        return getIntent().getBundleExtra("yd_data_key");
    }

	@Override
	public void changeFragment(Fragment targetFragment) {
		// Every fragment goes into the main_content container.
		super.changeFragment(R.id.main_content, targetFragment);
	}
}
