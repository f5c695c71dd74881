/*
 * Titled screen that sets its title from resources once views bind and closes the hosting activity
 * with its animation when back is pressed.
 */
package com.torririx.windbell.android.ui.fragment;

import com.torririx.windbell.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.frag_mylisten)
public class MyListenerFragment extends TitleBarFragment {

	@AfterViews
	protected void initWidget() {
		setTitle(getResources().getString(R.string.mylisten_title));
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		outsideAty.finishWithAnim();
	}

}
