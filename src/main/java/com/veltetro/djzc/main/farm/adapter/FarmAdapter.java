package com.veltetro.djzc.main.farm.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.veltetro.djzc.main.study.adapter.StudyManageAdapter;

import java.util.List;

/**
 * Same pages-and-tabs adapter as StudyManageAdapter, used by the ranking and video tab screens.
 */
public class FarmAdapter extends StudyManageAdapter {

	public FarmAdapter(Context context, FragmentManager fragmentManager, List<Fragment> list,
			String[] tabNames) {
		super(context, fragmentManager, list, tabNames);
	}
}
