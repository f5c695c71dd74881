/*
 * Builds a picker view for a number of days and hours, and exposes the chosen values. The
 * constructor inflates the dialog_time layout, finds both CustomNumberPicker children and fixes
 * their ranges. A caller places getView() in a dialog and reads getDays() and getHours() after the
 * user has picked.
 */
package com.torririx.windbell.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.torririx.windbell.R;

public class CostTimePicker {

    private Context context;

    private CustomNumberPicker numberPicker_days;
    private CustomNumberPicker numberPicker_hours;
    private View view;

    public CostTimePicker(Context context) {
        this.context = context;
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout params of the XML root are not applied until the caller
        // adds the view to a parent.
        view = factory.inflate(R.layout.dialog_time,
                null);
        numberPicker_days = (CustomNumberPicker) view  // 获取项目对应的View
                .findViewById(R.id.numpicker_days);
        numberPicker_hours = (CustomNumberPicker) view  // 获取项目对应的View
                .findViewById(R.id.numpicker_hours);

        // Ranges are set here once, so the largest span a user can pick is 30 days and 23 hours.
        numberPicker_days.setMaxValue(30);  // 天数最大值为30
        numberPicker_days.setMinValue(0);   // 天数最小值为0

        numberPicker_hours.setMaxValue(23);  // 小时最大值为23
        numberPicker_hours.setMinValue(0);   // 小时最小值为0
    }

    public View getView() {
        return view;
    }

    /**
     * Reads the picker's current value directly, so it reflects whatever is selected at the time
     * of the call, not only at dismissal.
     */
    public int getDays() {
        return numberPicker_days.getValue();
    }

    public int getHours() {
        return numberPicker_hours.getValue();
    }
}
