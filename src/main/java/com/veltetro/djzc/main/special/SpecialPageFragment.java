/*
 * Lists topics 10 per page in a pull-to-refresh list, with a search box as the list's first header
 * row. initView builds the views and the request helper; getData sends pageNo and the current
 * subjectName filter, and the getspecial callback merges each page into list. Searching from the
 * keyboard, or pulling down, restarts at page 1, while pulling up fetches the next page. The
 * argument string is kept only to set the adapter's boolean flag.
 */
package com.veltetro.djzc.main.special;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.veltetro.djzc.main.special.adapter.SpecialAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialPageFragment extends BaseFragment implements
		View.OnClickListener {

	TextView back;
	FragmentActivity context;
	LoadingDialog dialog;
	PullToRefreshListView listView;
	EditText content;
	ImageView delete;

	SpecialAdapter adapter;
	List<Define.Special> list = new ArrayList<Define.Special>();;
	int pageSize = 10;
	int pageNo = 1;
	String params;// 专题包括名称、id等
	String subjectName;

	RequestHelper getSpecialList;
	LinearLayout lin;

	RequestHelper.RequestCallBack getspecial = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			listView.onRefreshComplete();
			if (result.code == 200) {
				List<Define.Special> temp = (List<Define.Special>) result.data;
				if (temp != null && temp.size() != 0) {

					// Page 1 replaces the list, e.g. after a new search or pull-down. Later pages
					// append. An empty page 1 empties the list; an empty later page is asked again.
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(temp);
					adapter.notifyDataSetChanged();

				} else {
					// An empty first page clears the list, so a search with no match shows no rows
					// instead of the previous results.
					if (pageNo == 1) {
						list.clear();
						adapter.notifyDataSetChanged();
					} else {
						// The page number goes back to the last page that had data; if page 4 is
						// empty, pageNo returns to 3.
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
			// A failure rolls back the pull-up increment, and page 1 never goes below 1.
			if (pageNo > 1) {
				pageNo--;
			}
			AlertHelper.showToast("网络异常");

		}
	};

	public static SpecialPageFragment getFragment(String params) {
		SpecialPageFragment fragment = new SpecialPageFragment();
		Bundle b = new Bundle();
		b.putString("params", params);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = getArguments().getString("params");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Passing false leaves attaching the view to the fragment manager.
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		initView(v);
		// The first request is posted 300 ms later, after initView has created getSpecialList and
		// opened the dialog that the callback dismisses.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				getData();
			}
		}, 300);

		return v;
	}

	private void initView(View v) {
		dialog = new LoadingDialog(context);
		dialog.show();
		getSpecialList = new RequestHelper(context, Model.BaseSpecialList.class,
				Urls.getSpecial);
		getSpecialList.SetCallback(getspecial);
		listView = (PullToRefreshListView) v.findViewById(R.id.list);

		View head = View.inflate(context, R.layout.item_special_search_head,
				null);
		content = (EditText) head.findViewById(R.id.special_search_content);
		delete = (ImageView) head.findViewById(R.id.special_search_delete);
		lin = (LinearLayout) v.findViewById(R.id.lin);

		App.getInstance().background2(lin);

		back = (TextView) v.findViewById(R.id.back);
		back.setOnClickListener(this);
		// The search box is added as a header row, so it scrolls with the topics.
		listView.getRefreshableView().addHeaderView(head);

		// The flag is false only when the argument is exactly "1"; it is true for any other value,
		// including null.
		adapter = new SpecialAdapter(context, list, !"1".equals(params));
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		delete.setOnClickListener(this);

		content.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager imm = (InputMethodManager) content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);

					// The keyboard is hidden using the window token of the view that currently has
					// focus.
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The box text becomes the filter, and it stays in effect for later pull-up
					// and pull-down requests.
					subjectName = content.getText().toString();
					// a new search starts from the first page
					pageNo = 1;
					getData();
				}
				// Returning false leaves the editor action to its default handling as well.
				return false;
			}
		});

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
				pageNo++;

				getData();
			}
		});
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", pageSize + "");
		params.put("pageNo", pageNo + "");
		// subjectName stays null until the first search and becomes "" after the clear button, and
		// it is sent in either state.
		params.put("subjectName", subjectName);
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
		case R.id.special_search_delete:
			// Clearing resets the text and the filter but sends no request; the next pull or
			// search sends the empty name.
			content.setText("");
			subjectName = "";
			break;

		default:
			break;
		}
	}

}
