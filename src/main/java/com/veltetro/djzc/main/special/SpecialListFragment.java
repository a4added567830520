/*
 * Lists the contents of one topic in a pull-to-refresh list, fetched 30 per page. The topic
 * arrives as Define.Special JSON in the arguments; its subjectId selects the contents. initView
 * sets up the dialog, the request helper, the adapter and the refresh listeners; getData then
 * sends the current pageNo. The shared callback merges each page into list, and list backs the
 * adapter. Tapping an item opens either a video detail or a text detail fragment, chosen by the
 * item's subjectContentUserPercent, and onChange pushes a new playback value back into the
 * matching row.
 */
package com.veltetro.djzc.main.special;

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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.special.adapter.SpecialListAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	TextView back;
	FragmentActivity context;
	LoadingDialog dialog;
	View mainView;
	PullToRefreshListView listView;
	SpecialListAdapter adapter;
	LinearLayout lin;

	@Override
	public void onChange(Object object) {
		if (object != null) {
			Define.SpecialContent tem = (Define.SpecialContent) object;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).subjectContentId
						.equals(tem.subjectContentId)) {
					list.get(i).subjectContentUserPercent = tem.playSecond;
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	List<Define.SpecialContent> list = new ArrayList<Define.SpecialContent>();;
	int pageSize = 30;
	int pageNo = 1;
	String params;// 专题包括名称、id等
	RequestHelper getSpecialList;
	Define.Special spe;;
	/**
	 * Message 1 reruns initView on mainView; onDestroyView removes any pending message 1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				initView(mainView);
				break;
			}
		};
	};

	RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			if (dialog != null)
				dialog.dismiss();
			listView.onRefreshComplete();
			if (result.code == 200) {
				List<Define.SpecialContent> temp = (List<Define.SpecialContent>) result.data;
				if (temp != null && temp.size() != 0) {

					// Page 1 replaces the list and later pages append. An empty or null page
					// leaves the list as it was, shows a toast and is asked again on the next pull.
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(temp);
					adapter.notifyDataSetChanged();

				} else {
					// Rolling back keeps pageNo on the last page that had data: if page 3 comes
					// back empty, pageNo returns to 2, so the next pull-up increments it and asks
					// for 3 again.
					if (pageNo > 1)
						pageNo--;
					AlertHelper.showToast("没有更多数据");
				}
			} else {
				AlertHelper.showToast(result.msg);
			}

		}

		@Override
		public void onFail(int code, String msg) {
			if (dialog != null)
				dialog.dismiss();
			listView.onRefreshComplete();
			// A failed request rolls back the same way, and page 1 never drops below 1.
			if (pageNo > 1)
				pageNo--;
			AlertHelper.showToast("网络异常");

		}
	};

	// 根据专题id获取详细的内容
	public static SpecialListFragment getFragment(String params) {
		SpecialListFragment fragment = new SpecialListFragment();
		Bundle b = new Bundle();
		b.putString("params", params);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = getArguments().getString("params");
		spe = new Gson().fromJson(params, Define.Special.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mainView = View.inflate(context, R.layout.fragment_special_topic, null);
		initView(mainView);
		// The first request is posted 300 ms later; by then initView has created getSpecialList
		// and opened the dialog that the callback closes.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getData();
			}
		}, 300);

		return mainView;
	}

	private void initView(View v) {
		dialog = new LoadingDialog(context);
		dialog.show();
		getSpecialList = new RequestHelper(context,
				Model.BaseSpecialContentList.class, Urls.getSpecialDetailList);
		getSpecialList.SetCallback(callback);
		listView = (PullToRefreshListView) mainView.findViewById(R.id.list);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		back = (TextView) v.findViewById(R.id.back);
		adapter = new SpecialListAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		lin = (LinearLayout) v.findViewById(R.id.lin);

		App.getInstance().background2(lin);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			pageNo = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request; the callback lowers it again if
				// that page turns out empty or the request fails.
				pageNo++;
				getData();
			}
		});
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", pageSize + "");
		params.put("pageNo", pageNo + "");
		// The topic's subjectId is sent as contentSubject, and an accessToken is added only while
		// a user is logged in.
		params.put("contentSubject", spe.subjectId);
		if (App.getInstance().getuser() != null) {
			params.put("accessToken", App.getInstance().getAccessToken());
		}
		getSpecialList.baseRequest(params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((MainActivity) context).closeFragment();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The offset of one maps the first clickable row, position 1, to list index 0.
		Define.SpecialContent spc = list.get(position - 1);
		// Zero or more opens the video detail with the title and the item's JSON; a negative value
		// opens the text detail, which needs the item's subjectContentId.
		if (spc.subjectContentUserPercent >= 0) {
			MainActivity.getInstance(context).changFragment(
					SpecialVideoDetail.getFragment( spc.contentTitle,new Gson().toJson(spc)));
		} else {
			MainActivity.getInstance(context).changFragment(
					SpecialDetailFragment.getInstance(new Gson().toJson(spc)));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeMessages(1);
	}
}
