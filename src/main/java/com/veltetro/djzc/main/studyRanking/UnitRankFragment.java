/*
 * Shows the unit ranking as a paged, searchable list. initView shows a loading dialog, wires a
 * RequestHelper to the unit-rank endpoint, and hooks up pull-to-refresh and the search box.
 * onCreateView then schedules the first getData 300 ms later. Every fetch goes through getData
 * with the shared pageNo and keyword fields. The single callback uses that same pageNo to decide
 * whether a result replaces or extends the list.
 */
package com.veltetro.djzc.main.studyRanking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单位排名
 */
public class UnitRankFragment extends BaseFragment {

	PullToRefreshListView listview;
	RequestHelper getUnitInfolist;
	UnitRankAdapter adapter;
	List<Define.UnitRanking> list;
	Context context;
	int pageNo = 1;
	LoadingDialog dialog;
	View v;
	EditText content;
	ImageView delete;
	/**
	 * Search text sent with every request; null until a search or the delete button sets it.
	 */
	String keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		v = inflater.inflate(R.layout.fragment_farm_teach, container, false);
		initView(v);
		// The first fetch runs on the main thread 300 ms after the view is built. The dialog shown
		// in initView stays up until the callback dismisses it.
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
		pageNo = 1;
		getUnitInfolist = new RequestHelper(context,
				Model.UnitRankList.class, Urls.unitRank);
		// callback is a field initialised when the fragment object is constructed, so it already
		// exists when it is registered here.
		getUnitInfolist.SetCallback(callback);
		listview = (PullToRefreshListView) v.findViewById(R.id.list);
		delete = (ImageView) v.findViewById(R.id.special_search_delete);
		content = (EditText) v.findViewById(R.id.special_search_content);
		list = new ArrayList<Define.UnitRanking>();
		adapter = new UnitRankAdapter(context, list);
		listview.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which loads the next
		// page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageNo = 1;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// pageNo is advanced before the request and stepped back if it fails, so the next
				// pull-up asks for the page that did not load.
				pageNo++;
				getData();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing only resets the text and keyword; nothing is refetched until the next
				// search or pull, which then sends an empty keyword.
				content.setText("");
				keyword = "";
			}
		});
		content
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action triggers a query: it hides the
						// keyboard, takes the typed text as keyword and restarts from page 1.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) content
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							keyword = content.getText().toString();
							pageNo = 1;
							getData();
						}
						// Returning false lets the editor also run its default handling for the
						// action.
						return false;
					}
				});
	}

	RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Stops the pull-to-refresh animation whichever direction started the request.
			listview.onRefreshComplete();
			List<Define.UnitRanking> temp = new ArrayList<Define.UnitRanking>();
			// Page 1 replaces the list and later pages append to it; a null or empty later page
			// leaves both the list and the adapter untouched, an empty page 1 empties the list.
			if (result.code == 200) {
				temp = (List<Define.UnitRanking>) result.data;
				if (temp == null || temp.size() == 0) {
					if (pageNo == 1) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
				} else {
					if (pageNo == 1) {
						list.clear();
					}
					list.addAll(temp);
					adapter.notifyDataSetChanged();
				}
			} else {
				// On a non-200 code the list is left as it was and only the server message is
				// shown.
				AlertHelper.showToast(result.msg);
			}
		}

		@Override
		public void onFail(int code, String msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			listview.onRefreshComplete();
			// Example: a pull-up from page 2 sets pageNo to 3. If that request fails, pageNo drops
			// back to 2, while a failing page 1 stays at 1.
			if (pageNo > 1) {
				pageNo--;
			}
			AlertHelper.showToast(msg);
		}
	};

	private void getData() {
		Map params = new HashMap();
		params.put("pageNo", pageNo + "");
		// keyword is put even when null or empty, since HashMap accepts null values.
		params.put("keyword", keyword);
		params.put("type", "0");
		getUnitInfolist.baseRequest(params);
	}
}
