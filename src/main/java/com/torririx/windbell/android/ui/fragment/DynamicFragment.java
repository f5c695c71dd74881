package com.torririx.windbell.android.ui.fragment;

import com.torririx.windbell.R;

import org.androidannotations.annotations.EFragment;

/**
 * 展示动态信息的fragment
 */
@EFragment(R.layout.frag_dynamic)

public class DynamicFragment extends CommonFragment {
}
