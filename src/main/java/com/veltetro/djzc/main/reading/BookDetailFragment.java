/*
 * Shows the title and detail image of one book, read from the "book" Serializable argument that
 * the caller sets. BookAdapter sets it this way. The back view closes the fragment through
 * MainActivity.
 */
package com.veltetro.djzc.main.reading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.view.BaseFragment;

public class BookDetailFragment extends BaseFragment {

	View view;
	TextView back;
	ImageView img;
	RelativeLayout rel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bookdetail, null);

		back = (TextView) view.findViewById(R.id.back);
		img = (ImageView) view.findViewById(R.id.bookdetail_img);
		rel = (RelativeLayout) view.findViewById(R.id.rel);

		App.getInstance().background(rel);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance(getActivity()).closeFragment();
			}
		});

		// Needs an arguments Bundle before the view is created. If it has no book under "book",
		// the title and image keep their layout defaults.
		Model.Book book = (Model.Book) getArguments().getSerializable("book");

		if (book != null) {
			back.setText(book.title);
			// Glide loads the image from the book's detail field into img, tied to this activity.
			Glide.with(getActivity()).load(book.detail).into(img);
		}

		return view;
	}
}
