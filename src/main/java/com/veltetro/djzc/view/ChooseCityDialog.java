/*
 * Shows the cities from Citys, minus the first entry, in a list dialog sized to 70% of the screen,
 * and hands the tapped City to a ClickListener before dismissing. onCreate builds the list through
 * initView, then styles the window around it.
 */
package com.veltetro.djzc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Citys;
import com.veltetro.djzc.http.Citys.City;
import com.veltetro.djzc.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityDialog extends Dialog{

	Context context;
	ClickListener listener;
	
	public ChooseCityDialog(Context context, ClickListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}
	
	
	Citys citys;
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Android requires requestFeature before setContentView, so this order must hold.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(listView);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.dimAmount = 0.3f;
		// The DeviceUtil sizes are scaled by 0.7 and truncated, so a height of 1920 gives 1344.
		p.height = (int) (DeviceUtil.getHeight(context)*0.7);
		p.width = (int) (DeviceUtil.getWidth(context)*0.7);
		getWindow().setAttributes(p);
		setCancelable(true);
	}


	private void initView() {
		citys = new Citys();
		// The entry is removed before the names are built, so adapter positions match citys.list
		// indexes; an empty list would throw here.
		citys.list.remove(0);
		List<String> cityArray = new ArrayList<String>();
		for(City city : citys.list){
		
			cityArray.add(city.name);
		}
		listView = new ListView(context);
		listView.setBackgroundColor(context.getResources().getColor(R.color.white));
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cityArray));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs before dismiss, so the dialog is still showing when it is
				// called.
				listener.click(citys.list.get(position));
				dismiss();
			}
		});
	}
	
	public interface ClickListener{
		abstract public void click(City city);
	}
}
