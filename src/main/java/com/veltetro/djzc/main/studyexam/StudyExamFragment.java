/*
 * Fetches the user's exams page by page from the study-exam URL and shows them in a list that can
 * be pulled down to reload or up for more. onCreateView finds the list, builds the request helper
 * and adapter, then requests page 1. The refresh listener and chooseArea set pageNo before calling
 * getData. The one callback writes each reply into the list that the adapter shares, and it stops
 * the spinner and any loading dialog.
 */
package com.veltetro.djzc.main.studyexam;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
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

public class StudyExamFragment extends BaseFragment {

	View v, headView;
	Context context;

	View back;
	LoadingDialog dialog;
	PullToRefreshListView listview;
	StudyAdapter adapter;
	List<Define.Exam> list;

	RequestHelper getExamList;

	/**
	 * The page size is fixed at 10, and pageNo counts from 1.
	 */
	int pageSize = 10, pageNo = 1;
	String subjectId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		v = inflater.inflate(R.layout.fragment_examination, container, false);
		initView();
		// The order is required: initHead calls listview.setAdapter, so initView must have found
		// listview first, and getData needs the getExamList created here.
		initHead();
		getData();
		return v;
	}

	private void initHead() {
		pageNo = 1;
		getExamList = new RequestHelper(context, Model.BaseExamList.class,
				Urls.studyexam);
		getExamList.SetCallback(callback);
		back = v.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.getInstance(getActivity()).closeFragment();
			}
		});
		list = new ArrayList<Define.Exam>();
		adapter = new StudyAdapter(list, getActivity());
		listview.setAdapter(adapter);
	}

	// 网络请求回调函数
	RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			// The dialog is only created in chooseArea, so it may still be null here.
			if (dialog != null)
				dialog.dismiss();
			listview.onRefreshComplete();

			if (result.code == 200) {
				List<Define.Exam> temp = (List<Define.Exam>) result.data;
				// A page-1 reply replaces the rows and any other page appends to them. If the
				// reply carries no data, the rows are unchanged but the adapter is still notified.
				if (pageNo == 1)
					list.clear();
				if (temp != null)
					list.addAll(temp);
				adapter.notifyDataSetChanged();
			} else {
				// On a non-200 code the rows stay as they were and the server's message is shown.
				AlertHelper.showToast(result.msg);
			}
		}

		@Override
		public void onFail(int code, String msg) {
			if (dialog != null)
				dialog.dismiss();
			listview.onRefreshComplete();
			// A failed pull-up is undone: page 4 requested and failed leaves pageNo at 3, so the
			// next pull-up asks for 4 again.
			if (pageNo > 1)
				pageNo--;
			AlertHelper.showToast(msg);
		}
	};

	private void initView() {
		listview = (PullToRefreshListView) v.findViewById(R.id.examination_lv);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageNo = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request is sent.
				pageNo++;
				getData();
			}
		});

	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", pageSize + "");
		params.put("pageNo", pageNo + "");
		// The user id comes from the user held by App; every value is sent as a string.
		params.put("userId", App.getInstance().getuser().userId);
		params.put("subjectId", subjectId);
		getExamList.baseRequest(params);
	}

	/**
	 * @param needShowDialog
	 *            true 需要显示 false 需要不显示
	 */
	public void chooseArea(String areaId, boolean needShowDialog) {
		if (needShowDialog) {
			dialog = new LoadingDialog(context);
			dialog.show();
		}
		pageNo = 1;
		// The rows are emptied right away, so nothing stale shows while page 1 loads.
		list.clear();
		adapter.notifyDataSetChanged();
		getData();
	}
}
