/*
 * Lists every entry of a new Citys list and tracks one selected index. setChooseCity stores the
 * index and refreshes the rows, so getView can recolour them. getChooseCode then returns that
 * entry's code, and callers read the choice through it.
 */
package com.veltetro.djzc.main.study.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Citys;

import java.util.List;

/**
 * The whole Citys list (province first). The checked row is drawn in red; it starts at the province.
 */
public class ExamCityAdapter extends BaseAdapter {

	Context context;
	List<Citys.City> list;
	/**
	 * This is an index into list and stays 0 until setChooseCity is called. It is not
	 * range-checked, so a bad index only fails later, when getChooseCode or getView reads it.
	 */
	int checked = 0;

	public ExamCityAdapter(Context context) {
		this.context = context;
		this.list = new Citys().list;
	}

	public int getChecked() {
		return checked;
	}

	public void setChooseCity(int position) {
		checked = position;
		notifyDataSetChanged();
	}

	public String getChooseCode() {
		return list.get(checked).code;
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
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		TextView name = (TextView) convertView;
		name.setText(list.get(position).name);
		// The colour is set on every bind, red or black, because a recycled row may still carry
		// the red of the row it showed before.
		name.setTextColor(context.getResources().getColor(
				position == checked ? R.color.main_red : R.color.textblack));
		return convertView;
	}
}
