/*
 * Feeds book rows to a list. Each row shows the cover from logo, the title and whether the book is
 * downloaded. Tapping a row opens a BookDetailFragment, with the row's book passed as the "book"
 * argument. Row views are recycled through a Holder kept in the view tag.
 */
package com.veltetro.djzc.main.reading.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.reading.BookDetailFragment;
import com.veltetro.djzc.model.Model;

import java.util.List;

public class BookAdapter extends BaseAdapter {

	/**
	 * Held as passed in, so getCount and getView always read the caller's current list.
	 */
	List<Model.Book> list;
	Context context;

	public BookAdapter(List<Model.Book> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		// Final so the click listener below can capture this row's book.
		final Model.Book book = list.get(position);
		// A new row is inflated only when there is no view to recycle. Otherwise the Holder stored
		// in its tag is reused, which skips the findViewById lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_reading, null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Shows the book drawable until Glide finishes loading the cover.
		Glide.with(context).load(book.logo).placeholder(R.drawable.book).into(mHolder.img);
		mHolder.title.setText(book.title);
		// Only a value of 1 shows the downloaded label, and any other value shows the
		// not-downloaded label.
		mHolder.xiazai.setText(book.xiazai == 1 ? "已下载" : "未下载");
		// The listener is replaced on every bind, so a recycled row opens its current book rather
		// than an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BookDetailFragment fragment = new BookDetailFragment();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("book", book);
				fragment.setArguments(mBundle);
				MainActivity.getInstance(context).changFragment(fragment);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView img;
		TextView title;
		TextView xiazai;

		Holder(View v) {
			img = (ImageView) v.findViewById(R.id.item_reading_img);
			title = (TextView) v.findViewById(R.id.item_reading_title);
			xiazai = (TextView) v.findViewById(R.id.item_reading_xiazai);
		}
	}

}
