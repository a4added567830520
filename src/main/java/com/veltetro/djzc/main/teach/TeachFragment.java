/*
 * Builds the teaching home screen: a search box, a short list of items and, when an access token
 * exists, a one-item history preview. onCreateView wires the views in initView, then initdata
 * sends two RequestHelper requests whose callbacks fill morell and histll with views taken
 * straight from a VedioItemAdpter. onChange re-runs initdata 300 ms later through mHandler and
 * mRunnable, and onClose removes that pending runnable and cancels both requests. The search,
 * history and more actions hand off to other fragments through MainActivity, each passing a flag
 * of 0.
 */
package com.veltetro.djzc.main.teach;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微教学
 */
public class TeachFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; every findViewById in initView reads from it, so it must be
     * assigned before initView runs.
     */
    View view;
    EditText search;
    View del;
    /**
     * Entry buttons whose clicks open HistroyFragment and MoreFragment.
     */
    View hist, more;
    View back;
    /**
     * Section toggled between VISIBLE and GONE by the history callback, while histll holds the
     * item view itself.
     */
    View historyView;
    /**
     * The history callback puts one item view in histll and the list callback puts two in morell.
     */
    LinearLayout histll, morell;
    RequestHelper histRequestHelper;
    List<Define.Teach> listhist;
    List<Define.Teach> listmore;
    /**
     * Created only at the end of onCreateView, after the first initdata call; onChange and onClose
     * post to it and remove from it.
     */
    Handler mHandler;
    /**
     * One shared instance, so the runnable posted by onChange is the same object that
     * removeCallbacks in onClose can drop.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {
            initdata();
        }
    };
    RequestParams params;
    RequestHelper moreRequestHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teach, null);
        Log.e("luo", "onCreateView");
        initView();
        // The first load runs immediately; later reloads come only through onChange.
        initdata();
        mHandler = new Handler();
        return view;
    }

    private void initdata() {
        // If the fragment is detached, no request is made and the views keep their current state.
        if (getActivity() != null) {
            moreRequestHelper = new RequestHelper(getActivity(),
                    Model.TeachList.class, Urls.teachlist);
            moreRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

                @Override
                public void onSuccess(Model.BaseModel result) {
                    // 200 is the only code treated as success; any other code just shows the
                    // server's message.
                    if (result.code == 200) {
                        listmore = (List<Define.Teach>) result.data;
                        if (listmore != null) {
                            VedioItemAdpter mVedioItemAdpter = new VedioItemAdpter(
                                    listmore, getActivity());
                            // Clearing first makes a reload from onChange replace the two rows
                            // instead of appending more.
                            morell.removeAllViews();
                            // Only positions 0 and 1 are drawn, with the adapter used as a view
                            // factory rather than attached to a list view.
                            morell.addView(mVedioItemAdpter.getView(0, null,
                                    null));
                            morell.addView(mVedioItemAdpter.getView(1, null,
                                    null));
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
            // First page of four items, type "1"; the same type value the search screen gets from
            // flag 0.
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("pageNo", "1");
            params.put("accessToken", App.getInstance().getAccessToken());
            params.put("pageSize", "4");

            moreRequestHelper.baseRequest(params);
            // A second, independent helper, so the history request and its callback do not
            // interfere with the list request.
            histRequestHelper = new RequestHelper(getActivity(),
                    Model.TeachList.class, Urls.teachhistlist);
            histRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {
                @Override
                public void onSuccess(Model.BaseModel result) {
                    if (result.code == 200) {
                        listhist = (List<Define.Teach>) result.data;
                        // A null or empty list hides the whole section; otherwise only the first
                        // item is shown.
                        if (listhist != null && listhist.size() != 0) {
                            historyView.setVisibility(View.VISIBLE);
                            VedioItemAdpter mVedioItemAdpter = new VedioItemAdpter(
                                    listhist, getActivity());
                            histll.removeAllViews();
                            histll.addView(mVedioItemAdpter
                                    .getView(0, null, null));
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
            // Without a token no history request is sent, and the section keeps the visibility it
            // last had.
            if (App.getInstance().getAccessToken() != null) {

                Map<String, String> param = new HashMap<String, String>();
                param.put("type", "1");
                param.put("accessToken", App.getInstance().getAccessToken());
                param.put("pageNo", "1");
                // Asks for two items although only the first is rendered.
                param.put("pageSize", "2");
                histRequestHelper.baseRequest(param);
            }

        }
    }

    private void initView() {
        search = (EditText) view.findViewById(R.id.teach_search);
        del = view.findViewById(R.id.teach_del);
        historyView = view.findViewById(R.id.teach_hsitview);
        histll = (LinearLayout) view.findViewById(R.id.teach_histll);
        morell = (LinearLayout) view.findViewById(R.id.teach_morell);
        hist = view.findViewById(R.id.teach_histroy);
        more = view.findViewById(R.id.teach_more);
        back = view.findViewById(R.id.back);
        more.setOnClickListener(this);
        hist.setOnClickListener(this);
        del.setOnClickListener(this);
        back.setOnClickListener(this);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // The keyboard's search key opens the search. Other actions and blank input do
                // nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyWords = search.getText().toString();
                    if (keyWords != null && !"".equals(keyWords)) {
                        /* 隐藏软键盘 */
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard using the focused view's window token before
                        // switching fragments.
                        imm.hideSoftInputFromWindow(getActivity()
                                .getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

                        TeachSearchFragment mTeachSearchFragment = new TeachSearchFragment();
                        Bundle b = new Bundle();
                        // TeachSearchFragment turns flag 0 into type "1" and any other flag into
                        // type "2".
                        b.putInt("flag", 0);
                        b.putString("keyWords", keyWords);
                        mTeachSearchFragment.setArguments(b);
                        MainActivity.getInstance(getActivity()).changFragment(
                                mTeachSearchFragment);
                    }

                }
                // Returning false reports the editor action as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through and do nothing.
        switch (v.getId()) {
        case R.id.back:
            ((MainActivity) getActivity()).closeFragment();

            break;
        case R.id.teach_del:
            // Only clears the text; it does not start a search.
            search.setText("");
            break;
        case R.id.teach_histroy:// 历史记录
            BaseFragment histFragment = new HistroyFragment();
            Bundle histBundle = new Bundle();
            // Each destination fragment receives flag 0 in its arguments.
            histBundle.putInt("flag", 0);
            histFragment.setArguments(histBundle);
            ((MainActivity) getActivity()).changFragment(histFragment);

            break;
        case R.id.teach_more:
            MoreFragment fragment = new MoreFragment();
            Bundle b = new Bundle();
            b.putInt("flag", 0);
            fragment.setArguments(b);
            ((MainActivity) getActivity()).changFragment(fragment);

            break;
        }

    }

    @Override
    public void onChange() {
        super.onChange();
        // Each call queues another reload after 300 ms; onClose's removeCallbacks drops every
        // pending copy of mRunnable.
        mHandler.postDelayed(mRunnable, 300);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClose() {
        super.onClose();
        // The pending reload is removed before cancelling, so it cannot start fresh requests after
        // the close.
        mHandler.removeCallbacks(mRunnable);
        // Both helpers are null until initdata runs with an attached activity, hence the checks.
        if (moreRequestHelper != null) {
            moreRequestHelper.cancleRequest();
        }
        if (histRequestHelper != null) {
            histRequestHelper.cancleRequest();
        }
    }
}
