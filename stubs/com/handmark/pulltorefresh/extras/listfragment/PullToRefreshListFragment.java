// Stand-in for the PullToRefresh library's extras part
// com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment (the served library
// 2.1.1 lacks its extras): a support ListFragment whose list is the served PullToRefreshListView
// (its refreshable ListView carries the id android.R.id.list, so setListShown and the other
// ListFragment members work on it).
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends ListFragment {

    private PullToRefreshListView mPullToRefreshListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        ListView lv = (ListView) layout.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) lv.getParent();
        int index = parent.indexOfChild(lv);
        parent.removeViewAt(index);
        mPullToRefreshListView = new PullToRefreshListView(getActivity());
        parent.addView(mPullToRefreshListView, index, lv.getLayoutParams());
        return layout;
    }

    public final PullToRefreshListView getPullToRefreshListView() {
        return mPullToRefreshListView;
    }
}
