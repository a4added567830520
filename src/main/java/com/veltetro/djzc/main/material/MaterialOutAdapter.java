/*
 * Lists material collections as icon rows. It reads straight from the caller's list, so the caller
 * can change that list and then call notifyDataSetChanged. Each row loads its icon with Glide from
 * Urls.IMG_URL plus the item's icon path. A tap asks MainActivity to replace the current screen
 * with the collection's contents.
 */
package com.veltetro.djzc.main.material;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.model.Define;

import java.util.List;

/**
 * Material collections shown by their icon; holds the fragment's list by reference. Tapping a row
 * opens the collection's MaterialInFragment.
 */
public class MaterialOutAdapter extends BaseAdapter {

	Context context;
	public List<Define.MaterialOut> list;

	public MaterialOutAdapter(Context context, List<Define.MaterialOut> list) {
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
		// Final so the click listener below can capture this row's item.
		final Define.MaterialOut item = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_material_out, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_material_out_img);
		// The default image shows while the icon loads and also stays if the load fails. A
		// recycled row's ImageView is loaded again for its new item.
		Glide.with(context).load(Urls.IMG_URL + item.materialIcon).placeholder(R.drawable.default_img).error(R.drawable.default_img).into(img);
		// The listener is replaced on every bind, so a recycled row opens the collection it shows
		// now, not the one it first held.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.getInstance(context).changFragment(MaterialInFragment.getFragment(item.materialId));
			}
		});
		return convertView;
	}
}
