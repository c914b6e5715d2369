/*
 * Shows one category of labels as a grid in the color passed in, and tapping a label hands its
 * text to the hosting LableActivity. newInstance packs the list and color into the arguments
 * Bundle, and onCreate reads them back into fields. onCreateView then builds the grid with an
 * anonymous LableSortAdapter subclass that recolors each cell and attaches the click listener.
 */
package com.norvarex.youyuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.norvarex.youyuan.R;
import com.norvarex.youyuan.activity.LableActivity;
import com.norvarex.youyuan.adapter.LableSortAdapter;
import com.norvarex.youyuan.base.ViewHolder;
import com.norvarex.youyuan.bean.LableInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 一类标签的页面，点击标签加入LableActivity的标签中
 */
public class LableDetailFrag extends Fragment {
    /**
     * Filled from the arguments in onCreate; both the adapter and the click handler index into it
     * by grid position.
     */
    private List<LableInfo> list;
    private int color;

    /**
     * The list is cast to Serializable, so it must be an ArrayList or similar.
     */
    public static LableDetailFrag newInstance(List<LableInfo> list, int color) {
        LableDetailFrag fragment = new LableDetailFrag();
        Bundle args = new Bundle();
        args.putSerializable("lables", (Serializable) list);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept when the system recreates the fragment, so reading the fields from
        // them here restores the list and color after recreation too.
        list = (List<LableInfo>) getArguments().getSerializable("lables");
        color = getArguments().getInt("color");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gv = (GridView) inflater.inflate(R.layout.frag_lable_detail, container, false);
        gv.setAdapter(new LableSortAdapter(getActivity(), list) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv_lable = ViewHolder.get(view, R.id.iv_active_images);
                // The color and listener are set on every getView call because convertView may
                // come recycled from another position, and setting them again binds the cell to
                // this position.
                tv_lable.setTextColor(color);
                // 替换父类中不做处理的点击事件：点击即添加该标签
                tv_lable.setOnClickListener(new View.OnClickListener() {
                    // The cast assumes the host is a LableActivity; any other host throws
                    // ClassCastException on tap.
                    @Override
                    public void onClick(View v) {
                        ((LableActivity) getActivity()).addALable(list.get(position).getLable());
                    }
                });
                return view;
            }
        });
        return gv;
    }
}
