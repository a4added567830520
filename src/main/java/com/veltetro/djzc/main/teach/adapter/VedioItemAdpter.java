/*
 * Lays out Define.Teach items two per item_vedio row and, when a cell is tapped, opens
 * TeachDetailFragment for that item inside MainActivity. Row p binds list entries 2p and 2p+1.
 * Each cell gets a cover, creator, title and, when playSecond is non-zero, a watched-up-to time
 * formatted by gettime. The item is stored as the tag of its cell container, and both click
 * listeners read it back from that tag, so the fragment gets the item currently bound to the cell.
 * A row holding the last entry of an odd-length list hides its right cell.
 */
package com.veltetro.djzc.main.teach.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.teach.TeachDetailFragment;
import com.veltetro.djzc.model.Define;

import java.util.List;

public class VedioItemAdpter extends BaseAdapter{

	Context context;

	List<Define.Teach> list;

	public VedioItemAdpter(List<Define.Teach> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Uses the same rounded-up pair count: 7 items give 4 rows, and the last row holds only
		// entry 6.
		return  (list.size() %2 ==0) ?(list.size()/2) : ((list.size()/2+1));
	}

	@Override
	public Object getItem(int position) {
		return list.get(position*2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		Define.Teach teach1 = null,teach2=null;
		if( position*2 < list.size() )
		{
			teach1 = list.get(position*2);
		}
		if( position*2+1 <list.size() )
		{
			teach2 = list.get(position*2+1);
		}
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_vedio, null);
			mHolder = new Holder();
			mHolder.content1 = (TextView) convertView.findViewById(R.id.item_vedio_content);
			mHolder.content2 = (TextView) convertView.findViewById(R.id.item_vedio_content2);
			mHolder.time1 = (TextView) convertView.findViewById(R.id.item_vedio_time1);
			mHolder.time2 = (TextView) convertView.findViewById(R.id.item_vedio_time2);
			mHolder.img1 = (ImageView) convertView.findViewById(R.id.item_vedio_img);
			mHolder.img2 = (ImageView) convertView.findViewById(R.id.item_vedio_img2);
			mHolder.title1 = (TextView) convertView.findViewById(R.id.item_vedio_title);
			mHolder.title2 = (TextView) convertView.findViewById(R.id.item_vedio_title2);
			mHolder.view1 = convertView.findViewById(R.id.item_vedio_view1);
			mHolder.view2 = convertView.findViewById(R.id.item_vedio_view2);
			mHolder.timell1 = convertView.findViewById(R.id.item_vedio_hist);
			mHolder.timell2 = convertView.findViewById(R.id.item_vedio_hist2);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		
		if(teach1!=null)
		{
			// A non-zero imgres is appended to IMG_URL as a number. Otherwise picPath is used as
			// the relative image path.
			if (teach1.imgres!=0)
			{
				Glide.with(context).load(Urls.IMG_URL+teach1.imgres).placeholder(R.drawable.video_alt).into(mHolder.img1);
			}
			else
			{
				Glide.with(context).load(Urls.IMG_URL+teach1.picPath).placeholder(R.drawable.video_alt).into(mHolder.img1);
			}
			
			mHolder.view1.setTag(teach1);
			mHolder.content1.setText(teach1.creator);
			mHolder.title1.setText(teach1.title);
			// When no seconds have been watched, INVISIBLE hides the time block but keeps its
			// space in the layout. The else branch must set VISIBLE again, because a recycled row
			// may carry a hidden block.
			if(teach1.playSecond==0){
				mHolder.timell1.setVisibility(View.INVISIBLE);
			}else{
				mHolder.timell1.setVisibility(View.VISIBLE);
				mHolder.time1.setText("观看至："+gettime(teach1.playSecond));
			}
		}else{
			// Not reached for rows below getCount, since the left index 2p is always in range.
			mHolder.view1.setVisibility(View.INVISIBLE);
		}
		
		if(teach2!=null)
		{
			if (teach2.imgres!=0)
			{
				Glide.with(context).load(Urls.IMG_URL+teach2.imgres).placeholder(R.drawable.video_alt).into(mHolder.img2);
			}
			else
			{
				Glide.with(context).load(Urls.IMG_URL+teach2.picPath).placeholder(R.drawable.video_alt).into(mHolder.img2);
			}
			// Shown again on every bind, because a recycled row may have hidden this cell when it
			// held the last entry of an odd-length list.
			mHolder.view2.setVisibility(View.VISIBLE);
			mHolder.content2.setText(teach2.creator);
			mHolder.title2.setText(teach2.title);
			mHolder.view2.setTag(teach2);
			if(teach2.playSecond==0){
				mHolder.timell2.setVisibility(View.INVISIBLE);
			}else{
				mHolder.timell2.setVisibility(View.VISIBLE);
				mHolder.time2.setText("观看至："+gettime(teach2.playSecond));
			}
		}else{
			mHolder.view2.setVisibility(View.INVISIBLE);
		}
		// The adapter's context must be a MainActivity. Otherwise the cast in either click handler
		// throws ClassCastException.
		mHolder.view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Define.Teach teach = (Define.Teach) v.getTag();
				System.out.println("=a====="+teach);
				TeachDetailFragment fragment = new TeachDetailFragment();
				Bundle bundle = new Bundle();
				// The Define.Teach item is passed to the fragment through the Bundle as a
				// Serializable under the key "item".
				bundle.putSerializable("item", teach);
				fragment.setArguments(bundle);
				((MainActivity)context).changFragment(fragment);
			}
		});
		mHolder.view2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Define.Teach teach = (Define.Teach) v.getTag();
				TeachDetailFragment fragment = new TeachDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", teach);
				fragment.setArguments(bundle);
				((MainActivity)context).changFragment(fragment);
			}
		});
		return convertView;
	}
	
	class Holder{
		ImageView img1;
		ImageView img2;
		TextView title1;
		TextView title2;
		TextView content1;
		TextView content2;
		TextView time1;
		TextView time2;
		View view1;
		View view2;
		View timell1;
		View timell2;
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds and drops leading zero units. For
	 * 3725: seconds are 5, minutes are (3720/60)%60 = 2, and hours are (3725-120-5)/3600 = 1,
	 * giving "1 小时 2 分 5 秒". 125 gives "2 分 5 秒", and 45 gives "45 秒".
	 */
	private String gettime(long time){
		int scend = (int) (time%60);
		int min = (int) ((time - scend)/60%60);
		int hour = (int) ((time-min*60-scend))/3600;
		if(hour!=0){
			return hour+" 小时 "+min+" 分 "+scend+" 秒";
		}else if(min!=0){
			return min+" 分 "+scend+" 秒";
		}else{
			return scend+" 秒";
		}
	}
}
