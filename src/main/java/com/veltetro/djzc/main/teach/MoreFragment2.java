/*
 * Shows a pull-to-refresh list of Define.Teach items from Urls.teachlist, filtered by an areaNo
 * chosen from the "flag" argument. onCreateView runs initView, which sets up views, lists, adapter
 * and the refresh listener, applies App's background to the root layout and shows the loading
 * dialog. initdata runs 300 ms later to create the RequestHelper and params and fire the first
 * request. There is no paging: params never change after initdata, so every pull repeats the same
 * request.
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
import com.veltetro.djzc.main.teach.adapter.VedioItemAdpter2;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFragment2 extends BaseFragment {
	View view;
	VedioItemAdpter2 adapter;
	PullToRefreshListView listview;
	LoadingDialog dialog;
	/**
	 * Backing list for the adapter; it is copied from mlist after each successful response.
	 */
	List<Define.Teach> list;
	/**
	 * Collects the results of the current load and is cleared before each refresh.
	 */
	List<Define.Teach> mlist;
	RelativeLayout rel;
	TextView back;
	RequestHelper mRequestHelper;
	Map<String, String> params;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_country_teach2, null);
		initView();
		// The deferral means addData and its mRequestHelper and params are only ready 300 ms after
		// the view is created.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initdata();
			}
		}, 300);
		return view;
	}

	private void initView() {
		back = (TextView) view.findViewById(R.id.back);
		rel=(RelativeLayout) view.findViewById(R.id.rel);
		// Applies whatever background App provides to the root layout.
		App.getInstance().background(rel);
		listview = (PullToRefreshListView) view.findViewById(R.id.teach_lv);
		mlist = new ArrayList<Define.Teach>();
		list = new ArrayList<Define.Teach>();
		dialog = new LoadingDialog(getActivity());
		dialog.show();
		back = (TextView) view.findViewById(R.id.back);
		listview = (PullToRefreshListView) view.findViewById(R.id.teach_lv);
		mlist = new ArrayList<Define.Teach>();
		list = new ArrayList<Define.Teach>();
		adapter=new VedioItemAdpter2(list, getActivity());
		listview .setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).closeFragment();
			}
		});
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		// The single-callback listener fires for both pull-down and pull-up in Mode.BOTH, so
		// either direction reloads the whole list.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first keeps a refresh from stacking a second copy of the same results
				// on top of the first.
				mlist.clear();
				addData();
			}
		});
	}

	private void initdata() {

		mRequestHelper = new RequestHelper(getActivity(), Model.TeachList.class, Urls.teachlist);
		mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Model.BaseModel result) {
				dialog.dismiss();
				listview.onRefreshComplete();
				// Any code other than 200 only shows result.msg and keeps the current items.
				if (result.code == 200) {
					mlist.addAll((List<Define.Teach>) result.data);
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
		params = new HashMap<String, String>();
		// A flag of 0 requests areaNo "0"; any other value requests the fixed area code and its
		// title.
		if (getArguments().getInt("flag") == 0) {
			params.put("areaNo", "0");
			back.setText("全国远教");
		} else {
			params.put("areaNo", "410000000000");
			back.setText("河南远教");
		}
		params.put("accessToken", App.getInstance().getAccessToken());
		addData();
	}

	protected void addData() {
		// The request sends no page number, so each call fetches the same result set.
		mRequestHelper.baseRequest(params);
	}
}
