/*
 * Shows the points total passed in by the caller, falling back to "0" when no score is given, with
 * a back control that closes the screen through MainActivity.
 */
package com.veltetro.djzc.main.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.view.BaseFragment;

public class MyIntegralFragment extends BaseFragment {
	View view;
	TextView back;
	Bundle args;
	PullToRefreshListView listview;
	LinearLayout lin;
	TextView my_integral;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.my_integrail, null);
		// Arguments must be set before the view is created, since initView reads the score from
		// this Bundle without checking it; MyFragment supplies one.
		args=getArguments();
		initView();
		return view;
	}

	private void initView() {
		back=(TextView)view.findViewById(R.id.back);
		listview = (PullToRefreshListView) view.findViewById(R.id.list);
		my_integral=(TextView)view.findViewById(R.id.my_integrial);
		lin=(LinearLayout)view.findViewById(R.id.lin);
		App.getInstance().background2(lin);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.getInstance(getActivity()).closeFragment();
			}
		});
		String scored=args.getString("score");
		System.out.println("--scored--------"+scored);
		// A missing score key yields null here and is shown as 0.
		if(scored==null){
			my_integral.setText("0");
		}else{
			my_integral.setText(scored);
		}
		
		
	}
	
	

	
}
