/*
 * A horizontal row of three NumberPickers for province, city and county, filled from the AREAS
 * table. Picking a province rebuilds the city list and selects its first city. That in turn
 * rebuilds the county list and selects its first county, so the three choices always match. The
 * current choice lives in the public static fields province, city and couny. Every instance shares
 * these fields, and building a new picker resets them to the first entries.
 */
package com.norvarex.youyuan.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * 省市县三级选择，当前选择保存在静态的province、city、couny中
 */
public class CityPicker extends LinearLayout {
    /** 每个省一行：省|市:县,县|市:县,县 */
    private static final String[] AREAS = {
            "四川|成都:锦江区,青羊区,武侯区,成华区|绵阳:涪城区,游仙区,江油市",
            "北京|北京:东城区,西城区,朝阳区,海淀区",
            "上海|上海:黄浦区,徐汇区,浦东新区",
            "广东|广州:越秀区,天河区,海珠区|深圳:福田区,罗湖区,南山区",
            "浙江|杭州:上城区,西湖区,滨江区|宁波:海曙区,江北区,鄞州区" };

    /**
     * These start values match the first entries of AREAS, and the constructor sets them again
     * through onProvinceChanged(0).
     */
    public static String province = "四川";
    public static String city = "成都";
    public static String couny = "锦江区";

    private NumberPicker np_province, np_city, np_couny;
    private String[] provinces;
    /**
     * Each entry is a raw "city:county,county" string for the current province, in the same order
     * as cities, so onCityChanged can find a city's counties by index.
     */
    private String[] cityRows;
    private String[] cities;
    /**
     * The counties of the current city. The county listener reads from this array using the picker
     * value as the index.
     */
    private String[] counties;

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        np_province = addPicker(context);
        np_city = addPicker(context);
        np_couny = addPicker(context);
        // A province name is the text before the first |. For example, "北京|北京:..." gives "北京".
        provinces = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) {
            provinces[i] = AREAS[i].split("\\|")[0];
        }
        setValues(np_province, provinces);
        // Fills the city and county pickers and the static fields for the first province.
        onProvinceChanged(0);

        np_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onProvinceChanged(newVal);
            }
        });
        np_city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onCityChanged(newVal);
            }
        });
        np_couny.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                couny = counties[newVal];
            }
        });
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the picker's inner text field, so values can only be scrolled, not
        // typed.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // A width of 0 with weight 1 splits the row into three equal columns.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void onProvinceChanged(int index) {
        province = provinces[index];
        // For index 0 this gives ["四川", "成都:锦江区,...", "绵阳:涪城区,..."]: element 0 is the province,
        // and the remaining elements are city rows.
        String[] rows = AREAS[index].split("\\|");
        // Each province row must contain at least one city. Otherwise cities is empty and the call
        // to onCityChanged(0) throws ArrayIndexOutOfBoundsException.
        cityRows = new String[rows.length - 1];
        cities = new String[rows.length - 1];
        for (int i = 1; i < rows.length; i++) {
            cityRows[i - 1] = rows[i];
            cities[i - 1] = rows[i].split(":")[0];
        }
        setValues(np_city, cities);
        onCityChanged(0);
    }

    private void onCityChanged(int index) {
        city = cities[index];
        // "成都:锦江区,青羊区,..." is split at the colon and then at the commas, giving the county array.
        // Each city row needs a colon and at least one county.
        counties = cityRows[index].split(":")[1].split(",");
        setValues(np_couny, counties);
        // The stored county is reset to the first one, matching the county picker being reset to
        // value 0.
        couny = counties[0];
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // 先清掉旧的显示值，否则范围变小时会越界
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // values must not be empty. An empty array gives a max of -1, which NumberPicker rejects
        // with IllegalArgumentException.
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Each list starts at its first entry after it is filled.
        picker.setValue(0);
    }
}
