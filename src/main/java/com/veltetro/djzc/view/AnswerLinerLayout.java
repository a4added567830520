/*
 * Lists a test paper's answers as tappable rows labelled A, B, C and tracks the chosen ones in
 * clist. setTestPaper rebuilds the rows and empties the selection. Each click edits clist, and
 * refresh then repaints every row from it. Type 2 papers allow several choices while other types
 * keep at most one, and type 3 shows answer "1" as 是 and anything else as 否.
 */
package com.veltetro.djzc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.model.Define.TestPaper;
import com.veltetro.djzc.model.Define.TestPaper.Answer;

import java.util.ArrayList;
import java.util.List;

public class AnswerLinerLayout extends LinearLayout {

	public AnswerLinerLayout(Context context) {
		super(context);

	}

	public AnswerLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public AnswerLinerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	List<Answer> clist;
	List<Answer> list;
	View[] views;

	TestPaper mTestPaper;

	public void setTestPaper(TestPaper mTestPaper) {
		removeAllViews();
		this.mTestPaper = mTestPaper;
		list = mTestPaper.answers;
		clist = new ArrayList<Answer>();
		views = new View[list.size()];

		creatViews();
	}

	private void creatViews() {
		// 65 is 'A', and i - 65 is also the row's index into views.
		int i = 65;

		for (Answer answer : list) {
			View v = inflate(getContext(), R.layout.item_answerview, null);
			addView(v);
			v.setTag(answer);
			views[i - 65] = v;
			TextView number = (TextView) v.findViewById(R.id.item_answer_num);
			TextView content = (TextView) v
					.findViewById(R.id.item_answer_content);
			number.setText("" + (char) i);
			if (mTestPaper.type == 2) {
				content.setText("" + answer.answer);
			}
			if (mTestPaper.type == 3) {
				if ("1".equals(answer.answer)) {
					content.setText("是");
				} else {
					content.setText("否");
				}
			} else {
				content.setText("" + answer.answer);
			}
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Answer mAnswer = (Answer) v.getTag();
					// Tapping a chosen answer deselects it; otherwise papers other than type 2
					// drop the earlier choice first.
					if (clist.contains(mAnswer)) {
						clist.remove(mAnswer);
					} else {
						if (mTestPaper.type != 2) {
							clist.clear();
						}
						clist.add(mAnswer);
					}
					refresh();
				}
			});
			i++;
		}
	}

	/**
	 * Every row is reset to answer_n with black text before the selected rows get answer_p and
	 * white text.
	 */
	private void refresh() {
		for (View v : views) {

			v.findViewById(R.id.item_answer_num).setBackgroundResource(
					R.drawable.answer_n);
			((TextView) v.findViewById(R.id.item_answer_num)).setTextColor(getResources().getColor(R.color.textblack));
			if (clist.contains(v.getTag())) {
				v.findViewById(R.id.item_answer_num).setBackgroundResource(
						R.drawable.answer_p);
				((TextView) v.findViewById(R.id.item_answer_num)).setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * The given list is kept, not copied, so later taps change the caller's list. Call this after
	 * setTestPaper, which creates the views and replaces clist.
	 */
	public void setAnswer(List<Answer> list) {
		this.clist = list;
		refresh();
	}

	public List<Answer> getAnswer() {
		return this.clist;
	}

}
