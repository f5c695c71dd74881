/*
 * Collects a new circle's settings from the form, sends them to the server and, when the server
 * returns the created group, opens its chat and closes this screen. The finish button leads to
 * doFinish, which calls checkInput to validate the fields and fill the shared mGroup, then posts
 * mGroup through HttpHelper.doAddGroup. The loading dialog is shown before the request and
 * dismissed in the callback's onFinish. Choosing the non-permanent period option enables the day
 * and hour fields and opens a picker dialog that writes into them; checkInput later turns those
 * two fields into a cycle length in hours.
 */
package com.torririx.windbell.android.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.kesar.library.utils.KLog;
import com.kesar.library.utils.KeyBoardUtils;
import com.torririx.windbell.R;
import com.torririx.windbell.android.ui.ChatActivity;
import com.torririx.windbell.common.AppContext;
import com.torririx.windbell.common.parser.CircleParser;
import com.torririx.windbell.common.utils.ToastUtils;
import com.torririx.windbell.helper.HttpHelper;
import com.torririx.windbell.model.domain.Group;
import com.torririx.windbell.widget.CostTimePicker;
import com.torririx.windbell.widget.CustomNumberPicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建圈子
 */
@EFragment(R.layout.frag_new_circle)
public class NewCircleFragment extends TitleBarFragment implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

    @ViewById(R.id.titlebar_img_back)
    ImageView mImgBack;

    @ViewById(R.id.new_circle_et_circle_name)
    EditText mEtCircleName;

    @ViewById(R.id.new_circle_et_circle_description)
    EditText mEtCircleDes;

    @ViewById(R.id.new_circle_rb_circle_scale_200)
    RadioButton mRbCircleScale200;

    @ViewById(R.id.new_circle_rb_circle_scale_500)
    RadioButton mRbCircleScale500;

    @ViewById(R.id.new_circle_rb_circle_period_yes)
    RadioButton mRbCirclePeriodYes;

    @ViewById(R.id.new_circle_rb_circle_verify_yes)
    RadioButton mRbCircleVerifyYes;


    @ViewById(R.id.new_circle_btn_finish)
    Button mBtnFinish;

    @ViewById(R.id.new_circle_rg_circle_period)
    RadioGroup mRgPeriod;

    @ViewById(R.id.new_circle_et_circle_period_data)
    EditText mEtCirclePeriodData;

    @ViewById(R.id.new_circle_et_circle_period_hours)
    EditText mEtCirclePeriodHours;


    @ViewById(R.id.numpicker_days)
    CustomNumberPicker numpicker_days;

    @ViewById(R.id.numpicker_hours)
    CustomNumberPicker numpicker_hours;


    private Group mGroup;

    @AfterViews
    protected void initWidget() {
        setTitle(getString(R.string.text_create_circle));

        mRgPeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the period_no option enables the day/hour fields and opens the picker; any
                // other checked option disables them but leaves their text in place, which
                // checkInput ignores when the permanent option is checked.
                if (checkedId == R.id.new_circle_rb_circle_period_no) {
                    mEtCirclePeriodData.setEnabled(true);
                    mEtCirclePeriodHours.setEnabled(true);
                    showTimeDialog();
                    KeyBoardUtils.hideKeyboard(getActivity());
                } else {
                    mEtCirclePeriodData.setEnabled(false);
                    mEtCirclePeriodHours.setEnabled(false);
                }
            }
        });
    }

    /**
     * 显示时间选择对话框
     */

    private void showTimeDialog() {
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("自定义圈子时长");

        // The picker's days and hours are copied into the two fields only when the positive button
        // is pressed; the negative button leaves the fields unchanged.
        final CostTimePicker costTimePicker = new CostTimePicker(getActivity());
        builder.setView(costTimePicker.getView());

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                mEtCirclePeriodData.setText(String.valueOf(costTimePicker.getDays()));
                mEtCirclePeriodHours.setText(String.valueOf(costTimePicker.getHours()));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create();
        // show() builds the dialog from the builder and displays it.
        builder.show();
    }

    @Click(R.id.new_circle_btn_finish)
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.new_circle_btn_finish:
                doFinish();
                break;
        }
    }

    ProgressDialog mLoadingDialog;

    /**
     * 检查输入
     */
    private boolean checkInput() {
        boolean isSuccess = false;

        final String name = mEtCircleName.getText().toString().trim();
        final String description = mEtCircleDes.getText().toString().trim();
        // The scale is 200 when the first option is checked, 500 when the second is, and 1000 in
        // every other case, including when neither of the two is checked.
        int scale = 200;
        if (mRbCircleScale200.isChecked()) {
            scale = 200;
        } else if (mRbCircleScale500.isChecked()) {
            scale = 500;
        } else {
            scale = 1000;
        }
        boolean isForever = mRbCirclePeriodYes.isChecked();
        boolean isVerify = mRbCircleVerifyYes.isChecked();

        // The name is checked first and then the description, and only the first failure is
        // toasted; on a failure the method returns false and mGroup is not touched.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(outsideAty.getBaseContext(), "圈子名不能为空");
        } else if (TextUtils.isEmpty(description)) {
            ToastUtils.show(outsideAty.getBaseContext(), "圈子简介不能为空");
        } else {
            // mGroup is created once and then reused, so a second submission overwrites the fields
            // of the same object.
            if (mGroup == null) mGroup = new Group();
            mGroup.setGroup_name(name);
            mGroup.setDescription(description);
            mGroup.setMaxusers(scale);
            mGroup.setApproval(isVerify);
            final String periodData = mEtCirclePeriodData.getText().toString().trim();
            final String periodHours = mEtCirclePeriodHours.getText().toString().trim();
            int periodDay = 0;
            int periodHour = 0;
            // The typed values are used only when both fields are non-empty; otherwise the period
            // stays at 0 days and 0 hours.
            if (!TextUtils.isEmpty(periodData) && !TextUtils.isEmpty(periodHours)) {
                periodDay = Integer.valueOf(periodData);
                periodHour = Integer.valueOf(periodHours);
            }
            // The cycle time is in hours, for example 2 days and 5 hours give 2*24+5 = 53, while
            // the permanent option gives -1.
            mGroup.setCycle_time(isForever ?
                    -1
                    : (periodDay * 24 + periodHour));
            mGroup.setGroup_type(isForever ? "永久群" : "临时群");
            mGroup.setOwner(AppContext.getUserInfo().getUser_name());
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 提交创建圈子请求
     */
    private void doFinish() {
        // checkInput must run before the request because it is what fills mGroup with the form
        // values.
        if (checkInput()) {

            showDialog();

            // Whatever the result, onFinish dismisses the loading dialog that was opened just
            // before this call.
            HttpHelper.doAddGroup(mGroup, AppContext.getCookie(), new HttpHelper.CallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    // A null result means that the server reported failure or that the response
                    // could not be parsed, and both cases show the same toast.
                    final Group tmpGroup = getGroupDetail(t);
                    if (tmpGroup != null) {
                        enterChat(tmpGroup);
                    } else {
                        ToastUtils.show(outsideAty.getBaseContext(), "圈子创建失败");
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    dismissDialog();
                }
            });
        }
    }


    /**
     * Parses the creation response. When "success" is true, the "group" string is handed to
     * CircleParser. When it is false, the "error" and "msg" texts are logged. A JSONException from
     * a missing key or malformed text is printed and the method returns null.
     */
    private Group getGroupDetail(String responseStr) {
        Group tmpGroup = null;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                tmpGroup = CircleParser.getGroup(jsonObject.getString("group"));

            } else {
                KLog.debug(jsonObject.getString("error"));
                KLog.debug(jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpGroup;
    }

    /**
     * 进入会话
     */
    private void enterChat(Group group) {
        // Starts the chat first and then finishes the host activity, so going back from the chat
        // does not return to this form.
        ChatActivity.startActivity(outsideAty, group);
        onBackClick();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        outsideAty.finishWithAnim();
    }


    /**
     * 滑动时得到的事件
     */
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        switch (scrollState) {
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:
                Toast.makeText(getActivity(), "不滑动", Toast.LENGTH_LONG).show();
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                Toast.makeText(getActivity(), "滑动中", Toast.LENGTH_LONG).show();
                break;
            case NumberPicker.OnScrollListener.SCROLL_STATE_FLING:
                Toast.makeText(getActivity(), "后续滑动(飞呀飞，根本停下来)", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Shows a short toast with the picker's old and new values.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // 显示选中的value
        Toast.makeText(getActivity(), "原来的值 " + oldVal + "--新值: " + newVal,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Pads values below 10 with a leading zero so that they display as two digits, for example 7
     * becomes "07" while 12 stays "12".
     */
    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    /**
     * The progress dialog is created once and then reused; touching outside it does not cancel it.
     */
    void showDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(outsideAty);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setMessage("圈子创建中...");
        }
        mLoadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    void dismissDialog() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }
}
