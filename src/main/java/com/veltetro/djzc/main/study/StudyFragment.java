/*
 * Hosts the study section: a ViewPager of three child fragments (news, video, exam) tied to a
 * scrolling tab indicator, with a city list beside it. onCreateView reads the optional "pos"
 * argument, and initView builds the views, tabs and listeners before jumping to that tab. Tapping
 * a different city pushes the chosen area code into all three children. onChange forwards
 * video-typed updates to the video tab.
 */
package com.veltetro.djzc.main.study;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.study.adapter.ExamCityAdapter;
import com.veltetro.djzc.main.study.adapter.StudyManageAdapter;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.view.BaseFragment;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class StudyFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	TextView back;
	Context context;
	ScrollIndicatorView indicator;
	ViewPager viewPager;
	IndicatorViewPager indicatorViewPager;

	ListView cityListView;
	ExamCityAdapter cityAdapter;

	StudyManageAdapter adapter;
	StudyNewsFragment mStudyNewsFragment;
	ExaminationFragment mExaminationFragment;
	StudyVideoFragment mStudyVideoFragment;
	View view;
	RelativeLayout rel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		if(getArguments()!=null){
			// With no arguments, or no "pos" key, the pager opens on tab 0 (news).
			pos=getArguments().getInt("pos",0);
		}
		view = inflater.inflate(R.layout.fragment_study, container, false);
		initView(view);
		return view;
	}
	int pos;
	private void initView(View v) {
		back = (TextView) v.findViewById(R.id.back);
		back.setText("市县之窗");
		indicator = (ScrollIndicatorView) v.findViewById(R.id.study_indicator);
		viewPager = (ViewPager) v.findViewById(R.id.study_viewPager);
		cityListView = (ListView) v.findViewById(R.id.examination_city_list);
		cityAdapter = new ExamCityAdapter(context);
		rel = (RelativeLayout) v.findViewById(R.id.rel);
		App.getInstance().background(rel);
		cityListView.setAdapter(cityAdapter);

		// A limit of 5 exceeds the three tabs, so the pager keeps every tab's page instead of
		// destroying the off-screen ones.
		viewPager.setOffscreenPageLimit(5);
		// 设置导航条Indicator属性
		indicator.setScrollBar(new ColorBar(context, Color.rgb(0xf0, 0x2c, 0x04),
				2));
		int selectColorId = R.color.main_red;
		int unSelectColorId = R.color.textblack;
		indicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColorId(context, selectColorId, unSelectColorId));

		indicator.setSplitAuto(true);
		// 导航条和ViewPager关联
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		// Titles pair with the fragment list by index: 0 news, 1 video, 2 exam. onItemClick relies
		// on the exam tab being index 2.
		String[] name = { "新闻", "视频" ,"考试" };
		List<Fragment> list = new ArrayList<Fragment>();
		mStudyNewsFragment = new StudyNewsFragment();
		mStudyVideoFragment = new StudyVideoFragment();
		mExaminationFragment = new ExaminationFragment();
		list.add(mStudyNewsFragment);
		list.add(mStudyVideoFragment);
		list.add(mExaminationFragment);
		adapter = new StudyManageAdapter(context,
				getChildFragmentManager(), list, name);
		indicatorViewPager.setAdapter(adapter);
		back.setOnClickListener(this);
		cityListView.setOnItemClickListener(this);
		// Called after the adapter is set, so the index already exists; false jumps without the
		// page animation.
		indicatorViewPager.setCurrentItem(pos, false);
	}

	@Override
	public void onChange(Object object) {
		// Only Define.StudyVideo objects are forwarded, and only to the video tab; anything else
		// is ignored.
		if(object instanceof Define.StudyVideo){
			mStudyVideoFragment.onChange(object);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MainActivity.getInstance(context).closeFragment();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the row that is already checked does nothing, so the children are not reloaded
		// for an unchanged area. Otherwise the adapter records the new choice first, so
		// getChooseCode returns the new row's code. The exam tab is also told whether it is the
		// page on screen (current item 2).
		if(position!=cityAdapter.getChecked()){
			cityAdapter.setChooseCity(position);
			mStudyNewsFragment.setAreas(cityAdapter.getChooseCode());
			mStudyVideoFragment.setAreas(cityAdapter.getChooseCode());
			mExaminationFragment.chooseArea(cityAdapter.getChooseCode(),viewPager.getCurrentItem()==2);
		}
	}
}
