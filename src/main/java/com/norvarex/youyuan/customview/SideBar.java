/*
 * A vertical strip that draws 27 index letters in equal slots and turns touches into letter
 * selections. onTouchEvent maps the touch's y position to a slot. It reports each new letter once
 * to the listener, shows that letter in the optional TextView, and stores its index in choose.
 * onDraw then highlights the chosen letter and tints the background while a finger is down.
 * Lifting the finger or a cancel clears the choice and hides the TextView.
 */
package com.norvarex.youyuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A-Z和#，触摸时回调当前字母，并在指定的TextView中显示
 */
public class SideBar extends View {
    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * The index of the highlighted letter, or -1 when nothing is being touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (choose != -1) {
            canvas.drawColor(0x22000000);
        }
        int width = getWidth();
        // Each letter gets an equal slice of the height; a 540 px bar gives 20 px per letter.
        float singleHeight = (float) getHeight() / LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        // Text size is 80% of a slot but capped at 14 dp, so letters stop growing on tall bars.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // Centres the text in slot i. ascent is negative, so subtracting (descent + ascent) /
            // 2 moves the baseline down by half the glyph height.
            float yPos = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slot under the finger. With a height of 540, y = 100 gives 100 / 540 * 27 = 5, the
        // letter F. Indexes outside 0 to 26 are skipped below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            break;
        default:
            // Fires only when the finger enters a different letter, so the same letter is not
            // reported again while the finger stays on it.
            if (index != choose && index >= 0 && index < LETTERS.length) {
                if (onTouchingLetterChangedListener != null) {
                    onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (mTextDialog != null) {
                    mTextDialog.setText(LETTERS[index]);
                    mTextDialog.setVisibility(View.VISIBLE);
                }
                choose = index;
                invalidate();
            }
            break;
        }
        // Consumes every event, including DOWN, so that MOVE and UP events keep arriving.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
