/*
 * Adapts a fixed array of city names to a list or grid. getCount is the array length, and each
 * cell is an item_city view whose text is the name at that index. The constructor keeps the array
 * reference and does not copy it.
 */
package com.veltetro.djzc.main.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetro.djzc.R;

/**
 * City picker grid, one cell per city name.
 */
public class CityAdapter extends BaseAdapter {

	Context context;
	String[] cityNames;

	public CityAdapter(Context context, String[] cityNames) {
		this.context = context;
		this.cityNames = cityNames;
	}

	/**
	 * Returns the same value as getItem, but typed as String so callers need no cast. An index
	 * outside the array throws.
	 */
	public String getCityString(int position) {
		return cityNames[position];
	}

	@Override
	public int getCount() {
		return cityNames.length;
	}

	@Override
	public Object getItem(int position) {
		return cityNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, and only its text is rewritten below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_city, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_city_text);
		text.setText(cityNames[position]);
		return convertView;
	}
}
