// Stand-in for the picker library's com.ywl5320.pickaddress.ChangeBirthDialog (not served): a
// dialog with year, month and day columns that reports the date to its listener on "确定" (month
// and day with two digits). Views are built in code, so it needs no resources.
package com.ywl5320.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

public class ChangeBirthDialog extends Dialog {

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    private final NumberPicker np_year;
    private final NumberPicker np_month;
    private final NumberPicker np_day;
    private OnBirthListener onBirthListener;

    public ChangeBirthDialog(Context context) {
        super(context);
        setTitle("选择生日");

        np_year = new NumberPicker(context);
        np_year.setMinValue(1900);
        np_year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        np_month = new NumberPicker(context);
        np_month.setMinValue(1);
        np_month.setMaxValue(12);
        np_day = new NumberPicker(context);
        np_day.setMinValue(1);
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        np_year.setOnValueChangedListener(dayRange);
        np_month.setOnValueChangedListener(dayRange);
        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker np : new NumberPicker[] { np_year, np_month, np_day }) {
            np.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            pickers.addView(np, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        Button bt_cancel = new Button(context);
        bt_cancel.setText("取消");
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button bt_ok = new Button(context);
        bt_ok.setText("确定");
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBirthListener != null) {
                    onBirthListener.onClick(String.valueOf(np_year.getValue()), twoDigits(np_month.getValue()),
                            twoDigits(np_day.getValue()));
                }
                dismiss();
            }
        });
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(bt_cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(bt_ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pickers);
        root.addView(buttons);
        setContentView(root);

        Calendar today = Calendar.getInstance();
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Shows this date; month and day count from 1.
     */
    public void setDate(int year, int month, int day) {
        np_year.setValue(year);
        np_month.setValue(month);
        updateDays();
        np_day.setValue(day);
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(np_year.getValue(), np_month.getValue() - 1, 1);
        np_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
