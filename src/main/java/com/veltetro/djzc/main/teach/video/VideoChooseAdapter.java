/*
 * Draws one cell per video file, labelled by position and not by anything in the file. setCheck
 * stores a single index and refreshes the grid. getView then paints that cell red with white text,
 * and every other cell light grey with black text. getCheckPos lets callers read the current
 * choice.
 */
package com.veltetro.djzc.main.teach.video;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.model.Define;

import java.util.List;

/**
 * Episode grid (第1集, 第2集, ...). The checked cell is highlighted; checkPos -1 means none.
 */
public class VideoChooseAdapter extends BaseAdapter {

	Context context;
	List<Define.VideoFile> list;
	int checkPos = -1;

	public VideoChooseAdapter(Context context, List<Define.VideoFile> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The value is not range-checked. Any value outside the list, such as -1, simply leaves every
	 * cell unhighlighted.
	 */
	public void setCheck(int position) {
		checkPos = position;
		notifyDataSetChanged();
	}

	public int getCheckPos() {
		return checkPos;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_video_choose, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_video_choose_text);
		// Cells are numbered from 1: position 0 shows 第1集 and position 4 shows 第5集.
		text.setText("第" + (position + 1) + "集");
		boolean checked = position == checkPos;
		// Both colours are set on every bind, because a recycled cell keeps the colours of the
		// cell it showed before.
		text.setBackgroundColor(checked ? context.getResources().getColor(R.color.main_red) : Color.parseColor("#EEEEEE"));
		text.setTextColor(context.getResources().getColor(checked ? R.color.white : R.color.textblack));
		return convertView;
	}
}
