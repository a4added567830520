/*
 * Displays one notice. The header fields come from the Notice passed in the arguments under
 * "item", and the full HTML body is fetched by notifyId and rendered in a WebView. initView shows
 * a loading dialog, creates the request helper and fills the header. The request is then posted
 * 300 ms later through a Handler, and the callback loads the body and dismisses the dialog on both
 * success and failure. The back button closes this fragment through MainActivity.
 */
package com.veltetro.djzc.main.study;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

public class NoticeDetailFragment extends BaseFragment {
    Context context;
    View view;
    RequestHelper getNotice;

    Define.Notice mNotice;
    View back;
    RelativeLayout rel;
    TextView title, from, time;
    WebView content;
    LoadingDialog dialog;
    /**
     * With code 200, the Notice in the reply replaces mNotice and its notifyContent is rendered;
     * any other code shows the server's message. The dialog is dismissed in both cases.
     */
    RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {
        @Override
        public void onSuccess(Model.BaseModel<?> result) {

            if (result.code == 200) {
                mNotice = (Define.Notice) result.data;
                WebSettings webset = content.getSettings();
                // Content with tables is laid out on a wide viewport and zoomed to fit
                if (mNotice.notifyContent.contains("</tr>") && mNotice.notifyContent.contains("</td>")) {
                    // Both closing tags must be present to take the table branch, so content with
                    // "</td>" but no "</tr>" is rendered as plain text. The table branch also uses
                    // larger text, while the plain branch keeps normal size and the default
                    // viewport.
                    webset.setJavaScriptEnabled(false);
                    webset.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webset.setUseWideViewPort(true);
                    webset.setLoadWithOverviewMode(true);
                    webset.setTextSize(WebSettings.TextSize.LARGER);
                    // The HTML string is loaded directly as UTF-8 data, with no base URL for
                    // relative links.
                    content.loadDataWithBaseURL(null, mNotice.notifyContent, "text/html", "utf-8", null);
                } else {
                    webset.setJavaScriptEnabled(false);
                    webset.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webset.setTextSize(WebSettings.TextSize.NORMAL);
                    content.loadDataWithBaseURL(null, mNotice.notifyContent, "text/html", "utf-8", null);
                }
            } else {
                AlertHelper.showToast(result.msg);
            }
            if (dialog != null) {
                dialog.dismiss();
            }

        }

        @Override
        public void onFail(int code, String msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            AlertHelper.showToast(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_notice_detail, null);
        initView();
        // The fetch runs 300 ms after the view is created. getdata reads mNotice, which initView
        // has already filled from the arguments.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getdata();
            }
        }, 300);

        return view;
    }

    private void initView() {
        // The dialog is shown before any request is made, so it covers the 300 ms delay too.
        dialog = new LoadingDialog(context);
        dialog.show();
        getNotice = new RequestHelper(context, Model.BaseNotice.class, Urls.getNoticeDetail);
        getNotice.SetCallback(callback);

        back = view.findViewById(R.id.back);
        title = (TextView) view.findViewById(R.id.notice_title);
        from = (TextView) view.findViewById(R.id.notice_from);
        content = (WebView) view.findViewById(R.id.notice_content);
        time = (TextView) view.findViewById(R.id.notice_time);

        rel = (RelativeLayout) view.findViewById(R.id.rel);
        App.getInstance().background(rel);
        // The arguments must hold a Serializable Notice under "item". The header is filled only
        // when one is present, and getdata later needs its notifyId.
        mNotice = (Define.Notice) getArguments().getSerializable("item");

        if (mNotice != null) {
            // Concatenating with "" turns a null field into the text "null" instead of passing
            // null to setText.
            title.setText("" + mNotice.notifyTitle);
            from.setText("" + mNotice.createUsername);
            time.setText("" + mNotice.getTime());
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance(getActivity()).closeFragment();
            }
        });

    }

    /**
     * Sends the notice id as the only parameter, and the reply arrives in callback.
     */
    private void getdata() {

        Map<String, String> params = new HashMap<>();
        params.put("id", mNotice.notifyId);
        getNotice.baseRequest(params);
    }
}
