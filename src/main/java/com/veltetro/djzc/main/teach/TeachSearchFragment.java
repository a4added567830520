/*
 * Runs a keyword search and shows the results in a pull-to-refresh, paged list. The arguments
 * supply flag and keyWords: flag 0 sends type "1", any other flag sends "2", and the keywords also
 * become the back button's text. initdata builds one parameter map, creates the lists, adapter and
 * loading dialog, sets page to 1 and sends the first request. After that, pull gestures and the
 * request callbacks share page, mlist and list: a success appends the page to mlist, increments
 * page and copies mlist into the adapter's list.
 */
package com.veltetro.djzc.main.teach;

import android.os.Bundle;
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
import com.veltetro.djzc.main.teach.adapter.VedioItemAdpter;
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
 * 微教学搜索
 * 
 */
public class TeachSearchFragment extends BaseFragment {
    View view;
    TextView back;
    RelativeLayout rel;
    PullToRefreshListView listview;
    List<Define.Teach> list;
    VedioItemAdpter adapter;
    LoadingDialog dialog;
    RequestHelper mRequestHelper;
    List<Define.Teach> mlist;
    Map<String, String> params;
    /**
     * Java default is 0; initdata sets it to 1 before the first request, and each success
     * increments it.
     */
    int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_more, null);
        initView();
        initdata();
        return view;
    }

    /**
     * The refresh listeners use mlist, which initdata creates afterwards; this works because
     * gestures only arrive once both methods have run.
     */
    private void initView() {
        back = (TextView) view.findViewById(R.id.back);
        listview = (PullToRefreshListView) view.findViewById(R.id.more_lv);
        rel = (RelativeLayout) view.findViewById(R.id.rel);
        App.getInstance().background(rel);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).closeFragment();

            }
        });
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Clears the accumulated results and restarts at page 1; the old rows remain
                // visible until the response arrives.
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
        params = new HashMap<String, String>();
        // flag 0 maps to type "1"; every other value maps to type "2".
        if (getArguments().getInt("flag") == 0)
            params.put("type", "1");
        else
            params.put("type", "2");
        params.put("keyWords", getArguments().getString("keyWords"));
        // The back control doubles as the title and shows the searched keywords.
        back.setText(getArguments().getString("keyWords"));
        // Ten results per page; pageNo is added per request in addData.
        params.put("pageSize", "10");
        params.put("accessToken", App.getInstance().getAccessToken());
        mRequestHelper = new RequestHelper(getActivity(), Model.TeachList.class,
                Urls.teachlist);
        list = new ArrayList<Define.Teach>();
        mlist = new ArrayList<Define.Teach>();
        // The adapter draws from list, which is refilled from mlist on each success.
        adapter = new VedioItemAdpter(list, getActivity());
        listview.setAdapter(adapter);
        mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

            @Override
            public void onSuccess(Model.BaseModel<?> result) {
                dialog.dismiss();
                // Ends the pull indicator whether or not the server code is 200.
                listview.onRefreshComplete();
                if (result.code == 200) {
                    // Example: after page 1 succeeds, page becomes 2 and a pull-up sends pageNo=2;
                    // a failure leaves page unchanged.
                    page++;
                    mlist.addAll((Collection<? extends Define.Teach>) result.data);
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
        // Without this reset, the field's default of 0 would send pageNo=0 on the first request.
        page = 1;
        // The dialog is created before addData, so it already exists when either callback
        // dismisses it.
        dialog = new LoadingDialog(getActivity());
        dialog.show();
        addData();
    }

    protected void addData() {
        // Overwrites only pageNo on the shared map; the type, keywords, size and token set in
        // initdata are reused.
        params.put("pageNo", "" + page);
        mRequestHelper.baseRequest(params);
    }

}
