/*
 * Feeds a category grid from two parallel arrays, one label and one drawable resource per
 * position, and sizes each cell when it is bound. getView reuses a recycled row through its
 * ViewHolder tag, binds the label and image, and measures both at their natural size. It then
 * turns what is left of a third of the screen width into vertical margins that centre the content
 * in the cell.
 */
package com.veltetro.djzc.main.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.util.DeviceUtil;

public class HomeCategrayAdapter extends BaseAdapter {

	String[] name;
	int[] img;
	Context context;

	public HomeCategrayAdapter(String[] name, int[] img, Context context) {
		this.name = name;
		this.img = img;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count comes from img, so name must hold at least as many entries or getItem and
		// getView hit an index error.
		return img.length;
	}

	@Override
	public Object getItem(int arg0) {
		return name[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_home_category, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.item_home_categray_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.item_home_categray_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.text.setText(name[position]);


		// An empty label removes the text view from layout, so the image alone is centred.
		if ("".equals(name[position])) {
			holder.text.setVisibility(View.GONE);
		} else {
			holder.text.setVisibility(View.VISIBLE);
		}

		holder.img.setBackgroundResource(img[position]);

		//获取自适应图片宽高

		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		holder.img.measure(w, h);
		int imgHeight = holder.img.getMeasuredHeight();


		holder.text.measure(w, h);
		int textHeight = holder.text.getMeasuredHeight();

		// Free vertical space is a third of the screen width minus both measured heights and a
		// fifth of the navigation bar; e.g. width 1080, image 100, text 40 and bar 120 give 360 -
		// 100 - 40 - 24 = 196.
		int margin = DeviceUtil.getWidth(context) * 10 / 30 - imgHeight
				- textHeight - DeviceUtil.getNavigationBarHeight(context) / 5;

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.img
				.getLayoutParams();

		LinearLayout.LayoutParams layoutParamsText = (LinearLayout.LayoutParams) holder.text
				.getLayoutParams();

		// Without text the space is split above and below the image; with text it goes above the
		// image and below the label, 98 each in the example.
		if (holder.text.getVisibility() == View.GONE) {
			layoutParams.setMargins(0, margin / 2, 0, margin / 2);
		} else {
			layoutParams.setMargins(0, margin / 2, 0, 0);
			layoutParamsText.setMargins(0, 0, 0, margin / 2);
		}
		holder.img.setLayoutParams(layoutParams);
		holder.text.setLayoutParams(layoutParamsText);

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView text;
	}

}
