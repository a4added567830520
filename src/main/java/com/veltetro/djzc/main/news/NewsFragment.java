/*
 * Shows a paged news list below an auto-scrolling banner carousel, and fills both from server
 * requests. initView builds the views and wires the two RequestHelper callbacks. onCreateView then
 * loads the first news page and the banners 300 ms later. pageNo is shared state: pull-down sets
 * it to 1, pull-up raises it, and the news callback empties the list only for page 1 and steps
 * pageNo back on failure. Tapping a row opens NewsDetailFragment through MainActivity, and the
 * back view closes this fragment.
 */
package com.veltetro.djzc.main.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.veltetro.djzc.main.home.BannerFragment;
import com.veltetro.djzc.main.home.HomeBannerAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.DeviceUtil;
import com.veltetro.djzc.view.AutoScrollViewPager;
import com.veltetro.djzc.view.BaseFragment;
import com.veltetro.djzc.view.LoadingDialog;
import com.veltetro.djzc.view.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the back view and for taps on news rows.
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    FragmentActivity context;
    TextView back;
    LoadingDialog dialog;
    /**
     * Backing list for newsAdapter. The news callback appends to it, and onItemClick reads titles
     * and ids from it.
     */
    List<Define.News> list;
    /**
     * One-based page number sent with every news request, so it must match the page whose response
     * arrives next.
     */
    int pageNo = 1;
    PullToRefreshListView listView;
    NewsAdapter newsAdapter;
    RequestHelper request;
    LinearLayout lin;
    //轮播图
    AutoScrollViewPager autoScrollViewPager;
    FrameLayout frame;
    PageIndicator indicator;
    HomeBannerAdapter adapter;
    /**
     * Banner fragments shown by the carousel adapter. bannerCallback rebuilds the list in place,
     * so the adapter keeps the same list object.
     */
    List<Fragment> banerList = new ArrayList<>();
    RequestHelper getBanner;

    /**
     * Each message ends any running refresh, hides the dialog and requests pageNo again. Message
     * 1000 keeps the current rows, and 2000 empties the list first.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000: {
                    listView.onRefreshComplete();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    getData();
                }
                break;
                case 2000: {
                    listView.onRefreshComplete();
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    list.clear();
                    getData();
                }
                break;

                default:
                    break;
            }
        }
    };

    private static NewsFragment fragment;

    /**
     * Returns one shared instance. Each view rebuild goes through onCreateView, which resets
     * pageNo to 1. Once its activity is gone it can't be added again, so a new one is made.
     */
    public static NewsFragment getInstance() {
        if (fragment == null || fragment.getActivity() == null) {
            fragment = new NewsFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView, the listeners and the callbacks all use this activity.
        context = getActivity();
        View v = View.inflate(context, R.layout.fragment_news, null);
        initView(v);
        // Each view rebuild starts again from page 1, even when the cached instance had paged
        // further.
        pageNo = 1;
        // Loads the first news page and the banners 300 ms after the view is built. initView has
        // already wired both callbacks by then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getData();
                getBanner();
            }
        }, 300);
        return v;
    }

    private void initView(View v) {

        lin = (LinearLayout) v.findViewById(R.id.lin);

        // App styles the root layout here.
        App.getInstance().background2(lin);

        getBanner = new RequestHelper(context, Model.BaseBannerList.class, Urls.getBanner);
        getBanner.SetCallback(bannerCallback);
        dialog = new LoadingDialog(context);
        // The dialog stays up until a news response or a handler message dismisses it.
        dialog.show();
        list = new ArrayList<>();
        request = new RequestHelper(context, Model.BaseNewsList.class, Urls.getNewsList);

        View head = View.inflate(context, R.layout.item_autoscroll, null);
        autoScrollViewPager = (AutoScrollViewPager) head.findViewById(R.id.item_auto_scroll);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) autoScrollViewPager.getLayoutParams();
        // Keeps the banner at a 720:355 width-to-height ratio. A 1080 px wide screen gives 1080 *
        // 355 / 720 = 532 px after integer division.
        layoutParams.height = DeviceUtil.getWidth(context) * 355 / 720;
        autoScrollViewPager.setLayoutParams(layoutParams);

        listView = (PullToRefreshListView) v.findViewById(R.id.news_list);
        frame = (FrameLayout) head.findViewById(R.id.frame);
        back = (TextView) v.findViewById(R.id.back);
        newsAdapter = new NewsAdapter(context, list);
        adapter = new HomeBannerAdapter(getChildFragmentManager(), banerList);
        autoScrollViewPager.setAdapter(adapter);
        // The carousel moves to the next page every 3000 ms and wraps around. onPause and onResume
        // stop and restart the scrolling.
        autoScrollViewPager.startAutoScroll();
        autoScrollViewPager.setCycle(true);
        autoScrollViewPager.setInterval(3000);

        back.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        // Both pull directions are enabled: pull-down reloads page 1 and pull-up loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The banner is added as a list header, so it sits in row positions before the first news
        // item.
        listView.getRefreshableView().addHeaderView(head);
        listView.setAdapter(newsAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                getData();
            }
        });

        request.SetCallback(new RequestHelper.RequestCallBack() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Model.BaseModel result) {
                // Every response hides the dialog and ends the pull animation, whatever the
                // outcome.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                listView.onRefreshComplete();
                if (result.code == 200) {
                    List<Define.News> temp = (List<Define.News>) result.data;
                    if (temp != null && temp.size() != 0) {
                        // Page 1 replaces the rows and later pages append. An empty or null page
                        // only shows a toast and leaves the list as it is.
                        if (pageNo == 1)
                            list.clear();
                        list.addAll(temp);
                        newsAdapter.setData(list);
                    } else
                        AlertHelper.showToast("没有更多数据");
                } else
                    AlertHelper.showToast(result.msg);
            }

            @Override
            public void onFail(int code, String msg) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                listView.onRefreshComplete();
                // Undoes the pull-up increment, so the next pull-up asks for the same page again.
                // For example, a failure on page 3 sets pageNo back to 2, and the next pull-up
                // requests 3 again.
                if (pageNo > 1)
                    pageNo--;
                AlertHelper.showToast(msg);
            }
        });
    }

    /**
     * Sends the current pageNo as a decimal string together with the area filter. The result
     * arrives in the callback set in initView.
     */
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("newsAreaBelongArea", "");
        params.put("pageNo", pageNo + "");
        request.baseRequest(params);
    }

    /**
     * Asks for a page of 6 items with the carousel purpose. The reply goes to bannerCallback.
     */
    private void getBanner() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", "6");
        params.put("purpose", "carousel");
        getBanner.baseRequest(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((MainActivity) context).closeFragment();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions count two rows ahead of the news items, so position 2 maps to list index
        // 0.
        MainActivity.getInstance(context).changFragment(NewsDetailFragment.getInstance(list.get(position - 2).title,list.get(position-2).newsAreaId));
    }

    RequestHelper.RequestCallBack bannerCallback = new RequestHelper.RequestCallBack() {

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Model.BaseModel result) {
            // On success, rebuilds the banner fragments, refreshes the pager and adds a new
            // PageIndicator to the header frame. A null data field changes nothing.
            if (result.code == 200) {
                List<Define.Banner> temp = (List<Define.Banner>) result.data;
                if (temp != null) {
                    banerList.clear();
                    for (int i = 0; i < temp.size(); i++)
                        banerList.add(BannerFragment.getFragment(temp.get(i)));
                    adapter.notifyDataSetChanged();
                    indicator = new PageIndicator(context);
                    frame.addView(indicator);
                    indicator.setViewPager(autoScrollViewPager);
                }
            } else {
                AlertHelper.showToast(result.msg);
            }

        }

        @Override
        public void onFail(int code, String msg) {
            AlertHelper.showToast(msg);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        autoScrollViewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoScrollViewPager.startAutoScroll();
    }

}
