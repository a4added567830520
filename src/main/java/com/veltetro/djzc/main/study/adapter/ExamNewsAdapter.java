package com.veltetro.djzc.main.study.adapter;

import android.content.Context;

import com.veltetro.djzc.main.news.NewsAdapter;
import com.veltetro.djzc.model.Define;

import java.util.List;

/**
 * 市县之窗 news rows: the same rows as NewsAdapter. StudyNewsFragment opens the tapped item.
 */
public class ExamNewsAdapter extends NewsAdapter {

	public ExamNewsAdapter(Context context, List<Define.News> list) {
		super(context, list);
	}
}
