/*
 * Shows a paged news list filtered by an area code: pulling down restarts the list, and pulling up
 * loads the next page. initdata sets up one shared request and parameter map and asks for page 1.
 * Each successful reply appends to mlist, copies it into the adapter's list and advances page.
 * setAreas clears everything and reloads page 1 for a new area. Tapping a row opens
 * StudyNewsDetailFragment.
 */
package com.veltetro.djzc.main.study;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.study.adapter.ExamNewsAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyNewsFragment extends BaseFragment {

	Context context;
	List<Define.News> list;
	ExamNewsAdapter adapter;
	PullToRefreshListView listView;
	View mainView;
    Map<String,String> params;
	RequestHelper  mRequestHelper;
	int page = 1;
	/**
	 * mlist gathers every page fetched so far. list belongs to the adapter and is rebuilt from
	 * mlist after each reply.
	 */
	List<Define.News> mlist;
	String areas = "410000000000";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();

		mainView =  inflater.inflate(R.layout.fragment_simple_list,null);
		initView();
        initdata();
		return mainView;
	}

	private void initView() {

		listView = (PullToRefreshListView) mainView.findViewById(R.id.list);

		list = new ArrayList<>();
		mlist = new ArrayList<Define.News>();
		adapter = new ExamNewsAdapter(context,list);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clears the gathered pages but not the shown list, so old rows stay on screen
				// until the page-1 reply replaces them.
				mlist.clear();
				page=1;
				addData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				addData();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail is fetched as Urls.studyNewsDetail + "/" + newsAreaId, as NewsFragment does.
				Define.News news = (Define.News) parent.getItemAtPosition(position);
				MainActivity.getInstance(context).changFragment(StudyNewsDetailFragment.getInstance(true, news.title, news.newsAreaId, 0));
			}
		});
	}

    private void initdata() {


		mRequestHelper = new RequestHelper(getActivity(), Model.BaseNewsList.class, Urls.studyNews);
		mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {
			@Override
			public void onSuccess(Model.BaseModel result) {
				listView.onRefreshComplete();
				if(result.code == 200){
					// page advances only on code 200, so a failed pull-up asks for the same page
					// again. For example, after page 1 arrives, the next pull-up sends pageNo=2.
					page++;
					if(result.data!=null)
						mlist.addAll((List<Define.News>)result.data);
					list.clear();
					list.addAll(mlist);
					adapter.notifyDataSetChanged();
				}else{
					AlertHelper.showToast(result.msg);
				}

			}

			@Override
			public void onFail(int code, String msg) {
				listView.onRefreshComplete();
				AlertHelper.showToast(msg);
			}
		});
		params = new HashMap<>();
		// pageSize is set once here; addData overwrites only areas and pageNo on this same map.
		params.put("pageSize","10");
		addData();
	}
	/**
	 * Needs onCreateView to have run first, because it uses mlist, the adapter and the request
	 * built there. The list empties at once, before the new reply arrives.
	 */
	public void setAreas(String areas){
		this.areas = areas;
		page=1;
		mlist.clear();
		list.clear();
		adapter.notifyDataSetChanged();
		addData();
	}

	protected void addData(){
		params.put("areas", areas);
		params.put("pageNo", page + "");
		mRequestHelper.baseRequest(params);
	}

}
