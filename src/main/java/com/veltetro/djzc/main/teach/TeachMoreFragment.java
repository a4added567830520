/*
 * Shows a pull-to-refresh, paged list of teaching items for one column. getFragment stores the
 * column id in the arguments, onCreate copies it into columnId, and 300 ms after onCreateView the
 * request for page 1 goes out. Each success appends the page to mlist, increments page and copies
 * mlist into list, which backs the adapter. Pull-down clears mlist and restarts at page 1, and
 * pull-up requests the current value of page. The loading dialog shown in initView is dismissed by
 * either callback.
 */
package com.veltetro.djzc.main.teach;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.teach.adapter.TeachMoreAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微教学更多
 * 
 */
public class TeachMoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * onCreate reads this "params" string back as columnId, so the fragment expects to be built
     * through this factory.
     */
    public static TeachMoreFragment getFragment(String params) {
        TeachMoreFragment fragment = new TeachMoreFragment();
        Bundle b = new Bundle();
        b.putString("params", params);
        fragment.setArguments(b);
        return fragment;
    }

    View view;
    TextView back;
    RelativeLayout rel;
    PullToRefreshListView listview;
    /**
     * Backing list handed to the adapter; it is cleared and refilled from mlist on every
     * successful response.
     */
    List<Define.TeachMore> list;
    TeachMoreAdapter adapter;
    LoadingDialog dialog;
    RequestHelper mRequestHelper;
    /**
     * Accumulates every page loaded since the last pull-down.
     */
    List<Define.TeachMore> mlist;
    Map<String, String> params;
    /**
     * Next page to request; it only advances on success, so a failed request retries the same
     * page.
     */
    int page = 1;
    String columnId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more_teach, null);

        initView(view);
        // The first request waits 300 ms after the view is created; nothing in this class cancels
        // it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                initdata();
            }
        }, 300);

        return view;
    }

    private void initView(View v) {
        back = (TextView) v.findViewById(R.id.back);
        rel = (RelativeLayout) view.findViewById(R.id.rel);
        App.getInstance().background(rel);
        listview = (PullToRefreshListView) v.findViewById(R.id.more_lv);
        mlist = new ArrayList<Define.TeachMore>();
        list = new ArrayList<Define.TeachMore>();
        dialog = new LoadingDialog(getActivity());
        // Shown before any request goes out; only the request callbacks dismiss it.
        dialog.show();
        back = (TextView) v.findViewById(R.id.back);
        listview = (PullToRefreshListView) v.findViewById(R.id.more_lv);
        mlist = new ArrayList<Define.TeachMore>();
        list = new ArrayList<Define.TeachMore>();
        adapter = new TeachMoreAdapter(list, getActivity());
        listview.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).closeFragment();

            }
        });
        // BOTH enables pull-down to reload and pull-up to fetch the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Old rows stay on screen until the response replaces list with the fresh contents
                // of mlist.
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

    private void initdata() {
        mRequestHelper = new RequestHelper(getActivity(), Model.TeachMoreList.class,
                Urls.teachmore);
        mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

            @Override
            public void onSuccess(Model.BaseModel result) {
                dialog.dismiss();
                // Called in both callbacks so the pull indicator always stops, whatever the
                // outcome.
                listview.onRefreshComplete();
                if (result.code == 200) {
                    // Example: page 1 loads, page becomes 2, and the next pull-up sends pageNo=2.
                    page++;
                    mlist.addAll((Collection<? extends Define.TeachMore>) result.data);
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
        // Built once with the column and token; addData only overwrites pageNo, and no page size
        // is sent.
        params = new HashMap<String, String>();
        params.put("columnId", columnId);
        params.put("accessToken", App.getInstance().getAccessToken());
        addData();
    }

    protected void addData() {
        // The page number goes out as a string on the shared map.
        params.put("pageNo", "" + page);
        mRequestHelper.baseRequest(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        columnId = getArguments().getString("params");
    }

    @Override
    public void onClick(View v) {

    }

}
