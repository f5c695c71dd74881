/*
 * Base Fragment implementing I_CommonFragment with shared helpers for toasts, finishing the host
 * activity, and starting activities with or without the transition animation. onMenuClick and
 * reFresh are empty hooks for subclasses.
 */
package com.torririx.windbell.android.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torririx.windbell.android.ui.impl.I_CommonFragment;
import com.torririx.windbell.common.utils.SkipActivtyAnimUtils;
import com.torririx.windbell.common.utils.ToastUtils;

/**
 * 对Fragment功能的包装
 */
public class CommonFragment extends Fragment implements I_CommonFragment {

    @Override
    public void onMenuClick() {

    }

    @Override
    public void reFresh() {

    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getActivity().getBaseContext(), msg);
    }

    @Override
    public void finishWithAnim() {
        // The animation helper is called right after finish so it applies to this closing.
        getActivity().finish();
        SkipActivtyAnimUtils.finish(getActivity());
    }

    @Override
    public void startActivityWithAnim(Intent intent) {
        getActivity().startActivity(intent);
        SkipActivtyAnimUtils.skip(getActivity());
    }

    @Override
    public void startActivityWithAnim(Intent intent, int requestCode) {
        // Started through the activity, so the result is delivered to the activity's
        // onActivityResult rather than to this fragment's.
        getActivity().startActivityForResult(intent, requestCode);
        SkipActivtyAnimUtils.skip(getActivity());
    }

    @Override
    public void startActivity(Class<?> cls) {
        // The Class-based starts without "WithAnim" use no transition animation.
        Intent intent = new Intent(getActivity().getBaseContext(), cls);
        getActivity().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Class<?> cls,int requestCode) {
        Intent intent = new Intent(getActivity().getBaseContext(), cls);
        getActivity().startActivityForResult(intent,requestCode);
    }


    @Override
    public void startActivityWithAnim(Class<?> cls) {
        // Builds the Intent and delegates to the Intent overload, which adds the animation.
        startActivityWithAnim(new Intent(getActivity().getBaseContext(), cls));

    }

    @Override
    public void startActivityWithAnim(Class<?> cls, int requestCode) {
        startActivityWithAnim(new Intent(getActivity().getBaseContext(), cls),requestCode);
    }

}
