/*
 * Shows the elective video list in the same way as BiXiuFragment, but requests type "1" from
 * Urls.studyVideo2. The first page is requested 300 ms after onCreateView, once initView has set
 * up the views, loading dialog, adapter and request callback. pageNo is shared by the pull
 * listeners and the callback: a pull-down resets it to 1, a pull-up adds one, and a failure steps
 * it back. Page 1 replaces the list and later pages are appended.
 */
package com.veltetro.djzc.main.studyvideo;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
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

public class XuanXiuFragment extends BaseFragment {

	RequestHelper request;

	ScrollIndicatorView indicator;
	ViewPager viewPager;
	IndicatorViewPager indicatorViewPager;

	FragmentActivity context;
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

		// Starting at page 1 makes the first successful response clear the list and refill it,
		// rather than append to it.
		pageNo = 1;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 300);

		return v;
	}

	/**
	 * The raw map still holds only string keys and values, which is what baseRequest receives
	 * here.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getData() {
		Map params = new HashMap();
		params.put("newsAreaBelongArea", "");
		params.put("pageNo", pageNo + "");
		// Type "1" is the only parameter that differs from the required-video tab, which sends "0"
		// to the same endpoint.
		params.put("type", "1");
		request.baseRequest(params);
	}

	private void initView(View v) {
		// The dialog covers the first load; both callback branches dismiss it only if it is still
		// showing.
		dialog = new LoadingDialog(context);
		dialog.show();
		/*
		 * 适配器&数据源
		 */
		list = new ArrayList<Define.StudyVideo>();
		request = new RequestHelper(context, Model.StudyVideoList.class,
				Urls.studyVideo2);
		/*
		 * 控件
		 */
		indicator = (ScrollIndicatorView) v.findViewById(R.id.farm_indicator);
		viewPager = (ViewPager) v.findViewById(R.id.farm_viewPager);
		listView = (PullToRefreshListView) v.findViewById(R.id.studyvideo_list);
		
		studyVideoAdapter = new StudyVideoAdapter(context, list);
		// Both pull directions are enabled: pull-down reloads from page 1 and pull-up requests the
		// next page.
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
				// Example: after pages 1 and 2 have loaded, a pull-up requests page 3; if it
				// fails, onFail sets pageNo back to 2.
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
				// The refresh indicator is stopped before the result is checked, so it also stops
				// on a non-200 code or an empty page.
				listView.onRefreshComplete();
				if (result.code == 200) {
					List<Define.StudyVideo> temp = (List<Define.StudyVideo>) result.data;
					// An empty or null page shows a toast and leaves the current rows untouched,
					// even on a pull-down reload.
					if (temp == null || temp.size() == 0) {
						AlertHelper.showToast("没有更多数据");
						return;
					}
					// Example: a page-1 response of 10 items replaces the list with those 10, and
					// a page-2 response of 10 items brings it to 20.
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(temp);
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
				// The floor keeps pageNo at 1 or more; only pages after the first are stepped
				// back, so the same page is asked for again on the next pull-up.
				if (pageNo > 1) {
					pageNo--;
				}
				AlertHelper.showToast(msg);
			}
		});
	}
}
