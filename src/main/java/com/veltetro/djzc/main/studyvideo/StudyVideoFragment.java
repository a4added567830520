/*
 * Hosts two tabs, required and elective videos, as child fragments in a ViewPager with a scrolling
 * tab indicator. initView wires the back button and styles the indicator. It then gives
 * FarmAdapter the BiXiuFragment and XuanXiuFragment pages with titles in the same order. A
 * page-change listener keeps the indicator on the current tab and shows or hides the menu icon.
 * Back clicks close this screen through MainActivity. showMenu and hideMenu fade an overlay in or
 * out and check menuBack's visibility first, so repeated calls do nothing.
 */
package com.veltetro.djzc.main.studyvideo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.farm.FarmInfoFragment;
import com.veltetro.djzc.main.farm.adapter.FarmAdapter;
import com.veltetro.djzc.view.BaseFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class StudyVideoFragment extends BaseFragment implements View.OnClickListener {

	Context context;
	View v;
	TextView back;
	ScrollIndicatorView indicator;
	ViewPager viewPager;
	FrameLayout menuBack;
	LinearLayout menuLayout;
	TextView menuBuy , menuSupply , menuPostBuy , menuPostSupply;
	
	IndicatorViewPager indicatorViewPager;
	FarmAdapter adapter;
	ImageView menu;
	FarmInfoFragment farmInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		v = inflater.inflate(R.layout.fragment_study_video, container , false);
		initView(v);
		
		return v;
	}

	private void initView(View v){
		back = (TextView) v.findViewById(R.id.back);
		menu = (ImageView) v.findViewById(R.id.menu);
		
		indicator = (ScrollIndicatorView) v.findViewById(R.id.farm_indicator);
		viewPager = (ViewPager) v.findViewById(R.id.farm_viewPager);
		
		menuBack = (FrameLayout) v.findViewById(R.id.menu_back);
		menuLayout = (LinearLayout) v.findViewById(R.id.menu_layout);
		menuBuy = (TextView) v.findViewById(R.id.menu_buy);
		menuSupply = (TextView) v.findViewById(R.id.menu_supply);
		menuPostBuy = (TextView) v.findViewById(R.id.menu_post_buy);
		menuPostSupply = (TextView) v.findViewById(R.id.menu_post_supply);

		back.setOnClickListener(this);
		menu.setOnClickListener(this);
		
		// A limit of five pages on each side covers both tabs, so the page not on screen stays
		// alive with its loaded list and scroll position.
		viewPager.setOffscreenPageLimit(5);
		// Draws a red bar under the selected tab.
		indicator.setScrollBar(new ColorBar(context, Color.rgb(240, 44, 4), 2));
		
		//设置字体颜色
		int selectColorId = R.color.main_red; //选择字体颜色
		int unSelectColorId = R.color.textblack; //没选字体颜色
		// The tab text color moves between main_red and textblack as the pager scrolls, which
		// marks the selected tab.
		indicator.setOnTransitionListener(new OnTransitionTextListener()
		.setColorId(context, selectColorId, unSelectColorId));
		indicator.setSplitAuto(true); //设置indicator均分
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		
		// Titles are matched to pages by index, so this order must follow the list below: index 0
		// is BiXiuFragment (type "0") and index 1 is XuanXiuFragment (type "1").
		String[] name = new String[]{"必修视频","选修视频"};
		List<Fragment> list = new ArrayList<Fragment>();

		list.add(new BiXiuFragment());
		list.add(new XuanXiuFragment());
		// The child fragment manager is used because the pages live inside this fragment, so their
		// lifecycle follows it.
		adapter = new FarmAdapter(context, getChildFragmentManager(), list, name);
		indicatorViewPager.setAdapter(adapter);
		// Keeps the indicator on the current page. The menu icon is visible only while the page at
		// index 2 is current and hidden for every other index.
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				indicator.setCurrentItem(currentItem);
				if(currentItem == 2){
					menu.setVisibility(View.VISIBLE);
				}else{
					menu.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		// Clicks are dispatched by view id; only the back id has an action, and it pops this
		// screen through MainActivity.
		switch (v.getId()) {
		case R.id.back:
			MainActivity.getInstance(context).closeFragment();
			break;
		default:
			break;
		}
	}
	
	private void showMenu(){
		// The visibility check makes a second call while the overlay is showing do nothing, so its
		// animations are not restarted.
		if(menuBack.getVisibility()==View.GONE){
			Animation show = AnimationUtils.loadAnimation(context, R.anim.fade_in);
			menuBack.startAnimation(show);
			menuBack.setVisibility(View.VISIBLE);
			
			// The backdrop fades in while the menu panel plays its pop-down animation, and both
			// become visible at the same time.
			Animation menuShow = AnimationUtils.loadAnimation(context, R.anim.pop_down_show);
			menuLayout.startAnimation(menuShow);
			menuLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideMenu(){
		// Only the backdrop is faded out here, and only when it is currently visible.
		if(menuBack.getVisibility()==View.VISIBLE){
			Animation hide = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			menuBack.startAnimation(hide);
			menuBack.setVisibility(View.GONE);
		}
	}
}
