/*
 * Shows a paged, pull-to-refresh list of exams for the signed-in user, filtered by area and
 * subject. onCreateView builds the list view first, then the request helper, list and adapter, and
 * only then fetches page 1. That order matters because getData uses getExamList, and the callback
 * uses list and adapter. pageNo is shared by the pull handlers, getData and the callback, which
 * replaces the list only for page 1. chooseArea lets a caller switch the area filter and restart
 * from page 1.
 */
package com.veltetro.djzc.main.study;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Citys;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.study.adapter.StudyAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationFragment extends BaseFragment {
    StudyAdapter adapter;
    Context context;
    View v, headView;
    String subjectId, areaId;
    PullToRefreshListView listview;
    int pageSize = 10, pageNo = 1;
    RequestHelper getExamList;
    List<Define.Exam> list;
    LoadingDialog dialog;
    /**
     * One callback serves every exam-list request. With code 200, page 1 replaces the list and
     * later pages append to it; a null page adds nothing, but the adapter is still refreshed. Any
     * other code shows the server's message.
     */
    RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {
        @Override
        public void onSuccess(Model.BaseModel<?> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The pull indicator is reset on every reply, whatever its outcome.
            listview.onRefreshComplete();
            if (result.code == 200) {
                List<Define.Exam> temp = (List<Define.Exam>) result.data;
                if (pageNo == 1) {
                    list.clear();
                }
                if (temp != null) {
                    list.addAll(temp);
                }
                adapter.notifyDataSetChanged();
            } else {
                AlertHelper.showToast(result.msg);
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            listview.onRefreshComplete();
            // A failed load-more rolls pageNo back, so the next pull-up asks for the same page
            // again. For example, if page 3 fails, pageNo drops to 2 and the next pull requests 3
            // again.
            if (pageNo > 1) {
                pageNo--;
            }
            AlertHelper.showToast(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        v = inflater.inflate(R.layout.fragment_examination2, container, false);
        initView();
        initHead();
        getData();
        return v;
    }

    private void initHead() {
        pageNo = 1;

        getExamList = new RequestHelper(context, Model.BaseExamList.class, Urls.getExamList);
        getExamList.SetCallback(callback);
        list = new ArrayList();
        adapter = new StudyAdapter(list, getActivity());
        listview.setAdapter(adapter);
    }

    private void initView() {
        // The area filter starts at the code of the first Citys entry until chooseArea changes it.
        areaId = new Citys().list.get(0).code;
        listview = (PullToRefreshListView) v.findViewById(R.id.examination_lv);
        // BOTH enables the pull-down and pull-up gestures.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageNo = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the next page, and onFail undoes the increment if that request
                // fails.
                pageNo++;
                getData();
            }
        });
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "" + pageSize);
        params.put("pageNo", "" + pageNo);
        // Expects App to hold a signed-in user here, because userId is read from it directly.
        params.put("userId", App.getInstance().getuser().userId);
        params.put("areaId", areaId);
        params.put("subjectId", subjectId);

        getExamList.baseRequest(params);
    }

    /**
     * Lets a caller change the area, optionally showing a loading dialog that the callback
     * dismisses. The list is cleared at once so stale rows disappear before the reply arrives. It
     * depends on onCreateView having already created list, adapter and getExamList.
     */
    public void chooseArea(String areaId, boolean needShowDialog) {
        if (needShowDialog) {
            dialog = new LoadingDialog(context);
            dialog.show();
        }
        this.areaId = areaId;
        pageNo = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();

    }
}
