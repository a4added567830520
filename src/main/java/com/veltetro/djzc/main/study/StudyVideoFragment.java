/*
 * Shows a paged, pull-to-refresh list of study videos that the server returns for one area code.
 * initView ties the list view to an adapter backed by list. initdata builds the request helper and
 * the shared params, then asks for the first page. Every later fetch goes through addData, which
 * writes the current area and page into params. Replies pile up in mlist and are copied into list,
 * and page only moves forward on a code 200 reply. setAreas and pull-down reset the paging first,
 * and onChange swaps one edited item in both lists.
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
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.study.adapter.ExamVideoAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微课视频
 */
public class StudyVideoFragment extends BaseFragment {
	View mainView;
	PullToRefreshListView listView;
	ExamVideoAdapter adapter;
	Context context;

	RequestHelper mRequestHelper;
	Map<String, String> params;
	/**
	 * Backs the adapter; after each successful load it is rebuilt from mlist.
	 */
	List<Define.StudyVideo> list;
	/**
	 * Holds every page fetched since the last reset.
	 */
	List<Define.StudyVideo> mlist;
	/**
	 * Next page to request; it only goes up on a code 200 reply, so a failed fetch asks for the
	 * same page again on the next pull.
	 */
	int page = 1;
	/**
	 * Sent as the code parameter; setAreas replaces it.
	 */
	String areas = "410000000000";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mainView = inflater.inflate(R.layout.fragment_simple_list, container,
				false);
		initView();
		initdata();
		return mainView;
	}

	private void initView() {
		listView = (PullToRefreshListView) mainView.findViewById(R.id.list);
		list = new ArrayList<Define.StudyVideo>();
		mlist = new ArrayList<Define.StudyVideo>();
		adapter = new ExamVideoAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Only mlist is cleared; list keeps the old rows on screen until the reply
				// overwrites it.
				mlist.clear();
				page = 1;
				addData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// page already points past the last loaded page, so no change is needed here.
				addData();
			}
		});
	}

	@Override
	public void onChange(Object object) {
		// Runs only when an object is given and the adapter reports a clicked index other than -1;
		// that index is used on list.
		if (object != null && adapter.getClicked() != -1) {
			// mlist is updated while list still holds the old item, so the edit survives the next
			// copy of mlist into list.
			Collections.replaceAll(mlist, list.get(adapter.getClicked()), (Define.StudyVideo) object);
			list.remove(adapter.getClicked());
			list.add(adapter.getClicked(), (Define.StudyVideo) object);
			adapter.notifyDataSetChanged();
		}
	}

	private void initdata() {
		mRequestHelper = new RequestHelper(getActivity(),
				Model.StudyVideoList.class, Urls.studyVideo);
		mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Model.BaseModel<?> result) {
				// The refresh indicator is stopped on every reply, success or not.
				listView.onRefreshComplete();
				if (result.code == 200) {
					page++;
					if (result.data != null) {
						mlist.addAll((List<Define.StudyVideo>) result.data);
					}
					// list is replaced rather than appended to, so a pull-down reply replaces the
					// old rows.
					list.clear();
					list.addAll(mlist);
					adapter.notifyDataSetChanged();
				} else {
					AlertHelper.showToast(result.msg);
				}
			}

			@Override
			public void onFail(int code, String msg) {
				listView.onRefreshComplete();
				AlertHelper.showToast(msg);
			}
		});
		params = new HashMap<String, String>();
		// accessToken is sent only when one exists.
		if (App.getInstance().getAccessToken() != null) {
			params.put("accessToken", App.getInstance().getAccessToken());
		}
		params.put("pageSize", "10");
		addData();
	}

	public void setAreas(String areas) {
		this.areas = areas;
		this.page = 1;
		// Both lists are emptied and the adapter notified, so the previous area's rows disappear
		// before the new first page loads.
		this.mlist.clear();
		this.list.clear();
		adapter.notifyDataSetChanged();
		addData();
	}

	protected void addData() {
		params.put("code", areas);
		params.put("pageNo", "" + page);
		mRequestHelper.baseRequest(params);
	}
}
