/*
 * A reply screen with two title-bar actions. Back returns the launching intent with unReadAmount
 * set to 0 as a RESULT_CANCELED result. The clear button opens a confirm dialog built from string
 * resources, whose left and right buttons are the confirm and cancel labels.
 */
package com.torririx.windbell.android.ui;

import android.content.Intent;
import android.view.View;

import com.torririx.windbell.R;
import com.torririx.windbell.widget.NoTitleDialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.aty_new_reply)
public class NewReplyActivity extends CommonActivity {

    @Click({R.id.titlebar_btn_back, R.id.titlebar_img_clear})
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_btn_back:
                Intent intent = getIntent();

                // The same intent that started this activity is returned, now carrying an unread
                // count of zero.
                intent.putExtra("unReadAmount", 0);

                // Set before onBackPressed, so the result is delivered when the activity finishes.
                setResult(RESULT_CANCELED, intent);

                onBackPressed();
                break;
            case R.id.titlebar_img_clear:
                doDelete();
                break;

            default:
                break;
        }
    }

    private void doDelete() {
        // Left is the confirm label and right is the cancel label; neither button changes anything
        // here.
        new NoTitleDialog(NewReplyActivity.this)
                .setContent(R.string.dialog_new_reply_title)
                .setLeftStr(R.string.dialog_new_reply_sure)
                .setRightStr(R.string.dialog_new_reply_cancel)
                .setClickListener(new NoTitleDialog.ClickListener() {
                    @Override
                    public void onRightClick() {

                    }

                    @Override
                    public void onLeftClick() {
                    }
                }).show();
    }
}
