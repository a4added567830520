/*
 * Binds notice rows. Each row shows the title, the creator as the source, and the time from
 * item.getTime(). Rows are recycled with a ViewHolder kept in the view's tag. A tap builds a
 * NoticeDetailFragment with the notice as a Serializable argument and asks MainActivity to show
 * it.
 */
package com.veltetro.djzc.main.study.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.study.NoticeDetailFragment;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.view.BaseFragment;

import java.util.List;

/**
 * 通知公告 rows. It holds the caller's list by reference; tapping a row opens the notice.
 */
public class NoticeAdapter extends BaseAdapter {

	Context context;
	List<Define.Notice> list;

	public NoticeAdapter(List<Define.Notice> list, Context context) {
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
		final Define.Notice item = list.get(position);
		ViewHolder holder;
		// On a row's first use, the layout is inflated and its three TextViews are cached in a
		// holder. A recycled row takes the holder from its tag and skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_notice, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_notice_title);
			holder.from = (TextView) convertView.findViewById(R.id.item_notice_from);
			holder.time = (TextView) convertView.findViewById(R.id.item_notice_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each bind, so no text from the row's earlier item remains.
		holder.title.setText(item.notifyTitle);
		holder.from.setText("来源:" + item.createUsername);
		holder.time.setText("时间:" + item.getTime());
		// A new listener is made on each bind and captures this row's item, so a recycled row
		// opens the notice it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// NoticeDetailFragment reads the notice under the key "item".
				BaseFragment fragment = new NoticeDetailFragment();
				Bundle bundle = new Bundle();
				// putSerializable takes a Serializable, so Define.Notice must stay Serializable
				// for this line to compile.
				bundle.putSerializable("item", item);
				fragment.setArguments(bundle);
				MainActivity.getInstance(context).changFragment(fragment);
			}
		});
		return convertView;
	}

	/**
	 * Declared as an inner class without static, so each holder keeps a reference to its adapter.
	 * It only caches the row's views.
	 */
	class ViewHolder {
		TextView title, from, time;
	}
}
