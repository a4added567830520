/*
 * Binds Define.StudyVideo records to list rows and opens a detail screen when a row is tapped.
 * Both list fragments pass in the list they fill and call setData after each load. getView
 * recycles rows through a ViewHolder stored as the view's tag. A tap records the row position for
 * getClicked and hands the record, as Serializable "item", to StudyVideoDetailFragment through
 * MainActivity.
 */
package com.veltetro.djzc.main.studyvideo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.study.StudyVideoDetailFragment;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.view.BaseFragment;

import java.util.List;

public class StudyVideoAdapter extends BaseAdapter {

	Context context;
	public List<Define.StudyVideo> list;
	
	public StudyVideoAdapter(Context context , List<Define.StudyVideo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The fragments pass the same list they mutate, so the reference usually stays the same and
	 * the notify call is what refreshes the rows.
	 */
	public void setData(List<Define.StudyVideo> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// Ids are just positions, so they are not stable across reloads that reorder or replace
		// rows.
		return position;
	}

	private int index = -1;//记录点击的是第几个

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final Define.StudyVideo item = list.get(position);
		ViewHolder holder;
		// Rows are inflated only when there is no recycled view; otherwise the holder saved in the
		// tag gives the child views without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_study_video, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_study_title);
			holder.from = (TextView) convertView.findViewById(R.id.item_study_from);
			holder.img = (ImageView) convertView.findViewById(R.id.item_study_img);
			holder.play = (ImageView) convertView.findViewById(R.id.item_study_play);
			holder.imgLayout = (FrameLayout) convertView.findViewById(R.id.item_study_imglayout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.title.setText(list.get(position).title);
		holder.from.setText("来源:" + list.get(position).userName
				+ " | 时间:" + list.get(position).getTime());
		// The image frame is forced visible on every bind, so a recycled row always shows it.
		holder.imgLayout.setVisibility(View.VISIBLE);
		
		// This container is looked up on every bind, fresh or recycled, so holder.item is always
		// set before the click listener is attached below.
		holder.item = (LinearLayout) convertView.findViewById(R.id.item_exam_video_item);
		String imgPath = list.get(position).picPath;
		// Relative paths get the image host prefixed, and full URLs (http or https) are used as
		// they are. Example: "a.jpg" becomes Urls.IMG_URL + "a.jpg".
		if(!imgPath.startsWith("http")){
			imgPath = Urls.IMG_URL+imgPath;
		}
		// The default image is shown while loading and again if loading fails, so a row never
		// keeps a stale picture from its previous binding.
		Glide.with(context).load(imgPath).centerCrop()
		.placeholder(R.drawable.default_img).error(R.drawable.default_img).into(holder.img);
		// A new listener is attached on each bind and captures this bind's position and item, so a
		// recycled row opens the record it currently shows.
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;

				BaseFragment fragment = new StudyVideoDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", item);
				fragment.setArguments(bundle);
				MainActivity.getInstance(context).changFragment(fragment);
			}
		});
		return convertView;
	}

	/**
	 * 获得点击的是第几个item
	 * @return 点击的第几个,没点击返回-1
	 */
	public int getClicked() {
		return index;
	}

	class ViewHolder {
		LinearLayout item;
		TextView title;
		TextView from;
		ImageView img;
		ImageView play;
		FrameLayout imgLayout;
	}
	
}
