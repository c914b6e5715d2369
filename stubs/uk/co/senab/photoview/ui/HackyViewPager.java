// Stand-in for the PhotoView sample's uk.co.senab.photoview.ui.HackyViewPager (not served): a
// ViewPager that swallows the IllegalArgumentException that multi-touch zooming of a PhotoView
// page can raise in onInterceptTouchEvent.
package uk.co.senab.photoview.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
