// Stand-in for the address picker library's com.ywl5320.pickaddress.ChangeAddressDialog (not
// served): a dialog with a province column and a city column (a few of each) that reports the
// choice to its listener on "确定". Views are built in code, so it needs no resources.
package com.ywl5320.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class ChangeAddressDialog extends Dialog {

    public interface OnAddressCListener {
        void onClick(String province, String city);
    }

    /**
     * This stub offers only these twelve provinces with a few cities each, unlike the library's
     * dialog, which covers the country's full province and city lists.
     */
    private static final String[] PROVINCES = { "四川", "北京", "上海", "天津", "重庆", "广东", "浙江", "江苏",
            "湖北", "湖南", "陕西", "山东" };
    private static final String[][] CITIES = {
            { "成都", "绵阳", "德阳", "乐山", "宜宾", "南充" },
            { "北京" },
            { "上海" },
            { "天津" },
            { "重庆" },
            { "广州", "深圳", "珠海", "佛山", "东莞" },
            { "杭州", "宁波", "温州", "绍兴" },
            { "南京", "苏州", "无锡", "常州" },
            { "武汉", "宜昌", "襄阳" },
            { "长沙", "株洲", "湘潭" },
            { "西安", "宝鸡", "咸阳" },
            { "济南", "青岛", "烟台" } };

    private final NumberPicker np_province;
    private final NumberPicker np_city;
    private OnAddressCListener onAddressCListener;

    public ChangeAddressDialog(Context context) {
        super(context);
        setTitle("选择地区");

        np_province = new NumberPicker(context);
        np_province.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        np_province.setMinValue(0);
        np_province.setMaxValue(PROVINCES.length - 1);
        np_province.setDisplayedValues(PROVINCES);
        np_city = new NumberPicker(context);
        np_city.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        showCities(0, 0);
        np_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                showCities(newVal, 0);
            }
        });

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.addView(np_province, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(np_city, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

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
                int p = np_province.getValue();
                if (onAddressCListener != null) {
                    onAddressCListener.onClick(PROVINCES[p], CITIES[p][np_city.getValue()]);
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
    }

    /**
     * Shows this province and city; a name not in the list shows the first entry.
     */
    public void setAddress(String province, String city) {
        int p = indexOf(PROVINCES, province);
        np_province.setValue(p);
        showCities(p, indexOf(CITIES[p], city));
    }

    public void setAddresskListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    private void showCities(int province, int city) {
        np_city.setDisplayedValues(null);
        np_city.setMinValue(0);
        np_city.setMaxValue(CITIES[province].length - 1);
        np_city.setDisplayedValues(CITIES[province]);
        np_city.setValue(city);
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }
}
