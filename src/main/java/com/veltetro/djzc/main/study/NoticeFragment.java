/*
 * Shows a paged, pull-to-refresh list of notices filtered by a region code, beside a city list
 * used to switch regions. onCreateView returns the inflated layout at once but waits 100 ms before
 * building the views, adapters and request helper and fetching page 1, so those fields stay null
 * until then. pageNo and levelcode are shared by the pull handlers, city clicks, getData and the
 * callback. Page 1 replaces the list, higher pages append, and a failed higher page rolls pageNo
 * back. The loading dialog is shown at start and on each city pick, and the callback dismisses it.
 */
package com.veltetro.djzc.main.study;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Citys;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.study.adapter.ExamCityAdapter;
import com.veltetro.djzc.main.study.adapter.NoticeAdapter;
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
 * Receives clicks from the city list, which initView registers this fragment for.
 */
public class NoticeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    Context context;
    View v;
    String levelcode;
    RelativeLayout rel;
    NoticeAdapter adapter;
    ExamCityAdapter cityAdapter;
    PullToRefreshListView listview;
    RequestHelper getNoticeList;
    List<Define.Notice> list;
    LoadingDialog dialog;
    ListView cityListView;

    int pageNo = 1;
    View back, headView;

    /**
     * One callback serves every notice-list request. A non-200 code only shows the server's
     * message and leaves the list unchanged.
     */
    RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {
        @Override
        public void onSuccess(Model.BaseModel<?> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            listview.onRefreshComplete();
            if (result.code != 200) {
                AlertHelper.showToast(result.msg);
            } else {
                List<Define.Notice> temp = (List<Define.Notice>) result.data;
                // Page 1 clears the old rows before the new page is added, so a refresh or a city
                // change replaces the list rather than extending it.
                if (pageNo == 1) {
                    list.clear();
                }
                list.addAll(temp);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            listview.onRefreshComplete();
            // Only a load-more is undone on failure. For example, if page 4 fails, pageNo returns
            // to 3 and the next pull-up retries page 4. A failed page 1 stays at 1.
            if (pageNo > 1) {
                pageNo--;
            }
            AlertHelper.showToast(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        v = inflater.inflate(R.layout.fragment_notice, null);
         // Setup and the first fetch run 100 ms after the view is returned, on the main thread
         // through a Handler.
         new Handler().postDelayed(new Runnable() {
             @Override
             public void run() {
                 initView();
                 getData();
             }
         },100);
        return v;
    }

    private void initView() {
        // The region filter starts at the code of the first Citys entry until a city is picked.
        levelcode = new Citys().list.get(0).code;
        dialog = new LoadingDialog(context);
        dialog.show();
        // The helper parses replies as BaseNoticeList and sends every result to the shared
        // callback.
        getNoticeList = new RequestHelper(context, Model.BaseNoticeList.class, Urls.getNoticeList);
        getNoticeList.SetCallback(callback);
        back = v.findViewById(R.id.back);
        rel = (RelativeLayout) v.findViewById(R.id.rel);
        App.getInstance().background(rel);
        cityListView = (ListView) v.findViewById(R.id.examination_city_list);

        // ExamCityAdapter supplies the selectable cities, and clicks on them arrive in onItemClick
        // of this fragment.
        cityAdapter = new ExamCityAdapter(context);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance(getActivity()).closeFragment();
            }
        });
        listview = (PullToRefreshListView) v.findViewById(R.id.examination_lv);
        // The adapter shares this list instance, so the callback's clear and addAll show up after
        // notifyDataSetChanged.
        list = new ArrayList();
        adapter = new NoticeAdapter(list, context);
        listview.setAdapter(adapter);
        // BOTH enables both gestures: pull down reloads page 1, and pull up loads the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page, and onFail undoes the increment if that request
                // fails.
                pageNo++;
                getData();
            }
        });

    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + pageNo);
        // Sends the app's access token and the current region code along with the page number.
        params.put("accessToken", App.getInstance().getAccessToken());
        params.put("levelcode", levelcode);

        getNoticeList.baseRequest(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Switching on the clicked list's id means only the city list triggers a reload; clicks
        // from other lists fall through and are ignored.
        switch (parent.getId()) {
            case R.id.examination_city_list:
                dialog.show();
                // Marks the picked city in the adapter and takes its code as the new filter.
                // Reloading from page 1 means the callback replaces the old rows, and the dialog
                // shown here is dismissed by that callback.
                cityAdapter.setChooseCity(position);
                levelcode = cityAdapter.getChooseCode();
                pageNo =1;
                getData();
                break;
            default:
                break;
        }
    }

}
