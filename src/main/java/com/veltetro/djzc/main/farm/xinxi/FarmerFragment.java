/*
 * Shows a web page through BmfwFragment's screen and only changes the back label's text to 三农服务.
 * getFragment borrows the argument Bundle that BmfwFragment.getFragment(url, false) builds, so
 * this subclass carries the same arguments for the url.
 */
package com.veltetro.djzc.main.farm.xinxi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.bmfw.BmfwFragment;

/**
 * 三农服务: the farmer web page, shown the way BmfwFragment shows its portal.
 */
public class FarmerFragment extends BmfwFragment {

	public static FarmerFragment getFragment(String url) {
		FarmerFragment frag = new FarmerFragment();
		// The parent factory is used only to build the arguments. The instance it creates is
		// thrown away, because the object returned must be a FarmerFragment.
		frag.setArguments(BmfwFragment.getFragment(url, false).getArguments());
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the whole view first. Only after that is the back TextView relabelled,
		// so this title replaces whatever the parent set.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) v.findViewById(R.id.back)).setText("三农服务");
		return v;
	}
}
