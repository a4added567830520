/*
 * Fills a list widget with one row per teaching column, showing the column name and up to two
 * video thumbnails with titles taken from that column's teach2s entries. getView recycles rows
 * through a Holder kept in the view's tag, so each bind must reset visibility, text, images and
 * click listeners for the current position. Tapping a thumbnail opens VideoDetailActivity with
 * that video's id and title. Tapping "more" asks the hosting MainActivity to switch to
 * TeachMoreFragment for the column.
 */
package com.veltetro.djzc.main.teach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.teach.TeachMoreFragment;
import com.veltetro.djzc.main.teach.video.VideoDetailActivity;
import com.veltetro.djzc.model.Define.Teach;
import com.veltetro.djzc.model.Define.Teach2s;

import java.util.List;

public class VedioItemAdpter2 extends BaseAdapter implements OnClickListener {

	Context context;
	/**
	 * Kept as passed in; getCount and getView read it on every call, so the widget sees changes
	 * only after a data-set-changed notification.
	 */
	List<Teach> list;
	String params;

	public VedioItemAdpter2(List<Teach> list, Context context) {
		super();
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View conterView, ViewGroup parent) {
		final Teach teach = list.get(position);
		Teach2s teach1 = null;
		Teach2s teach2 = null;
		// A null or empty teach2s leaves both slots empty and hidden. One entry fills only the
		// first slot. With three entries, the first two are shown and the third is ignored.
		if (teach.teach2s != null && teach.teach2s.size() > 0) {
			teach1 = teach.teach2s.get(0);
			if (teach.teach2s.size() > 1) {
				teach2 = teach.teach2s.get(1);
			}
		}
		// These are final so the anonymous listeners below can capture this row's values.
		final String id1, id2, title1, title2;
		Holder mHolder;
		// A row is inflated only when there is no recycled view; otherwise its cached Holder is
		// reused.
		if (conterView == null) {
			conterView = View.inflate(context, R.layout.item_country_teach,
					null);
			mHolder = new Holder();
			mHolder.title = (TextView) conterView
					.findViewById(R.id.teach_title);
			mHolder.more = (TextView) conterView.findViewById(R.id.more);
			mHolder.more.setOnClickListener(this);
			mHolder.item_img1 = (ImageView) conterView.findViewById(R.id.img1);
			mHolder.item_img2 = (ImageView) conterView.findViewById(R.id.img2);
			mHolder.item_title1 = (TextView) conterView
					.findViewById(R.id.title1);
			mHolder.item_title2 = (TextView) conterView
					.findViewById(R.id.title2);
			mHolder.view1 = conterView.findViewById(R.id.view1);
			mHolder.view2 = conterView.findViewById(R.id.view2);
			conterView.setTag(mHolder);
		} else {
			mHolder = (Holder) conterView.getTag();
		}
		mHolder.title.setText(teach.columnName);

		if (teach1 != null) {
			mHolder.item_img1.setVisibility(View.VISIBLE);
			mHolder.item_title1.setVisibility(View.VISIBLE);
			mHolder.item_title1.setText(teach1.title);
			// The image URL is Urls.IMG_URL followed by videoIcon, and the placeholder shows until
			// the image loads.
			Glide.with(context).load(Urls.IMG_URL + teach1.videoIcon)
					.placeholder(R.drawable.video_alt)
					.into(mHolder.item_img1);
			id1 = teach1.id;
			title1 = teach1.title;
			// The listener is replaced on every bind, so a recycled row opens the video it now
			// shows.
			mHolder.item_img1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							VideoDetailActivity.class);
					intent.putExtra("id", id1);
					intent.putExtra("title", title1);
					context.startActivity(intent);
				}
			});
		} else {
			// GONE collapses the empty slot instead of leaving blank space.
			mHolder.item_img1.setVisibility(View.GONE);
			mHolder.item_title1.setVisibility(View.GONE);
		}
		if (teach2 != null) {
			mHolder.item_img2.setVisibility(View.VISIBLE);
			mHolder.item_title2.setVisibility(View.VISIBLE);
			mHolder.item_title2.setText(teach2.title);
			Glide.with(context).load(Urls.IMG_URL + teach2.videoIcon)
					.placeholder(R.drawable.video_alt)
					.into(mHolder.item_img2);
			id2 = teach2.id;
			title2 = teach2.title;
			mHolder.item_img2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							VideoDetailActivity.class);
					intent.putExtra("id", id2);
					intent.putExtra("title", title2);
					context.startActivity(intent);
				}
			});
		} else {
			mHolder.item_img2.setVisibility(View.GONE);
			mHolder.item_title2.setVisibility(View.GONE);
		}
		final String columnId = teach.id;
		mHolder.more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity) context)
						.changFragment(TeachMoreFragment.getFragment(columnId));
			}
		});
		return conterView;
	}

	/**
	 * Caches a row's child views so they are looked up only once per inflated row.
	 */
	class Holder {
		TextView title;
		TextView more;
		ImageView item_img1;
		ImageView item_img2;
		TextView item_title1;
		TextView item_title2;
		View view1;
		View view2;
	}

	@Override
	public void onClick(View arg0) {
	}

}
