/*
 * Builds the reading list each time the view is created. It makes one Book per title from three
 * parallel resource arrays and hands the list to a BookAdapter on the ListView. The cover and page
 * images come from the typed arrays at the same index as the title. The back label closes this
 * fragment through MainActivity.
 */
package com.veltetro.djzc.main.reading;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.reading.adapter.BookAdapter;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读: the books shipped with the app, listed in res/values/arrays.xml: R.array.book_titles, with the
 * cover (book_logos) and page image (book_details) of each at the same index.
 */
public class ReadingFragment extends BaseFragment {

	View view;
	TextView back;
	ListView listView;
	RelativeLayout rel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_reading, null);

		back = (TextView) view.findViewById(R.id.back);
		listView = (ListView) view.findViewById(R.id.reading_list);
		rel = (RelativeLayout) view.findViewById(R.id.rel);

		App.getInstance().background(rel);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance(getActivity()).closeFragment();
			}
		});

		String[] titles = getResources().getStringArray(R.array.book_titles);
		TypedArray logos = getResources().obtainTypedArray(R.array.book_logos);
		TypedArray details = getResources().obtainTypedArray(R.array.book_details);
		List<Model.Book> list = new ArrayList<Model.Book>();
		// The title array sets the count, so the logo and detail arrays need at least as many
		// entries. An entry that has no resource id falls back to R.drawable.book.
		for (int i = 0; i < titles.length; i++) {
			Model.Book book = new Model.Book();
			book.title = titles[i];
			book.logo = logos.getResourceId(i, R.drawable.book);
			book.detail = details.getResourceId(i, R.drawable.book);
			// Shipped inside the app, so always available.
			book.xiazai = 1;
			list.add(book);
		}
		// Typed arrays must be recycled after use. This happens after the loop because every
		// getResourceId call above reads from them.
		logos.recycle();
		details.recycle();
		// The list is built fresh from resources whenever the view is created, so nothing carries
		// over from an earlier view.
		listView.setAdapter(new BookAdapter(list, getActivity()));

		return view;
	}
}
