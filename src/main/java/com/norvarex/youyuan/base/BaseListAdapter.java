/*
 * Base class for the list adapters. It holds the context, an inflater and the caller's list, and
 * answers count, item and id from that list. The mutators change the list and then call
 * notifyDataSetChanged. Subclasses route view clicks to one optional listener through
 * bindOnDefaultClickListener and can use the toast helpers for server replies.
 */
package com.norvarex.youyuan.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.norvarex.youyuan.R;

import org.json.JSONObject;

import java.util.List;

/**
 * 列表适配器基类。list 是调用者自己的列表对象（不复制），子类只需实现 getView。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected List<T> list;

    private OnDefaultClickListener listener;

    public BaseListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows; getItem has no such check.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when rows are inserted or removed.
        return position;
    }

    /**
     * Replaces the reference, so the list the caller passed earlier is no longer followed.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void add(T t) {
        // add and remove need a non-null list, and remove takes an index; clear alone accepts a
        // null list.
        list.add(t);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void clear() {
        if (list != null) {
            list.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 点击 view 时把 position 交给默认监听
     */
    protected void bindOnDefaultClickListener(View view, final int position) {
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void setOnDefaultClickListener(OnDefaultClickListener listener) {
        this.listener = listener;
    }

    public interface OnDefaultClickListener {
        void onItemClick(int position);
    }

    public void showToastMsg(JSONObject json) {
        // When "msg" is missing or empty, no toast is shown.
        String msg = json.optString("msg");
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastRequestFail() {
        Toast.makeText(mContext, R.string.request_fail, Toast.LENGTH_SHORT).show();
    }

    public void logE(String tag, String msg) {
        LogManager.logE(tag, msg);
    }

}
