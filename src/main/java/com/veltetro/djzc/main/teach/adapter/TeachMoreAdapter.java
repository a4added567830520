/*
 * Lays out Define.TeachMore items two per item_more_teach row, so row p shows list entries 2p and
 * 2p+1. getCount rounds the pair count up, and getView picks the two entries by index. Each
 * present entry gets its title, a cover loaded from IMG_URL, and a click handler that opens
 * VideoDetailActivity with its id and title. A row holding only one entry hides its right-hand
 * cell.
 */
package com.veltetro.djzc.main.teach.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.teach.video.VideoDetailActivity;
import com.veltetro.djzc.model.Define;

import java.util.List;

public class  TeachMoreAdapter extends BaseAdapter{

	Context context;

	List<Define.TeachMore> list;

	String params;

	public TeachMoreAdapter(List<Define.TeachMore> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Rounds up: 5 items make 2 full pairs plus one, so 3 rows. 4 items make 2 rows, and an
		// empty list makes 0.
		return (list.size() %2 ==0) ?(list.size()/2) : ((list.size()/2+1));
	}

	@Override
	public Object getItem(int position) {
		// Returns only the left entry of the pair shown at this row.
		return list.get(position*2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		Define.TeachMore teach1 = null,teach2=null;
		// For any row below getCount, the left index 2p always falls inside the list. Only the
		// right index 2p+1 can run past the end, as in row 2 of 5 items, where it is index 5.
		if( position*2 < list.size() )
		{
			teach1 = list.get(position*2);
		}
		if( position*2+1 <list.size() )
		{
			teach2 = list.get(position*2+1);
		}
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_more_teach, null);
			mHolder = new Holder();
			mHolder.item_img1 = (ImageView) convertView.findViewById(R.id.img1);
			mHolder.item_img2 = (ImageView) convertView.findViewById(R.id.img2);
			mHolder.item_title1 = (TextView) convertView.findViewById(R.id.title1);
			mHolder.item_title2 = (TextView) convertView.findViewById(R.id.title2);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		if(teach1!=null)
		{
			
			mHolder.item_title1.setText(teach1.title);
			Glide.with(context).load(Urls.IMG_URL+teach1.videoIcon).placeholder(R.drawable.video_alt).into(mHolder.item_img1);
			final String id1 = teach1.id;
			final String title = teach1.title;
			mHolder.item_img1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,VideoDetailActivity.class);
					i.putExtra("id", id1);
					i.putExtra("title", title);
					context.startActivity(i);
				}
			});
		}
		if(teach2!=null)
		{
			// Visibility is restored explicitly, because a recycled row may have had its right
			// cell hidden by the else branch below.
			mHolder.item_img2.setVisibility(View.VISIBLE);
			mHolder.item_title2.setVisibility(View.VISIBLE);
			mHolder.item_title2.setText(teach2.title);
			Glide.with(context).load(Urls.IMG_URL+teach2.videoIcon).placeholder(R.drawable.video_alt).into(mHolder.item_img2);
			final String id2 = teach2.id;
			final String title = teach2.title;
			mHolder.item_img2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,VideoDetailActivity.class);
					i.putExtra("id", id2);
					i.putExtra("title", title);
					context.startActivity(i);
				}
			});
		}else{
			// Hidden with GONE. The old click listener stays attached to item_img2, but a gone
			// view cannot be tapped.
			mHolder.item_img2.setVisibility(View.GONE);
			mHolder.item_title2.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class Holder{
		TextView item_title1;
		TextView item_title2;
		ImageView item_img1;
		ImageView item_img2;
	}
}
