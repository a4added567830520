/*
 * Builds the study ranking screen. It inflates a layout with a back button, a menu icon, a popup
 * menu and a tab indicator over a ViewPager, then fills the pager with a unit-ranking page and a
 * personal-ranking page. IndicatorViewPager ties the ScrollIndicatorView to the ViewPager so tab
 * taps and swipes stay in sync. A page-change listener keeps the indicator and the menu icon in
 * step with the selected page. The back button hides the popup menu while its backdrop is showing,
 * and otherwise asks MainActivity to close this fragment.
 */
package com.veltetro.djzc.main.studyRanking;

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

/**
 * 学习排行榜主页面
 *
 */
public class StudyRankingFragment extends BaseFragment implements View.OnClickListener {
	
    IndicatorViewPager indicatorViewPager;
    ScrollIndicatorView indicator;
	ViewPager viewPager;
	TextView back, menuBuy, menuSupply, menuPostBuy, menuPostSupply;
	ImageView menu;
	FarmAdapter adapter;
	Context context;
	FarmInfoFragment farmInfo;
	/**
	 * Backdrop behind the popup menu; its visibility is what onClick, showMenu and hideMenu test
	 * to decide whether the menu counts as open.
	 */
	FrameLayout menuBack;
	LinearLayout menuLayout;
	View v;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
    	context = getActivity();
    	v = inflater.inflate(R.layout.fragment_farm, container, false);
    	initView(v);
    	
    	return v;
    }
    
	private void initView(View v) {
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
		
    	// Seven views share this fragment as click listener, but onClick only acts on the back
    	// button; the other ids fall through to its default branch.
    	back.setOnClickListener(this);
    	menuBuy.setOnClickListener(this);
    	menuSupply.setOnClickListener(this);
    	menuPostBuy.setOnClickListener(this);
    	menuPostSupply.setOnClickListener(this);
    	menu.setOnClickListener(this);
    	menuBack.setOnClickListener(this);
		
        // Keeps up to five pages on each side of the current one alive, so with only two pages
        // both rank fragments stay created while swiping.
        viewPager.setOffscreenPageLimit(5);
        
        indicator.setScrollBar(new ColorBar(context, Color.rgb(240, 44, 4), 2));
        int selectColorId = R.color.main_red;
        int unSelectColorId = R.color.textblack;
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(context, selectColorId, unSelectColorId));
        indicator.setSplitAuto(true);
        
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        
		// Titles are listed in the same order as the fragments added below: the first tab is the
		// unit ranking, the second the personal ranking.
		String[] name = new String[] { "单位排名", "个人排名" };
		List<Fragment> list = new ArrayList<Fragment>();
		
		list.add(new UnitRankFragment());
		list.add(new PersonRankFragment());
		
		// The child fragment manager makes the two rank pages nested fragments owned by this
		// fragment rather than by the activity.
		adapter = new FarmAdapter(context, getChildFragmentManager(), list, name);
		indicatorViewPager.setAdapter(adapter);
		
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {

            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {
                indicator.setCurrentItem(currentItem);
                
                // The menu icon is visible only when the selected index equals 2 and is gone for
                // every other index.
                if(currentItem==2){
                	menu.setVisibility(View.VISIBLE);
                }else{
                	menu.setVisibility(View.GONE);
                }
            }
        });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back:
			
			// Back works in two steps: while the menu backdrop is visible it only hides the menu,
			// and the fragment is closed only once the backdrop is gone.
			if(menuBack.getVisibility()==View.VISIBLE){
				hideMenu();
			}else{
				MainActivity.getInstance(context).closeFragment();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示菜单
	 */
	private void showMenu(){
		
		// Only acts when the backdrop is GONE, so a second call while the menu is open starts no
		// new animations.
		if(menuBack.getVisibility()==View.GONE){
			
			Animation anim = AnimationUtils.loadAnimation(
					context, R.anim.fade_in);
			menuBack.startAnimation(anim);
			menuBack.setVisibility(View.VISIBLE);
			
			Animation menuAnim = AnimationUtils.loadAnimation(
					context, R.anim.pop_down_show);
			menuLayout.startAnimation(menuAnim);
			menuLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 关闭菜单
	 */
	private void hideMenu(){
		
		// Only the backdrop is faded out and set GONE here; this method does not change
		// menuLayout's visibility.
		if(menuBack.getVisibility()==View.VISIBLE){
			
			Animation anim = AnimationUtils.loadAnimation(
					context, R.anim.fade_out);
			menuBack.startAnimation(anim);
			menuBack.setVisibility(View.GONE);
		}
	}
}
