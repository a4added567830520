/*
 * Binds compiled-material entries to list rows. The list is held by reference, so the owning
 * fragment changes it and calls notifyDataSetChanged to redraw. getView reuses a recycled row
 * through the ViewHolder tag, then sets the title, description and a source-and-time line and
 * loads the icon with Glide.
 */
package com.veltetro.djzc.main.material;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.model.Define;

import java.util.List;

public class MaterialInAdapter extends BaseAdapter {

	Context context;
	public List<Define.MaterialIn> list;

	public MaterialInAdapter(Context context, List<Define.MaterialIn> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given; its child views are cached in
		// the tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_material_in, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_material_title);
			holder.des = (TextView) convertView.findViewById(R.id.item_material_des);
			holder.from = (TextView) convertView.findViewById(R.id.item_material_from);
			holder.Layout = (LinearLayout) convertView.findViewById(R.id.item_material_layout);
			holder.img = (ImageView) convertView.findViewById(R.id.item_material_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Define.MaterialIn item = list.get(position);

		holder.title.setText(item.title);

		holder.des.setText(item.description);
		holder.from.setText("来源:" + item.createUser+" | 时间:"+item.getTime());

		// The icon URL is IMG_URL plus the item's icon path; default_img shows while it loads and
		// when loading fails, and centerCrop fills the image view.
		Glide.with(context).load(Urls.IMG_URL + item.contetnIcon).placeholder(R.drawable.default_img).error(R.drawable.default_img).centerCrop().into(holder.img);
		
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView from;
		TextView des;
		TextView time;
		ImageView img;
		ImageView play;
		LinearLayout Layout;
	}

}
