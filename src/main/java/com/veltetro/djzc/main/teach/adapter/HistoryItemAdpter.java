/*
 * Lists viewing-history entries (Define.TeachHist) as history_video_item rows showing the title,
 * the episode reached and a cover image. Tapping a row opens VideoDetailActivity with the entry's
 * episode number, title and id as the extras "num", "title" and "id". The Holder is built on first
 * inflation and stored as the row's tag, so a recycled row only rebinds its text, image and click
 * handler.
 */
package com.veltetro.djzc.main.teach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.teach.video.VideoDetailActivity;
import com.veltetro.djzc.model.Define;

import java.util.List;

public class HistoryItemAdpter extends BaseAdapter implements View.OnClickListener {

	Context context;

	List<Define.TeachHist> list;

	LinearLayout lin_item;

	String params;

	public HistoryItemAdpter(List<Define.TeachHist> list, Context context) {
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
		Holder mHolder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.history_video_item, null);
			mHolder = new Holder();
			mHolder.img = (ImageView) convertView.findViewById(R.id.item_his_img);
			mHolder.title = (TextView) convertView.findViewById(R.id.item_his_title);
			mHolder.from = (TextView) convertView.findViewById(R.id.item_his_from);
			mHolder.des = (WebView) convertView.findViewById(R.id.item_his_des);
			mHolder.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);
			mHolder.play = (ImageView) convertView.findViewById(R.id.item_his_play);
			mHolder.imgLayout = (FrameLayout) convertView.findViewById(R.id.item_his_imglayout);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		mHolder.title.setText(list.get(position).title);
		// String concatenation turns a null viewVideoNum into the text null here. Only the click
		// extras get the default chosen below.
		mHolder.from.setText("播放到第"+list.get(position).viewVideoNum+"集");
		String imgPath = list.get(position).videoIcon;
		// Covers are loaded from BASE_URL plus the relative videoIcon path. video_alt shows while
		// the image loads and again if the load fails.
		imgPath = Urls.BASE_URL+imgPath;
		Glide.with(context).load(imgPath).centerCrop().placeholder(R.drawable.video_alt).error(R.drawable.video_alt).into(mHolder.img);
		
		// The values are copied into final locals so the anonymous listener captures this
		// position's data, not whatever the row shows after it is recycled.
		final String num;
		if(list.get(position).viewVideoNum!=null){
			num = list.get(position).viewVideoNum;
		}else{
			// A missing episode number defaults to "1" for the detail screen.
			num = "1";
		}
		final String id = list.get(position).id;
		final String title = list.get(position).title;
		mHolder.lin_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent i = new Intent(context,VideoDetailActivity.class);
				i.putExtra("num",num);
				i.putExtra("title",title);
				i.putExtra("id",id);
				context.startActivity(i);
			}
		});
		
		return convertView;
	}

    class Holder{
		LinearLayout lin_item;
		ImageView img;
		ImageView play;
		TextView title;
		TextView from;
		WebView des;
		FrameLayout imgLayout;
	}

	@Override
	public void onClick(View v) {
	}
}
