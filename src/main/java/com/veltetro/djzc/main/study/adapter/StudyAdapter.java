/*
 * Binds exam rows from the caller's list. Each row shows the name, the time, the length in
 * minutes, and either the score or 未考. Rows reuse a ViewHolder from the view tag. A tap turns the
 * row's Define.Exam into JSON with Gson and starts TestPaperActivity with that string as an extra,
 * so the exam reaches the next screen as a copy, not as a shared object.
 */
package com.veltetro.djzc.main.study.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.study.TestPaperActivity;
import com.veltetro.djzc.model.Define;

import java.util.List;

/**
 * 考试列表. It holds the caller's list by reference; tapping a row starts the exam.
 */
public class StudyAdapter extends BaseAdapter {

	Context context;
	List<Define.Exam> list;

	public StudyAdapter(List<Define.Exam> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below can capture it.
		final Define.Exam exam = list.get(position);
		ViewHolder holder;
		// Only a fresh row is inflated and has its four TextViews looked up. A recycled row gets
		// them back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_exam, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_exam_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_exam_time);
			holder.duration = (TextView) convertView.findViewById(R.id.item_exam_duration);
			holder.score = (TextView) convertView.findViewById(R.id.item_exam_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(exam.name);
		holder.time.setText("时间:" + exam.time);
		// duration is in seconds.
		holder.duration.setText("时长:" + exam.duration / 60 + "分钟");
		// isExam 1 means the exam was taken: a score of 85 with a totalScore of 100 shows
		// 成绩:85/100. Any other value shows 未考 instead of a score.
		holder.score.setText(exam.isExam == 1 ? "成绩:" + exam.score + "/" + exam.totalScore : "未考");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TestPaperActivity reads the exam back from the JSON string under "data".
				Intent intent = new Intent(context, TestPaperActivity.class);
				// The JSON is made at tap time, so the next screen sees the exam's fields as they
				// are then. Later changes to the row's object do not reach the copy already sent.
				intent.putExtra("data", new Gson().toJson(exam));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name, time, duration, score;
	}
}
