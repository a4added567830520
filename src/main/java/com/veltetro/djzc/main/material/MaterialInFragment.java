/*
 * Shows the items inside one material, 30 per page, in a pull-to-refresh list, and opens the
 * detail screen for a tapped item. getFragment passes the material id through the arguments, and
 * onCreate copies it to materialId. onCreateView builds the views at once but sends the first
 * request 300 ms later. Pull down reloads page 1 and pull up fetches the next page. The callback
 * replaces or extends the shared list and steps pageNo back after an empty reply or a failure.
 */
package com.veltetro.djzc.main.material;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaterialInFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	FragmentActivity context;

	TextView back;
	LoadingDialog dialog;

	PullToRefreshListView listView;
	MaterialInAdapter adapter;
	LinearLayout lin;

	View mainView;

	RequestHelper getMaterialList;

	List<Define.MaterialIn> list = new ArrayList<Define.MaterialIn>();
	String params;

	String materialId;

	/**
	 * Thirty rows are sent per request; pageNo starts at 1.
	 */
	int pageSize = 30;
	int pageNo = 1;

	public static MaterialInFragment getFragment(String params) {
		MaterialInFragment fragment = new MaterialInFragment();
		Bundle b = new Bundle();
		b.putString("params", params);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = getArguments().getString("params");
		materialId = params;
	}

	/**
	 * Message 1 rebuilds the views through initView; onDestroyView removes any such message still
	 * pending.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initView(mainView);
				break;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mainView = View.inflate(context, R.layout.fragment_special_topic, null);
		initView(mainView);
		// The fetch is delayed by 300 ms, and initView has already created getMaterialList and its
		// callback by then.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();

			}
		}, 300);
		return mainView;
	}

	private void initView(View v) {

		// Each initView call opens a new loading dialog and builds a new request helper and
		// adapter over the same list.
		dialog = new LoadingDialog(context);
		dialog.show();
		getMaterialList = new RequestHelper(context,
				Model.MaterialInList.class, Urls.materialin);
		getMaterialList.SetCallback(callback);
		listView = (PullToRefreshListView) mainView.findViewById(R.id.list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		back = (TextView) v.findViewById(R.id.back);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		App.getInstance().background2(lin);
		back.setText("材料汇编");

		adapter = new MaterialInAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		back.setOnClickListener(this);
		
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageNo = 1;
				getData();
			
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageNo ++;
				getData();
			}
		});
	}

	RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Stops the pull animation whatever the reply, so the next pull can start.
			listView.onRefreshComplete();
			if (result.code == 200) {
				List<Define.MaterialIn> temp = (List<Define.MaterialIn>) result.data;

				if (temp != null && temp.size() != 0) {

					// Page 1 replaces the list and later pages append. An empty page keeps the
					// current rows, shows a toast and is asked again on the next pull.
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(temp);
					adapter.notifyDataSetChanged();
				} else {
					// Example: a pull up from page 1 sends pageNo 2, and an empty reply sets it
					// back to 1. Page 1 itself is never lowered.
					if (pageNo > 1) {
						pageNo--;
					}
					AlertHelper.showToast("没有更多数据");

				}
			} else {
				AlertHelper.showToast(result.msg);
			}
		}

		@Override
		public void onFail(int code, String msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			listView.onRefreshComplete();
			if (pageNo > 1) {
				pageNo--;
			}
			AlertHelper.showToast("网络异常");
		}
	};

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", pageSize + "");
		params.put("pageNo", pageNo + "");
		// The material id is sent as id, and the token only when a user is logged in.
		params.put("id", materialId);
		if(App.getInstance().getuser()!=null){
			params.put("accessToken",App.getInstance().getAccessToken());
		}
		getMaterialList.baseRequest(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((MainActivity) context).closeFragment();
			break;
		}

	}

	/**
	 * Redraws only when an entry with the same contentId is present; that entry is not replaced,
	 * and a null object is ignored.
	 */
	@Override
	public void onChange(Object object) {
		if(object!=null){
			Define.MaterialIn tem=(Define.MaterialIn) object;
			for(int i=0;i<list.size();i++){
				if(list.get(i).contentId.equals(tem.contentId)){
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the pull-to-refresh header occupies position 0
		Define.MaterialIn item=list.get(position-1);
		// Tapping the first row gives position 1, which is list index 0, and pushes a
		// MaterialDetailFragment for that item's contentId.
		MainActivity.getInstance(context).changFragment(MaterialDetailFragment.getInstance(item.contentId));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeMessages(1);
	}

}
