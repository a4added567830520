/*
 * Shows a paged list of history records with pull-to-refresh at both ends, using the same paging
 * scheme as HistroyFragment. It differs in the endpoint, the TeachHist model and adapter, and an
 * areaNo filter in place of a type. mlist collects all pages loaded so far, and list, which the
 * adapter holds, is refilled from it after each success. page moves forward only on success and
 * goes back to 1 on pull-down. The loading dialog closes on any response, or at once when there is
 * no access token.
 */
package com.veltetro.djzc.main.teach;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.teach.adapter.HistoryItemAdpter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistroyFragment2 extends BaseFragment {
	View view;
	View back;
	PullToRefreshListView listview;
	/**
	 * The next pageNo to send, starting at 1.
	 */
	int page = 1;
	HistoryItemAdpter adapter;
	Map<String, String> params;
	List<Define.TeachHist> list;
	List<Define.TeachHist> mlist;
	RequestHelper histRequestHelper;
	LoadingDialog dialog;
	RelativeLayout rel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_histroy, null);
		initView();
		// initdata runs 300 ms after the view is returned, and that is when histRequestHelper and
		// params are created.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initdata();
			}
		}, 300);
		return view;
	}

	private void initdata() {
		histRequestHelper = new RequestHelper(getActivity(),
 Model.TeachHistList.class, Urls.teachhistory);
		histRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
				// The dialog and the refresh indicator are closed first, on both success and
				// failure.
				dialog.dismiss();
				listview.onRefreshComplete();
				if (result.code == 200) {
					// Goes up only on code 200. For example, page is 2 after the first load, and a
					// failed pull-up for page 2 leaves it at 2 for the next try.
					page++;
					mlist.addAll((List<Define.TeachHist>) result.data);
					// list is refilled in place because HistoryItemAdpter holds this same list
					// object.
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
		if (App.getInstance().getAccessToken() != null) {
			params = new HashMap<String, String>();
			// Flag 0 sends areaNo "0", and any other flag sends the fixed area code.
			if (getArguments().getInt("flag") == 0) {
				params.put("areaNo", "0");
			} else {
				params.put("areaNo", "410000000000");
			}
			params.put("accessToken", App.getInstance().getAccessToken());
			params.put("pageSize", "10");
			addData();
		} else {
			// Without a token nothing is requested and both pull directions are switched off.
			dialog.dismiss();
			listview.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	private void initView() {
		dialog=new LoadingDialog(getActivity());
		dialog.show();
		back = view.findViewById(R.id.back);
		rel=(RelativeLayout)view.findViewById(R.id.rel);
		App.getInstance().background(rel);
		listview = (PullToRefreshListView) view.findViewById(R.id.histroy_lv);
		list = new ArrayList<Define.TeachHist>();
		mlist = new ArrayList<Define.TeachHist>();
		adapter = new HistoryItemAdpter(list, getActivity());
		listview.setAdapter(adapter);
		
		

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).closeFragment();
			}
		});
		// BOTH lets pull-down reload from page 1 and pull-up append the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clearing mlist and resetting page makes the next success replace the whole list
				// with page 1.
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

	protected void addData() {
		// Overwrites only pageNo in the shared params map and reuses the request helper built in
		// initdata.
		params.put("pageNo", "" + page);
		histRequestHelper.baseRequest(params);

	}
}
