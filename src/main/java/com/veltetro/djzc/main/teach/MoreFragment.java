/*
 * Shows a pull-to-refresh list of Define.Teach items loaded page by page from Urls.teachlist, with
 * a search box in the list header. onCreateView runs initView, which builds the lists, adapter and
 * pull listeners and shows the loading dialog, then inithead, which needs that listview and
 * adapter. initdata runs 300 ms later to create the RequestHelper and params and fetch page 1.
 * Each successful response appends to mlist and bumps page. Pull-down resets to page 1 and pull-up
 * asks for the next page.
 */
package com.veltetro.djzc.main.teach;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreFragment extends BaseFragment {
	View view;
	VedioItemAdpter adapter;
	PullToRefreshListView listview;
	LoadingDialog dialog;
	/**
	 * Backing list handed to the adapter; it is rebuilt from mlist after every successful
	 * response.
	 */
	List<Define.Teach> list;
	/**
	 * Every page received since the last pull-down, in arrival order.
	 */
	List<Define.Teach> mlist;
	TextView back;
	RequestHelper mRequestHelper;
	/**
	 * Built once in initdata and reused by each addData call, which only overwrites pageNo.
	 */
	Map<String, String> params;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, null);
		initView();
		inithead();
		// The first request is deferred 300 ms; addData relies on mRequestHelper and params, which
		// only exist once initdata has run.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initdata();
			}
		}, 300);
		return view;
	}
	/**
	 * Next page number to request: it starts at 1 and rises by one after each successful response.
	 * After the first load it is 2, so a pull-up sends pageNo "2".
	 */
	int page=1;
	EditText search;
	View del;
	/**
	 * Needs listview and adapter from initView, so it must run after initView.
	 */
	private void inithead() {
		View headview=View.inflate(getActivity(), R.layout.search_head, null);
		search=(EditText) headview.findViewById(R.id.teach_search);
		del=headview.findViewById(R.id.teach_del);
		del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the keyboard's search action with non-empty text opens TeachSearchFragment.
				// Returning false in every other case leaves the key to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyWords = search.getText().toString();
					if (keyWords != null && !"".equals(keyWords)) {
						TeachSearchFragment mTeachSearchFragment = new TeachSearchFragment();
						Bundle b = new Bundle();
						// Passes this fragment's own flag along, so the search keeps the same list
						// type.
						b.putInt("flag", getArguments().getInt("flag"));
						b.putString("keyWords" ,keyWords);
						mTeachSearchFragment.setArguments(b);
						MainActivity.getInstance(getActivity()).changFragment(mTeachSearchFragment );
						result = true;
					}
				}
				return result;
			}
		});
		// The header goes in before setAdapter because ListView on older platform versions rejects
		// headers added after an adapter is set.
		listview.getRefreshableView().addHeaderView(headview);
		listview.setAdapter(adapter);
	}
	private void initView() {
		back = (TextView) view.findViewById(R.id.back);
		listview = (PullToRefreshListView) view.findViewById(R.id.more_lv);
		mlist = new ArrayList<Define.Teach>();
		list = new ArrayList<Define.Teach>();
		dialog = new LoadingDialog(getActivity());
		dialog.show();
		back = (TextView) view.findViewById(R.id.back);
		listview = (PullToRefreshListView) view.findViewById(R.id.more_lv);
		mlist = new ArrayList<Define.Teach>();
		list = new ArrayList<Define.Teach>();
		adapter = new VedioItemAdpter(list, getActivity());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).closeFragment();
			}
		});
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Dropping the collected items and resetting page makes the next success replace
				// the list with page 1.
				mlist.clear();
				page=1;
				addData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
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
				// Only code 200 counts as success; any other code shows the server message and
				// leaves the list and page unchanged.
				if (result.code == 200) {
					page++;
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
		// A flag of 0 selects type "1" and its title; any other value selects type "2".
		if (getArguments().getInt("flag") == 0) {
			params.put("type", "1");
			back.setText("全国远教");
		} else {
			params.put("type", "2");
			back.setText("河南远教");
		}
		params.put("accessToken", App.getInstance().getAccessToken());
		params.put("pageSize", "10");
		addData();
	}

	protected void addData() {
		// Sends the current page; page itself only changes in onSuccess.
		params.put("pageNo", ""+page);
		mRequestHelper.baseRequest(params);
	}
}
