/*
 * Lists news items in a pull-to-refresh view and opens a detail screen when one is tapped.
 * initView shows a loading dialog, builds the request helper, adapter and listeners, and registers
 * the reply callback. onCreateView then schedules the first getData 300 ms later. Pulling down
 * resets pageNo to 1 and pulling up advances it. The callback replaces the list for page 1 or
 * appends to it, then passes it to the adapter. The same list backs both the adapter and the
 * item-click lookup.
 */
package com.veltetro.djzc.main.studyexam.copy;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.news.NewsAdapter;
import com.veltetro.djzc.main.news.NewsDetailFragment;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyExamFragment extends BaseFragment implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	TextView back;
	
	PullToRefreshListView listView;
	NewsAdapter newsAdapter;

	FragmentActivity context;

	LoadingDialog dialog;
	
	RequestHelper request;
	/**
	 * This is a 1-based page index read by getData. It changes before each request and is stepped
	 * back in onFail.
	 */
	int pageNo = 1;
	List<Define.News> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = View.inflate(context, R.layout.fragment_study_exam, null);
		initView(v);
		pageNo = 1;
		// The first request is posted 300 ms after the view is built, on a handler bound to the
		// calling thread's looper. By then initView has set request and its callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}, 300);
		return v;
	}

	protected void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("newsAreaBelongArea", "");
		params.put("pageNo", pageNo+"");
		request.baseRequest(params);
	}

	private void initView(View v) {

		// Shown before any request. The first reply, success or failure, dismisses it.
		dialog = new LoadingDialog(context);
		dialog.show();
		
		list = new ArrayList<Define.News>();
		request = new RequestHelper(context, Model.BaseNewsList.class, Urls.getNewsList);
		
		listView = (PullToRefreshListView) v.findViewById(R.id.studyexam_list);
		
		back = (TextView) v.findViewById(R.id.back);
		
		newsAdapter = new NewsAdapter(context,list);
		
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(newsAdapter);
		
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
		
		request.SetCallback(new RequestHelper.RequestCallBack() {
			
			@Override
			public void onSuccess(Model.BaseModel result) {
				// The isShowing check means later replies skip the dismiss.
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				
				listView.onRefreshComplete();
				if(result.code==200){
					List<Define.News> temp=(List<Define.News>)result.data;
					// An empty or null page only shows a toast, and the rows stay as they are,
					// even for page 1.
					if(temp==null || temp.size()==0){
						AlertHelper.showToast("没有更多数据");
						return;
					}
					// Page 1 replaces the rows and later pages are appended; the whole list is
					// then handed to the adapter.
					if(pageNo==1)
						list.clear();
					list.addAll(temp);
					newsAdapter.setData(list);
				}else{
					AlertHelper.showToast(result.msg);
				}
			}
			
			@Override
			public void onFail(int code, String msg) {
				if(dialog!=null && dialog.isShowing()){
					dialog.dismiss();
				}
				
				listView.onRefreshComplete();
				// A failed pull-up is undone: at page 2 a pull-up sets 3, and the failure returns
				// it to 2, so the same page is asked for again.
				if(pageNo>1){
					pageNo--;
				}
				AlertHelper.showToast(msg);
				
			}
		});
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position from the wrapped ListView counts the header row that the pull-to-refresh
		// view adds, so position minus one is the index into list.
		MainActivity.getInstance(context).changFragment(NewsDetailFragment.getInstance(list.get(position-1).title,list.get(position-1).newsAreaId));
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
}
