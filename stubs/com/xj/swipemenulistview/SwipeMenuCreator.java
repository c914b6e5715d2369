// Stand-in for the swipe-menu list library's com.xj.swipemenulistview.SwipeMenuCreator (not
// served): fills the menu of each row of a SwipeMenuListView.
package com.xj.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
