/*
 * Shows the signed-in user's comments in a pull-to-refresh list, ten per page. mlist gathers every
 * page fetched so far and is copied into list, the adapter's backing list, after each successful
 * reply. page holds the next page number to request. Pull-down clears the gathered pages and
 * restarts at page 1, while pull-up asks for the current page. onCreateView must build the views
 * before initData starts the first load.
 */
package com.veltetro.djzc.main.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 */
public class MyCommentFragment extends BaseFragment {
    PullToRefreshListView listview;
    View view;
    TextView back;
    MyCommentAdapter adapter;
    /**
     * list backs the adapter; mlist collects pages and replaces the contents of list on each
     * success.
     */
    List<Define.MyComment> list, mlist;
    RequestHelper mRequestHelper;
    Map<String, String> params;
    /**
     * Next page to fetch: starts at 1 and goes up by one with each successful reply.
     */
    int page;
    LoadingDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, null);
        initView();
        initData();
        return view;
    }

    private void initData() {
        mRequestHelper = new RequestHelper(getActivity(), Model.MyCommentList.class,
                Urls.getMyComment);
        mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

            @Override
            public void onSuccess(Model.BaseModel<?> result) {
                // Dismissed on every reply, including pull refreshes where the dialog was never
                // shown.
                dialog.dismiss();
                listview.onRefreshComplete();
                if (result.code == 200) {
                    // Trace: the first load requests page 1 and leaves page at 2, so the next
                    // pull-up asks for pageNo 2.
                    page++;
                    mlist.addAll((List<Define.MyComment>) result.data);
                    // list is refilled from mlist rather than appended to, so the rows cleared by
                    // a pull-down are replaced only when its reply arrives.
                    list.clear();
                    list.addAll(mlist);
                    adapter.notifyDataSetChanged();
                } else {
                    AlertHelper.showToast(result.msg);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                dialog.dismiss();
                listview.onRefreshComplete();
                AlertHelper.showToast(msg);
            }
        });
        // page and dialog must be set before addData, because the reply callback uses both.
        page = 1;
        dialog = new LoadingDialog(getActivity());
        dialog.show();
        addData();
    }

    private void initView() {
        back = (TextView) view.findViewById(R.id.back);
        listview = (PullToRefreshListView) view.findViewById(R.id.list);
        back.setText("我的评论");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.getInstance(getActivity()).closeFragment();
            }
        });

        list = new ArrayList<Define.MyComment>();
        mlist = new ArrayList<Define.MyComment>();
        adapter = new MyCommentAdapter(getActivity(), list);
        listview.setAdapter(adapter);

        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // If this refresh fails, mlist stays empty while the adapter still shows the old
                // rows, and page stays 1.
                mlist.clear();
                page = 1;
                addData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                addData();
            }
        });
    }

    private void addData() {
        params = new HashMap<String, String>();
        params.put("pageSize", "10");
        // The accessToken is read from App on each call, so every page request carries the current
        // session's value.
        params.put("accessToken", App.getInstance().getAccessToken());
        params.put("pageNo", page + "");
        mRequestHelper.baseRequest(params);
    }
}
