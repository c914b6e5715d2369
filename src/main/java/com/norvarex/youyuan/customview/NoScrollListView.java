/*
 * A ListView that measures itself tall enough for every row, so the list containing it does the
 * scrolling.
 */
package com.norvarex.youyuan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行、自身不滚动的ListView（放在列表的行中使用）
 */
public class NoScrollListView extends ListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because the top two bits of a MeasureSpec carry the mode.
        // AT_MOST lets the list report its full height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
