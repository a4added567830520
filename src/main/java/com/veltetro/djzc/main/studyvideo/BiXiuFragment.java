/*
 * Shows a paged, pull-to-refresh list of required study videos loaded from Urls.studyVideo2 with
 * request type "0". onCreateView builds the views, the loading dialog and the RequestHelper with
 * its callback in initView, then sends the first page request 300 ms later through getData. The
 * pull listeners and the callback share pageNo: pull-down sets it to 1, pull-up raises it, and a
 * failed request lowers it again. A successful page 1 replaces the shared list, and any later page
 * is appended to it before the adapter is notified.
 */
package com.veltetro.djzc.main.studyvideo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.farm.adapter.FarmAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiXiuFragment extends BaseFragment {

	FragmentActivity context;
	RequestHelper request;

	ScrollIndicatorView indicator;
	ViewPager viewPager;
	IndicatorViewPager indicatorViewPager;
	FarmAdapter adapter;

	ImageView menu;

	PullToRefreshListView listView;
	StudyVideoAdapter studyVideoAdapter;
	List<Define.StudyVideo> list;
	int pageNo = 1;

	LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_study_vid, container, false);
		initView(v);

		// onSuccess clears the list only when pageNo is 1, so starting at 1 makes the first
		// response replace the list instead of appending to it.
		pageNo = 1;
		// initView has already registered the callback at this point, so the delayed request
		// always has a handler for its response.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 300);

		return v;
	}

	/**
	 * The same endpoint serves both tabs; type "0" selects this list, while XuanXiuFragment sends
	 * "1". The area filter is sent empty.
	 */
	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsAreaBelongArea", "");
		params.put("pageNo", pageNo + "");
		params.put("type", "0");
		request.baseRequest(params);
	}

	private void initView(View v) {
		// The dialog stays up until the first response arrives; both callback branches dismiss it
		// only if it is still showing, so later refreshes do not touch it.
		dialog = new LoadingDialog(context);
		dialog.show();
		/*
		 * 适配器&数据源
		 */
		list = new ArrayList<Define.StudyVideo>();
		// The response is parsed as Model.StudyVideoList, which is why onSuccess can cast
		// result.data to a list of Define.StudyVideo.
		request = new RequestHelper(context, Model.StudyVideoList.class,
				Urls.studyVideo2);
		/*
		 * 控件
		 */
		listView = (PullToRefreshListView) v.findViewById(R.id.studyvideo_list);
		studyVideoAdapter = new StudyVideoAdapter(context, list);
		// BOTH enables pull-down (reload page 1) and pull-up (next page) on the same list.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(studyVideoAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up asks for the next page. The pageNo counter grows by one for each
				// pull and drops back when the request fails.
				pageNo++;
				getData();
			}
		});
		request.SetCallback(new RequestHelper.RequestCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Model.BaseModel result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Called on every response, success or not, so the pull header or footer always
				// stops spinning.
				listView.onRefreshComplete();
				if (result.code == 200) {
					List<Define.StudyVideo> temp = (List<Define.StudyVideo>) result.data;
					// An empty or null page returns before the list is cleared, so a pull-down
					// that comes back empty keeps the rows already shown.
					if (temp == null || temp.size() == 0) {
						AlertHelper.showToast("没有更多数据");
						return;
					}
					// Example: page 1 with 10 items clears and refills to 10; page 2 with 10 more
					// appends, giving 20.
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(temp);
					// The adapter already holds this same list object, so this call mainly
					// triggers notifyDataSetChanged to redraw.
					studyVideoAdapter.setData(list);
				} else {
					AlertHelper.showToast(result.msg);
				}
			}

			@Override
			public void onFail(int code, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				listView.onRefreshComplete();
				// The floor of 1 keeps a failed page-1 reload from going to 0; a failed page 3
				// drops back to 2, so the next pull-up asks for page 3 again.
				if (pageNo > 1) {
					pageNo--;
				}
				AlertHelper.showToast(msg);
			}
		});

	}
}
