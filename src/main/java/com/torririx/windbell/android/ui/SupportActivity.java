/*
 * Base fragment activity for the screens in this package. It forwards activity results to the
 * current fragment, swaps fragments in one container by hiding and showing them, and hides the
 * keyboard on finish. It also wraps the startActivity variants with SkipActivtyAnimUtils
 * transitions. currentSupportFragment is the shared state: changeFragment is the only method here
 * that sets it, and onActivityResult reads it.
 */
package com.torririx.windbell.android.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.kesar.library.utils.KeyBoardUtils;
import com.torririx.windbell.android.ui.impl.I_SupportActivity;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.common.utils.ToastUtils;

public class SupportActivity extends FragmentActivity implements I_SupportActivity {
	
	/**
	 * The last fragment passed to changeFragment, null until the first call.
	 */
	protected Fragment currentSupportFragment;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentSupportFragment != null) {
			// Only the current fragment receives the result, not any hidden ones.
			currentSupportFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void reFresh() {
	}

	@Override
	public void showToast(String text) {
		ToastUtils.show(getBaseContext(), text);
	}

	@Override
	public void finish() {
		// finishWithAnim also ends up here, so every finish hides the keyboard first.
		KeyBoardUtils.hideKeyboard(this);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed. Both title-bar subclasses override onBackPressed without
		// calling super, so this path never runs for them.
		SkipActivtyAnimUtils.finish(this);
	}

	@Override
	public void changeFragment(int resView, Fragment targetFragment) {
		// Asking for the fragment already shown returns without building a transaction.
		if (targetFragment.equals(currentSupportFragment)) return;
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
		if (!targetFragment.isAdded()) {
			// The tag is the class name, so two instances of one fragment class share a tag.
			transaction.add(resView, targetFragment, targetFragment.getClass().getName());
		}
		if (targetFragment.isHidden()) {
			transaction.show(targetFragment);
		}
		
		if (currentSupportFragment != null && currentSupportFragment.isVisible()) {
			// The previous fragment is hidden, not removed, so showing it again later skips the
			// add and keeps its state.
			transaction.hide(currentSupportFragment);
		}
		
		currentSupportFragment = targetFragment;
		transaction.commit();
	}

	@Override
	public void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		SkipActivtyAnimUtils.skip(this);
	}

	@Override
	public void startActivityWithAnim(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		SkipActivtyAnimUtils.skip(this);
	}

	@Override
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getBaseContext(), cls));
	}

	@Override
	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(getBaseContext(), cls), requestCode);
	}

	@Override
	public void startActivityWithAnim(Class<?> cls) {
		startActivityWithAnim(new Intent(getBaseContext(), cls));
	}

	@Override
	public void startActivityWithAnim(Class<?> cls, int requestCode) {
		startActivityWithAnim(new Intent(getBaseContext(), cls), requestCode);
	}

	@Override
	public void finishWithAnim() {
		// Keyboard is hidden through finish before the exit animation is applied.
		finish();
		SkipActivtyAnimUtils.finish(this);
	}

}
