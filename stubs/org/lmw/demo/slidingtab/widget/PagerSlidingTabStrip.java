// Stand-in for the sliding-tab demo's org.lmw.demo.slidingtab.widget.PagerSlidingTabStrip (not
// served): hands on to the served com.astuetz.PagerSlidingTabStrip (setViewPager and the rest).
package org.lmw.demo.slidingtab.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
