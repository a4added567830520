/*
 * Shows a numbered grid of the exam's questions and either submits the whole exam or hands a
 * chosen question index back to the caller. The exam, current position, question count and
 * isSubmit flag all come from the launching intent. When isSubmit is true, initView sends the
 * submission straight away. Tapping commit shows a loading dialog and sends the same request. The
 * shared callback dismisses any dialog and, on code 200, returns needOut=true so the caller can
 * close too. Tapping a grid cell returns its index as pos, but the screen only finishes when not
 * in forced-submit mode.
 */
package com.veltetro.djzc.main.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 对应交卷
 */
public class TestCommitActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	Context context = this;
	TextView back, commit;
	GridView grid;
	LinearLayout lin;

	/**
	 * total is the number of grid cells and pos is the highlighted index; both are 0 when the
	 * intent lacks them.
	 */
	int total, pos;

	Define.Exam exam;

	RequestHelper submitExam;

	/**
	 * When true, submission starts without user action and grid taps no longer close this screen.
	 */
	boolean isSubmit;

	/**
	 * Only created when commit is tapped, so an automatic submit runs with no dialog; that is why
	 * the callbacks null-check it.
	 */
	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_commit);
		initView();
	}

	private void initView() {
		exam = (Define.Exam) getIntent().getSerializableExtra("data");
		isSubmit = getIntent().getBooleanExtra("isSubmit", false);
		submitExam = new RequestHelper(context, Model.BaseModel.class, Urls.submitExam);
		submitExam.SetCallback(callback);
		back = (TextView) findViewById(R.id.back);
		commit = (TextView) findViewById(R.id.commit);
		grid = (GridView) findViewById(R.id.answer_grid);
		pos = getIntent().getIntExtra("pos", 0);
		total = getIntent().getIntExtra("total", 0);
		back.setOnClickListener(this);
		commit.setOnClickListener(this);
		grid.setAdapter(new NumAdapter());
		grid.setOnItemClickListener(this);
		lin = (LinearLayout) findViewById(R.id.lin);
		App.getInstance().background2(lin);

		// The request goes out after the callback and views are set up, so the reply can be
		// handled.
		if (isSubmit) {
			submit();
		}
	}

	private void submit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("examId", exam.id);
		params.put("userId", App.getInstance().getuser().userId);
		params.put("degree", "" + exam.degree);
		submitExam.baseRequest(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit:
			dialog = new LoadingDialog(context, "正在提交试卷");
			dialog.setCancelable(true);
			dialog.show();
			submit();
			break;
		}
	}

	/**
	 * On code 200 this closes the screen with needOut=true. On any other code or a failure, it
	 * only shows a toast and the screen stays open for another try.
	 */
	RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.code == 200) {
				AlertHelper.showToast("提交成功");
				Intent intent = new Intent();
				intent.putExtra("needOut", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return;
			}
			AlertHelper.showToast(result.msg);
		}

		@Override
		public void onFail(int code, String msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			AlertHelper.showToast(msg);
		}
	};

	/**
	 * Grid adapter with total cells, where each item and id is simply its position.
	 */
	class NumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return total;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are inflated once and the number TextView is kept in the tag, so recycled
			// views skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_answer, parent, false);
				TextView btn = (TextView) convertView
						.findViewById(R.id.item_answer_num);
				convertView.setTag(btn);
			}
			TextView check = (TextView) convertView.getTag();
			// Only the cell matching pos gets the highlight; every other cell, recycled or not, is
			// reset to the normal background.
			if (pos == position) {
				check.setBackgroundResource(R.drawable.answer_p);
			} else {
				check.setBackgroundResource(R.drawable.paper_answer_bg);
			}
			// Labels are 1-based: position 0 shows 1.
			check.setText((position + 1) + "");
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("pos", position);
		// The result is set in both modes. In forced-submit mode the screen stays open, and a
		// later successful submit replaces this result with needOut.
		setResult(Activity.RESULT_OK, intent);
		if (!isSubmit) {
			finish();
		} else {
			AlertHelper.showToast("请提交试卷");
		}
	}
}
