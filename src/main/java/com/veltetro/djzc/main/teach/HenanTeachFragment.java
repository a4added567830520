/*
 * Builds the landing page of a teaching section, which has a search box, two short previews loaded
 * from the server and links to the full list pages. initdata sends a "more" request (type 2, page
 * 1, size 4) and renders its first two items into morell. When an access token exists, it also
 * sends a history request (size 2) that fills histll with one item or hides the history block.
 * onChange reloads the data 300 ms later through the handler, and onClose removes that pending
 * reload and cancels both requests. Navigation goes through MainActivity's changFragment and
 * closeFragment, and every child page gets flag 1.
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
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HenanTeachFragment extends BaseFragment implements View.OnClickListener {
	View view;
	EditText search;
	View del;
	LinearLayout histll;
	View historyView;
	LinearLayout morell;
	View hist;
	View more;
	TextView back;
	/**
	 * Reassigned on each initdata, so onClose always cancels the helpers of the latest load.
	 */
	RequestHelper moreRequestHelper;
	RequestHelper histRequestHelper;
	List<Define.Teach> listmore;
	List<Define.Teach> listhist;
	Handler mHandler = new Handler();
	/**
	 * Any exception thrown by initdata during a delayed reload is caught and dropped here.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				initdata();
			} catch (Exception e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_teach, null);
		initView();
		// The first load runs right away when the view is built, and later reloads come only
		// through onChange.
		initdata();
		return view;
	}

	private void initdata() {
		moreRequestHelper = new RequestHelper(getActivity(),
				Model.TeachList.class, Urls.teachlist);
		moreRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
				if (result.code == 200) {
					// The unchecked cast depends on RequestHelper parsing the body into the
					// TeachList model given above.
					listmore = (List<Define.Teach>) result.data;
					if (listmore != null) {
						VedioItemAdpter adapter = new VedioItemAdpter(listmore,
								getActivity());
						// The old rows are cleared first, so a reload from onChange does not stack
						// duplicate rows.
						morell.removeAllViews();
						// The adapter is not attached to a list view and is used only to build row
						// views by position, here positions 0 and 1.
						morell.addView(adapter.getView(0, null, null));
						morell.addView(adapter.getView(1, null, null));
					}
				} else {
					AlertHelper.showToast(result.msg);
				}
			}

			@Override
			public void onFail(int code, String msg) {
				AlertHelper.showToast(msg);
			}
		});
		// The "more" request is sent whether or not a token exists, while the history request
		// below needs one.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		params.put("pageNo", "1");
		params.put("accessToken", App.getInstance().getAccessToken());
		params.put("pageSize", "4");
		moreRequestHelper.baseRequest(params);
		histRequestHelper = new RequestHelper(getActivity(),
				Model.TeachList.class, Urls.teachhistlist);
		histRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel result) {
				if (result.code == 200) {
					listhist = (List<Define.Teach>) result.data;
					if (listhist != null) {
						VedioItemAdpter adapter = new VedioItemAdpter(listhist,
								getActivity());
						// The history block shows only when data is non-null. A non-200 code hides
						// it, and onFail leaves its visibility as it was.
						historyView.setVisibility(View.VISIBLE);
						histll.removeAllViews();
						histll.addView(adapter.getView(0, null, null));
					} else {
						historyView.setVisibility(View.GONE);
					}
				} else {
					historyView.setVisibility(View.GONE);
					AlertHelper.showToast(result.msg);
				}
			}

			@Override
			public void onFail(int code, String msg) {
				AlertHelper.showToast(msg);
			}
		});
		// With no token the history request is skipped and historyView keeps whatever visibility
		// it already has.
		if (App.getInstance().getAccessToken() != null) {
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("type", "2");
			params1.put("accessToken", App.getInstance().getAccessToken());
			params1.put("pageNo", "1");
			params1.put("pageSize", "2");
			histRequestHelper.baseRequest(params1);
		}
	}

	private void initView() {
		search = (EditText) view.findViewById(R.id.teach_search);
		del = view.findViewById(R.id.teach_del);
		histll = (LinearLayout) view.findViewById(R.id.teach_histll);
		morell = (LinearLayout) view.findViewById(R.id.teach_morell);
		historyView = view.findViewById(R.id.teach_hsitview);
		hist = view.findViewById(R.id.teach_histroy);
		more = view.findViewById(R.id.teach_more);
		back = (TextView) view.findViewById(R.id.back);
		back.setText("河南远教");
		back.setOnClickListener(this);
		more.setOnClickListener(this);
		hist.setOnClickListener(this);
		del.setOnClickListener(this);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Search key on the soft keyboard opens the search page
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyWords = search.getText().toString();
					if (keyWords == null || "".equals(keyWords)) {
						// Returning false for empty input leaves the search action to the default
						// IME handling and does not navigate.
						return false;
					}
					TeachSearchFragment mTeachSearchFragment = new TeachSearchFragment();
					Bundle b = new Bundle();
					// The target fragment reads this flag; in TeachSearchFragment, 1 selects type "2",
					// matching the requests on this page.
					b.putInt("flag", 1);
					b.putString("keyWords", keyWords);
					mTeachSearchFragment.setArguments(b);
					MainActivity.getInstance(getActivity()).changFragment(
							mTeachSearchFragment);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			((MainActivity) getActivity()).closeFragment();
			break;
		case R.id.teach_del:
			search.setText("");
			break;
		case R.id.teach_histroy:
			HistroyFragment fragment1 = new HistroyFragment();
			Bundle b1 = new Bundle();
			// With flag 1, HistroyFragment sends type "2" in its requests, the same type this page
			// uses.
			b1.putInt("flag", 1);
			fragment1.setArguments(b1);
			((MainActivity) getActivity()).changFragment(fragment1);
			break;
		case R.id.teach_more:
			MoreFragment fragment = new MoreFragment();
			Bundle b = new Bundle();
			// The same flag 1 that the other child pages get is passed to MoreFragment.
			b.putInt("flag", 1);
			fragment.setArguments(b);
			((MainActivity) getActivity()).changFragment(fragment);
			break;
		default:
			break;
		}
	}

	@Override
	public void onChange() {
		super.onChange();
		// Reload is delayed 300 ms and then runs through mRunnable.
		mHandler.postDelayed(mRunnable, 300);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClose() {
		super.onClose();
		// Removing the runnable stops a pending reload from running after the page is closed.
		mHandler.removeCallbacks(mRunnable);
		if (moreRequestHelper != null) {
			moreRequestHelper.cancleRequest();
		}
		if (histRequestHelper != null) {
			histRequestHelper.cancleRequest();
		}
	}

}
