// Stand-in for the tag view library's me.kaede.tagview.TagView (not served): a wrapping row of tag
// chips, each in its tag's colour; a deletable tag carries a "×" that removes it. Views are built
// in code, so it needs no resources.
package me.kaede.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup {

    private final List<Tag> tags = new ArrayList<Tag>();
    private final int spacing;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        spacing = dp(5);
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        addView(createChip(tag));
    }

    public void removeAllTags() {
        tags.clear();
        removeAllViews();
    }

    /** A copy of the tags shown, in order. */
    public List<Tag> getTags() {
        return new ArrayList<Tag>(tags);
    }

    /** The texts of the tags shown, in order. */
    public String[] getTagsArray() {
        String[] array = new String[tags.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = tags.get(i).text;
        }
        return array;
    }

    private View createChip(Tag tag) {
        // A chip has no tap handling in this stub, unlike the library's TagView, which passes tag
        // taps to an OnTagClickListener.
        LinearLayout chip = new LinearLayout(getContext());
        chip.setOrientation(LinearLayout.HORIZONTAL);
        chip.setGravity(Gravity.CENTER_VERTICAL);
        chip.setPadding(dp(8), dp(4), dp(8), dp(4));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(tag.layoutColor);
        bg.setCornerRadius(dp(3));
        chip.setBackground(bg);

        TextView tv_text = new TextView(getContext());
        tv_text.setText(tag.text);
        tv_text.setTextColor(Color.WHITE);
        tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.addView(tv_text);

        if (tag.isDeletable) {
            TextView tv_delete = new TextView(getContext());
            tv_delete.setText("×");
            tv_delete.setTextColor(Color.WHITE);
            tv_delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_delete.setPadding(dp(6), 0, 0, 0);
            tv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting a tag here tells no listener, unlike the library's TagView, which
                    // reports the deletion to its OnTagDeleteListener.
                    int index = indexOfChild((View) v.getParent());
                    if (index >= 0) {
                        tags.remove(index);
                        removeViewAt(index);
                    }
                }
            });
            chip.addView(tv_delete);
        }
        return chip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            usedWidth = Math.max(usedWidth, x + w);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
