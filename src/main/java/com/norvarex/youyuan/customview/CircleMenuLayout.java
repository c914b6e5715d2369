/*
 * A square ViewGroup that keeps the children declared in XML at its centre and places one inflated
 * item per user evenly on a circle around them. onFinishInflate records how many children came
 * from XML. The first mCenterCount children are the centre views; every child after them is a menu
 * item created by setMenuItemData. onMeasure sizes the view and its children, and onLayout centres
 * each child on its computed point. Clicks on centre views and on items go to one listener, and an
 * item click reports the item's index in the user list.
 */
package com.norvarex.youyuan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.utils.CommonUtil;
import com.norvarex.youyuan.utils.GlideUtil;

import java.util.List;

/**
 * 圆形菜单：布局中写的子View放在圆心，setMenuItemData的每个用户一项，均匀排在圆周上
 */
public class CircleMenuLayout extends ViewGroup {
    /**
     * The layout inflated for each item. It must be set with setMenuItemLayoutId before
     * setMenuItemData; inflating id 0 throws Resources.NotFoundException.
     */
    private int mMenuItemLayoutId;
    /** 布局文件中的子View个数，这些放在圆心 */
    private int mCenterCount;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public CircleMenuLayout(Context context) {
        super(context);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Counts only the XML children; any child added later is treated as a ring item.
        mCenterCount = getChildCount();
        for (int i = 0; i < mCenterCount; i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemCenterClick(v);
                    }
                }
            });
        }
    }

    public void setMenuItemLayoutId(int id) {
        mMenuItemLayoutId = id;
    }

    /**
     * 每个用户加一项：头像和昵称显示在菜单项布局里的第一个ImageView和第一个TextView中
     */
    public void setMenuItemData(List<User> list, Context context) {
        // Removes the items left by an earlier call but keeps the centre views, so a second call
        // replaces the ring instead of adding to it.
        removeViews(mCenterCount, getChildCount() - mCenterCount);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so that each click listener reports its own index.
            final int pos = i;
            User user = list.get(i);
            // With attachToRoot set to false, the item gets layout params from this parent but is
            // added by addView below.
            View item = inflater.inflate(mMenuItemLayoutId, this, false);
            // Takes the first ImageView and the first TextView found depth-first. If an item
            // layout lacks one of them, that part is simply skipped.
            ImageView iv = findView(item, ImageView.class);
            if (iv != null) {
                GlideUtil.loadNormalAvatar(context, user.getAvatar(), iv);
            }
            TextView tv = findView(item, TextView.class);
            if (tv != null) {
                CommonUtil.setTextView(tv, user.getNickname());
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.itemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
    }

    /**
     * A depth-first search. It returns the view itself if it matches the class, otherwise the
     * first match among its descendants in child order, or null if there is none.
     */
    private static <T extends View> T findView(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // Chooses the side of the square. If neither axis is limited, the side is the screen
        // width; if one axis is unlimited, it is the other axis's size; otherwise it is the
        // smaller side. Example: 600 wide by 900 high gives 600.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = getResources().getDisplayMetrics().widthPixels;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        setMeasuredDimension(size, size);
        // 圆心占三分之一，每项占四分之一宽
        int centerSpec = MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.AT_MOST);
        // With a side of 600, centre views get at most 200 px each way, and items get exactly 150
        // px of width and at most 150 px of height.
        int itemSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
        int itemHeightSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i < mCenterCount) {
                child.measure(centerSpec, centerSpec);
            } else {
                child.measure(itemSpec, itemHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getMeasuredWidth();
        int center = size / 2;
        // The number of ring items. It is used only in the i >= mCenterCount branch, so it is
        // never 0 where it divides.
        int count = getChildCount() - mCenterCount;
        // Places item centres an eighth of the side inside the edge. With a side of 600 this is
        // 300 - 75 = 225; the integer division happens before the value becomes a double.
        double radius = size / 2 - size / 8;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = center;
            int y = center;
            if (i >= mCenterCount) {
                // 从正上方开始顺时针排列
                double angle = Math.toRadians(360.0 * (i - mCenterCount) / count - 90);
                x = (int) Math.round(center + radius * Math.cos(angle));
                y = (int) Math.round(center + radius * Math.sin(angle));
            }
            // Centres the child on (x, y). All centre views share the middle point, so they
            // overlap.
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * itemClick receives the index of the user in the list passed to setMenuItemData;
     * itemCenterClick receives the clicked centre view.
     */
    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }
}
