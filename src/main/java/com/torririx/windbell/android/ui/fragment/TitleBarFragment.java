/*
 * Hands title bar, fragment switching and bundle data calls to the host activity. onCreate casts
 * the host once into the two fields. If the host does not implement an interface, that field stays
 * null: setTitle and changeFragment then do nothing, and getIntent and getBundleData return null.
 */
package com.torririx.windbell.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torririx.windbell.android.ui.SupportActivity;
import com.torririx.windbell.android.ui.impl.I_TitleBarActivity;
import com.torririx.windbell.android.ui.impl.I_TitleBarFragment;

/**
 * 标题栏相关操作转交给实现了I_TitleBarActivity的宿主Activity
 */
public class TitleBarFragment extends CommonFragment implements I_TitleBarFragment {

    protected SupportActivity outsideAty;
    private I_TitleBarActivity iActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host references are captured before super.onCreate so they are set before any code
        // that runs later in creation.
        if (getActivity() instanceof SupportActivity) {
            outsideAty = (SupportActivity) getActivity();
        }
        if(getActivity() instanceof I_TitleBarActivity){
        	iActivity = (I_TitleBarActivity)getActivity();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty defaults, so subclasses override only the clicks they handle.
     */
    @Override
    public void onMenuClick() {
    }

    @Override
    public void onBackClick() {
    }
    
    @Override
    public void setTitle(String text) {
        if (iActivity != null) {
        	iActivity.setTitle(text);
        }
    }

    @Override
    public void changeFragment(Fragment targetFragment) {
        if (iActivity != null) {
        	iActivity.changeFragment(targetFragment);
        }
    }
    
    @Override
    public Intent getIntent() {
    	if (outsideAty != null) {
    		return outsideAty.getIntent();
		}
		return null;
    }

	@Override
	public Bundle getBundleData() {
		Bundle bundle = null;
		if(iActivity != null){
			bundle = iActivity.getBundleData();
		}
		return bundle;
	}
}
