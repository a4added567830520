/*
 * Lists compiled materials page by page in a pull-to-refresh list. initView builds the dialog,
 * request and adapter at once, while the first fetch runs 300 ms later through a Handler. Pulling
 * down reloads page 1 and pulling up asks for the next page. The shared callback replaces or
 * extends the list the adapter reads, and it rolls pageNo back when a page brings nothing or the
 * request fails.
 */
package com.veltetro.djzc.main.material;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MaterialFragment extends BaseFragment implements View.OnClickListener {

	LoadingDialog dialog;
	RequestHelper getMaterialList;
	List<Define.MaterialOut> list = new ArrayList<Define.MaterialOut>();
	MaterialOutAdapter adapter;

	private PullToRefreshListView listView;

	private View view;

	private TextView back;

	FragmentActivity context;

	LinearLayout lin;

	String params;
	String subjectName;

	/**
	 * Ten rows are sent per request; pageNo is 1-based and holds the page last asked for.
	 */
	int pageSize = 10;
	int pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		view = inflater.inflate(R.layout.fragment_study_vid2, null);

		// initView below runs first, so getMaterialList and its callback exist by the time this
		// delayed fetch fires.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initdata();

			}
		}, 300);

		initView(view);
		return view;
	}

	private void initView(View v) {
		// The dialog opened here stays up until the first reply or failure reaches getmaterial.
		dialog = new LoadingDialog(context);
		dialog.show();
		getMaterialList = new RequestHelper(context, Model.MaterialOutList.class, Urls.materialout);
		getMaterialList.SetCallback(getmaterial);
		listView = (PullToRefreshListView) v.findViewById(R.id.studyvideo_list);
		back = (TextView) v.findViewById(R.id.back);
		lin = (LinearLayout) v.findViewById(R.id.lin);
		App.getInstance().background2(lin);
		back.setText("材料汇编");
		back.setOnClickListener(this);

		adapter = new MaterialOutAdapter(context, list);

		listView.setAdapter(adapter);
		// BOTH turns on the pull-down and pull-up gestures handled below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				initdata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo++;
				initdata();
			}
		});
	}

	RequestHelper.RequestCallBack getmaterial = new RequestHelper.RequestCallBack() {
		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Ends the pull animation on every reply so the list can be pulled again.
			listView.onRefreshComplete();
			if (result.code == 200) {
				List<Define.MaterialOut> temp = (List<Define.MaterialOut>) result.data;

				if (temp != null && temp.size() != 0) {

					// Page 1 replaces the list and other pages append. An empty or null page
					// leaves the list untouched, shows a toast and is asked again on the next pull.
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(temp);
					adapter.notifyDataSetChanged();
				} else {
					// Example: pulling up from page 2 sends pageNo 3, and an empty reply sets it
					// back to 2. Page 1 is never lowered.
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
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			listView.onRefreshComplete();
			// A failed request undoes the increment the same way, so pageNo never drops below 1.
			if (pageNo > 1) {
				pageNo--;
			}
			AlertHelper.showToast("网络异常");
		}
	};

	/**
	 * Builds the query from the current paging state; the token is added only for a logged-in
	 * user.
	 */
	private void initdata() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", pageSize + "");
		params.put("pageNo", pageNo + "");
		params.put("subjectName", subjectName);
		if (App.getInstance().getuser() != null) {
			params.put("accessToken", App.getInstance().getAccessToken());
		}
		getMaterialList.baseRequest(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing relies on the hosting activity being a MainActivity.
		case R.id.back:
			((MainActivity) context).closeFragment();
			break;
		}

	}
}
