package com.veltetro.djzc.main.study.adapter;

import android.content.Context;

import com.veltetro.djzc.main.studyvideo.StudyVideoAdapter;
import com.veltetro.djzc.model.Define;

import java.util.List;

/**
 * 市县之窗 video rows: the same rows, click and getClicked() as StudyVideoAdapter.
 */
public class ExamVideoAdapter extends StudyVideoAdapter {

	public ExamVideoAdapter(Context context, List<Define.StudyVideo> list) {
		super(context, list);
	}
}
