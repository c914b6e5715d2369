/*
 * Shows a user's square posts as a pull-to-refresh list, loaded page by page from
 * square/getPageSquare. onCreate builds the views, reads the "user" extra, requests page 1 and
 * then wires the pull gestures. The shared page field holds the next page to request once a reply
 * succeeds, so pulling down restarts from 1 and pulling up asks for the page after the last one
 * loaded. A successful page 1 replaces the list and any later page is appended; a result returned
 * from a detail screen removes or replaces one entry in place.
 */
package com.norvarex.youyuan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.norvarex.youyuan.R;
import com.norvarex.youyuan.adapter.SquareAdapter;
import com.norvarex.youyuan.base.BaseActivity;
import com.norvarex.youyuan.bean.SquareInfo;
import com.norvarex.youyuan.bean.User;
import com.norvarex.youyuan.helper.Constants;
import com.norvarex.youyuan.utils.AHC;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SquarePersonActivity extends BaseActivity {

    private User user;
    private PullToRefreshListView mPullRefreshListView;
    private ListView lv_actual;
    private List<SquareInfo> udList;
    private SquareAdapter adapter;
    /**
     * Next page to fetch: getData sets it to the requested page, and it rises by one after each
     * page that parses into a non-null list, so after pages 1 and 2 have loaded it holds 3.
     */
    protected int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_square_person);
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        // Closed by the first reply of either kind, including a reply that is then discarded as
        // stale.
        showLoadingDialog();
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pulling down (reload from page 1) and pulling up (load the next page).
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        lv_actual = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(lv_actual);
    }

    @Override
    public void initData() {
        // Must be present, because getData reads user.getAccount() for every request.
        user = (User) getIntent().getSerializableExtra("user");
        udList = new ArrayList<>();
        adapter = new SquareAdapter(this, udList);
        lv_actual.setAdapter(adapter);
        page = 1;
        getData(page);
    }


    @Override
    public void initListener() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is closed after a one-second delay, before the request
                        // starts, so it does not wait for the network reply.
                        mPullRefreshListView.onRefreshComplete();
                        getData(1);
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullRefreshListView.onRefreshComplete();
                        // page was already advanced by the last successful load, so this asks for
                        // the following page; if the last reply brought no list or code 1, page
                        // did not move and the same page is asked for again.
                        getData(page);
                    }
                }, 1000);
            }
        });
    }

    public void publishSquare(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == Constants.REQUEST_CODE_SQUARE_DETAIL) {
                boolean delete = data.getBooleanExtra("delete", false);
                // position indexes udList; when the extra is missing it falls back to 0, the first
                // entry.
                int position = data.getIntExtra("position", 0);
                if (delete) {
                    // remove(int) drops the entry at that index; otherwise the returned bean
                    // overwrites it.
                    udList.remove(position);
                } else {
                    SquareInfo squareInfo = (SquareInfo) data.getSerializableExtra("bean");
                    udList.set(position, squareInfo);
                }
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getData(final int page) {
        // The response handler drops a reply once this field has moved on to another page, and
        // compares it with 1 to decide whether to replace or append.
        this.page = page;
        RequestParams requestParams = new RequestParams();
        requestParams.put("account", user.getAccount());
        requestParams.put("page", page);
        AHC.get("square/getPageSquare", requestParams, new AHC.JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                dismissLoadingDialog();
                if (SquarePersonActivity.this.page != page) {// 之后又请求了别的页，丢弃这个回复
                    return;
                }
                try {
                    String code = response.optString("code");
                    logE("code", code);
                    logE("page", SquarePersonActivity.this.page + "");
                    if (AHC.codeEqualsZero(code)) {
                        String liststr = response.optString("list");
                        List<SquareInfo> list = JSON.parseObject(liststr, new TypeReference<List<SquareInfo>>() {
                        });
                        if (list !=null)
                        {
                            // Page 1 is a full refresh, so the old entries are cleared first; any
                            // other page is added after them.
                            if (SquarePersonActivity.this.page == 1) {
                                udList.clear();
                                udList.addAll(list);
                            } else {
                                udList.addAll(list);
                            }
                            SquarePersonActivity.this.page++;
                            adapter.notifyDataSetChanged();
                        }
                    } else if (AHC.codeEqualsOne(code)) {
                        // Code 1 on the first page means there is nothing to show, so an empty
                        // view is added; on a later page it only means the end was reached, and
                        // page is not advanced.
                        if (SquarePersonActivity.this.page == 1)
                        {
                            addEmptyDataView(SquarePersonActivity.this,lv_actual);
                        }else {
                            showToastNoMoreData();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse,
                                  Throwable throwable) {
                dismissLoadingDialog();
                showToastRequestFail();
            }
        });

    }
}
