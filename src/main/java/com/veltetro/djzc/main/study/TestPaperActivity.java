/*
 * Runs a timed exam. It fetches the question list, shows one question at a time, sends each answer
 * as the user moves on, and hands off to TestCommitActivity to pick a question or submit. onCreate
 * parses the exam from JSON, sets the time limit and loads the paper. The load callback starts the
 * one-second countdown only once questions exist. Navigation stores the current selection in
 * answer, keyed by question index, so setTestContent can restore it when the user comes back.
 * Results from TestCommitActivity either jump to a chosen index or, with needOut, close this
 * screen.
 */
package com.veltetro.djzc.main.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.study.dialog.ExamQuitAlertDialog;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.Utility;
import com.veltetro.djzc.view.AnswerLinerLayout;
import com.veltetro.djzc.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 答题页
 */
public class TestPaperActivity extends FragmentActivity implements
		View.OnClickListener {
	Context context = this;
	TextView back, question, count, former, next;
	LinearLayout paperLayout, lin;
	AnswerLinerLayout group;

	ImageView checkAnswer;

	/**
	 * Main-thread handler that reposts the countdown Runnable.
	 */
	Handler handler = new Handler();

	Define.Exam exam;

	RequestHelper getPaper;

	/**
	 * total is the question count, currentPos the index of the question on screen, and time the
	 * remaining count, which drops by one each second.
	 */
	int total, currentPos, time;

	List<Define.TestPaper> list;

	LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_paper);

		String data = getIntent().getStringExtra("data");
		exam = new Gson().fromJson(data, Define.Exam.class);
		// A duration of 60 or less falls back to 300. For example, a duration of 45 gives 300,
		// while 1800 is used as is.
		if (exam.duration > 60) {
			time = exam.duration;
		} else {
			time = 5 * 60;
		}

		initView();
		getData();
	}

	private void initView() {
		// Not cancelable; it stays until the paper request replies.
		dialog = new LoadingDialog(context);
		dialog.setCancelable(false);
		dialog.show();
		getPaper = new RequestHelper(context, Model.BaseTestPaper.class,
				Urls.getPaper);
		getPaper.SetCallback(callback);

		submitAnswer = new RequestHelper(context, Model.BaseModel.class,
				Urls.submitAnswer);
		submitAnswer.SetCallback(subCallback);

		// Must exist before setTestContent reads it.
		answer = new SparseArray<List<Define.TestPaper.Answer>>();

		back = (TextView) findViewById(R.id.back);
		lin = (LinearLayout) findViewById(R.id.lin);
		App.getInstance().background2(lin);
		question = (TextView) findViewById(R.id.paper_question);
		count = (TextView) findViewById(R.id.paper_count);
		checkAnswer = (ImageView) findViewById(R.id.paper_finish);
		paperLayout = (LinearLayout) findViewById(R.id.paper_layout);
		group = (AnswerLinerLayout) findViewById(R.id.paper_tab);
		former = (TextView) findViewById(R.id.go_former);
		next = (TextView) findViewById(R.id.go_next);
		// back shows the remaining time as its text, and tapping it asks whether to quit.
		back.setText(Utility.secToHour(time));

		checkAnswer.setOnClickListener(this);
		former.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("examId", exam.id);
		params.put("userId", App.getInstance().getuser().userId);
		params.put("degree", "" + exam.degree);
		getPaper.baseRequest(params);
	}

	RequestHelper.RequestCallBack callback = new RequestHelper.RequestCallBack() {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Model.BaseModel<?> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.code == 200) {
				list = (List<Define.TestPaper>) result.data;
				// With no questions the countdown never starts, and only a toast is shown.
				if (list == null || list.size() <= 0) {
					AlertHelper.showToast("没有试题");
					return;
				}
				total = list.size();
				currentPos = 0;
				setTestContent();
				// The first tick is scheduled only after the first question is drawn.
				handler.postDelayed(timeCount, 1000);
				AlertHelper.showToast("考试开始");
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

	// 考卷数据提交，但是不做反馈
	RequestHelper submitAnswer;
	/**
	 * Per-question replies are ignored, so a failed answer upload is neither reported nor retried.
	 */
	RequestHelper.RequestCallBack subCallback = new RequestHelper.RequestCallBack() {

		@Override
		public void onSuccess(Model.BaseModel<?> result) {
		}

		@Override
		public void onFail(int code, String msg) {

		}
	};

	// 最终提交所有的题
	RequestHelper.RequestCallBack submitExamCallback = new RequestHelper.RequestCallBack() {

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

	// 提交每道题的答案
	private void submitAnswer() {
		// Nothing is sent when the current selection is null or empty.
		List<Define.TestPaper.Answer> temp = group.getAnswer();
		if (temp == null || temp.size() < 1) {
			return;
		}
		String _answer = "";
		// 判断题取答案内容，其余题型拼接选项序号
		if (list.get(currentPos).type == 3) {
			_answer = temp.get(0).answer;
		} else {

			// Example: selected seqnums "1" and "3" are joined as "1_3".
			for (int i = 0; i < temp.size(); i++) {
				if (i == 0) {
					_answer = temp.get(i).seqnum;
				} else {
					_answer = _answer + "_" + temp.get(i).seqnum;
				}
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("examId", exam.id);
		params.put("papersId", exam.papersId);
		// quesId is read from currentPos, so callers must send before changing currentPos.
		params.put("quesId", list.get(currentPos).id);
		params.put("userId", App.getInstance().getuser().userId);
		params.put("degree", "" + exam.degree);
		params.put("answer", _answer);
		submitAnswer.baseRequest(params);
	}

	SparseArray<List<Define.TestPaper.Answer>> answer;

	private void setTestContent() {
		// The previous button is hidden on the first question.
		if (currentPos == 0) {
			former.setVisibility(View.GONE);
		} else {
			former.setVisibility(View.VISIBLE);
		}
		// A type other than 1, 2 or 3 leaves the counter text from the previous question in place.
		switch (list.get(currentPos).type) {
		case 1:
			count.setText((currentPos + 1) + "/" + total + "   " + "单选题");
			break;
		case 2:
			count.setText((currentPos + 1) + "/" + total + "   " + "多选题");
			break;
		case 3:
			count.setText((currentPos + 1) + "/" + total + "   " + "判断题");
			break;
		}
		group.setTestPaper(list.get(currentPos));
		question.setText(list.get(currentPos).title);
		// A saved selection is restored only when it has entries; otherwise the group keeps
		// whatever setTestPaper shows.
		if ((answer.get(currentPos) != null) && (answer.get(currentPos).size() > 0)) {
			group.setAnswer(answer.get(currentPos));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code that goSubmitPage uses.
		if ((requestCode == 1001) && (resultCode == Activity.RESULT_OK)) {
			// 交卷后返回，就会选中相应的pos
			currentPos = data.getIntExtra("pos", 0);
			setTestContent();
		}
		// This is checked separately from the request code, so needOut closes this screen
		// whichever request returned it.
		if ((data != null) && data.getBooleanExtra("needOut", false)) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finishThis();
			break;
		case R.id.paper_finish:
			submitAnswer();
			// The selection is saved before the grid opens, so coming back to this question
			// restores it.
			answer.put(currentPos, group.getAnswer());
			goSubmitPage();
			break;
		case R.id.go_former:
			submitAnswer();
			answer.put(currentPos, group.getAnswer());
			// On the first question the answer is still sent and saved, but the index does not
			// move.
			if (currentPos <= 0) {
				return;
			}
			currentPos--;
			setTestContent();
			break;
		case R.id.go_next:
			answer.put(currentPos, group.getAnswer());
			submitAnswer();
			// On the last question, next opens the submit page instead of advancing. For example,
			// with total 10, currentPos 9 goes there.
			if (currentPos >= total - 1) {
				goSubmitPage();
				return;
			}
			currentPos++;
			setTestContent();
			break;
		}
	}

	private void goSubmitPage() {
		Intent intent = new Intent(context, TestCommitActivity.class);
		intent.putExtra("pos", currentPos);
		intent.putExtra("total", total);
		// TestCommitActivity reads this back with getSerializableExtra.
		intent.putExtra("data", exam);
		startActivityForResult(intent, 1001);
	}

	private void finishThis() {
		// The screen only finishes when the dialog's callback fires.
		new ExamQuitAlertDialog(context, new ExamQuitAlertDialog.ClickCallback() {
			@Override
			public void click() {
				finish();
			}
		}).show();
	}

	// 倒计时
	Runnable timeCount = new Runnable() {

		@Override
		public void run() {
			if (context == null) {
				return;
			}
			// time is decremented before it is shown, so the first tick shows the limit minus one.
			back.setText(Utility.secToHour(--time));
			// The warning appears once, when exactly 60 remain.
			if (time == 60) {
				AlertHelper.showToast("一分钟后将自动交卷");
			}
			// At zero, the shown question's answer is sent and TestCommitActivity is opened with
			// isSubmit so it submits at once. It is started without a result, so this screen
			// finishes itself.
			if (time == 0) {
				handler.removeCallbacks(timeCount);
				submitAnswer();
				AlertHelper.showToast("考试时间到");
				Intent intent = new Intent(context, TestCommitActivity.class);
				intent.putExtra("pos", currentPos);
				intent.putExtra("total", total);
				intent.putExtra("data", exam);
				intent.putExtra("isSubmit", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
			// The tick is reposted only while time remains, which gives one tick per second until
			// zero.
			if (time > 0) {
				handler.postDelayed(timeCount, 1000);
			}
		}
	};

	@Override
	public void onBackPressed() {
		finishThis();
	}

	@Override
	protected void onDestroy() {
		// Removes any pending tick so the countdown does not run after the screen is destroyed.
		handler.removeCallbacks(timeCount);
		super.onDestroy();
	}
}
