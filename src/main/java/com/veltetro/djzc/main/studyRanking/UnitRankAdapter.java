/*
 * Binds ranking rows to item_unit_rank views. Each row has a title line and a second line that
 * joins areaNo with the time from item.getTime(). Rows reuse a ViewHolder kept in the view tag.
 * Each bind sets a new click listener that asks MainActivity to show the detail screen for the
 * row's id.
 */
package com.veltetro.djzc.main.studyRanking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;

import java.util.List;

/**
 * Ranking rows; holds the fragment's list by reference. Tapping a row opens its UnitDetailFragment.
 */
public class UnitRankAdapter extends BaseAdapter {

	Context context;
	List<Define.UnitRanking> list;

	public UnitRankAdapter(Context context, List<Define.UnitRanking> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		final Define.UnitRanking item = list.get(position);
		// Only a fresh row is inflated and has its TextViews looked up. A recycled row gets them
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_unit_rank, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_unit_rank_title);
			holder.from = (TextView) convertView.findViewById(R.id.item_unit_rank_from);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(item.title);
		// With areaNo A1, the line reads "A1 | 时间:" followed by getTime()'s text. A null areaNo
		// prints as the word null.
		holder.from.setText(item.areaNo + " | 时间:" + item.getTime());
		// The listener is reset on every bind, so a recycled row opens the ranking it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance(context).changFragment(UnitDetailFragment.getInstance(item.id));
			}
		});
		return convertView;
	}

	/**
	 * Caches the two TextViews so that getView can skip findViewById when a row is reused.
	 */
	class ViewHolder {
		TextView title;
		TextView from;
	}
}
