/*
 * Shows the listener agreement from a bundled HTML asset and, after the user confirms in a dialog,
 * applies for listener status. The continue button opens a NoTitleDialog whose right button calls
 * applyToListener. That method fills an Apply from the stored user info and sends it through
 * HttpHelper with the cookie. A reply whose "success" is true shows a toast and finishes the
 * activity, while a request failure toasts the error code and message.
 */
package com.torririx.windbell.android.ui.fragment;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torririx.windbell.R;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Apply;
import com.torririx.windbell.widget.NoTitleDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 加入倾听协议
 */
@EFragment(R.layout.frag_apply_protocol)
public class ApplyProtocolFragment extends TitleBarFragment {

    @ViewById(R.id.mWebView)
    WebView mWebView;

    @ViewById(R.id.apply_protocol_btn_continue)
    Button mBtnContinue;

    /**
     * Points into the app's assets folder, so the agreement page is read from the package.
     */
    final String url="file:///android_asset/listener.html";


    @AfterViews
    void initWidget(){

        setTitle(getString(R.string.title_apply_protocol));
        mWebView.loadUrl(url);

    }


    @Click({R.id.apply_protocol_btn_continue})
    protected void widgetClick(View v){
        switch (v.getId()){
            case R.id.apply_protocol_btn_continue:
                applyProtocol();
                break;
        }
    }


    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }


    /**
     * 申请成为倾听者
     */
    void applyProtocol() {
        // Nothing is sent until the dialog's right button is pressed.
        new NoTitleDialog(getContext())
                .setContent(R.string.applyProtocol_dialog)
                .setLeftStr(R.string.dialog_protocoal_canel)
                .setRightStr(R.string.dialog_protocoal_confirm)
                .setClickListener(new NoTitleDialog.ClickListener() {
                    @Override
                    public void onRightClick() {
                        applyToListener();
                    }

                    @Override
                    public void onLeftClick() {
                        new NoTitleDialog(getContext()).dismiss();
                    }
                })
                .show();
    }

    /**
     * 申请成为倾听者
     */
    void applyToListener() {
        // Only three values are filled here: the nickname goes into true_name, the user name into
        // phone, plus the user id; every other form field stays unset.
        Apply apply=new Apply();
        apply.setTrue_name(AppContext.getUserInfo().getNick_name());
        apply.setPhone(AppContext.getUserInfo().getUser_name());
        apply.setUser_id(AppContext.getUserInfo().getUser_id());
        HttpHelper.doApplyListener(apply,AppContext.getCookie(),new HttpHelper.CallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jsonObject;
                try {
                    Log.e("sucess",t);
                    jsonObject = new JSONObject(t);
                        // A reply with success false shows nothing and leaves the page open; parse
                        // errors are caught below without any message.
                        boolean res=jsonObject.getBoolean("success");
                        if(res){
                            ToastUtils.show(getContext(),"申请成功");
                            finishWithAnim();
                        }

                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Code and message are joined with no separator; for example, 500 and "error" show
                // as "500error".
                ToastUtils.show(getContext(),errorNo+strMsg);
            }

        });
    }
}
