/*
 * Placeholder profile screen for when App holds no user: it offers login and registration, each
 * launched as an activity for a result, plus a back control. Once onChange sees a user, it swaps
 * itself for MyFragment, mirroring the reverse swap MyFragment makes when the user is gone.
 */
package com.veltetro.djzc.main.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.view.BaseFragment;

public class MyNotLoginFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult, letting the results of the two activities be
	 * told apart.
	 */
	public static final int LOGIN = 1001;
	public static final int REG = 1002;
	View view, login, reg,back;
	RelativeLayout rel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mine_notlogin, null);
		login = view.findViewById(R.id.my_notl_login);
		reg = view.findViewById(R.id.my_notl_reg);
		back=view.findViewById(R.id.back);
		login.setOnClickListener(this);
		reg.setOnClickListener(this);
		back.setOnClickListener(this);
		rel=(RelativeLayout)view.findViewById(R.id.rel);
	    App.getInstance().background(rel);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				MainActivity.getInstance(getActivity()).closeFragment();
				break;
			case R.id.my_notl_reg:// 注册
				startActivityForResult(
						new Intent(getActivity(), RegWaysChooseActivity.class),
						REG);
				break;
			case R.id.my_notl_login:// 登录
				startActivityForResult(
						new Intent(getActivity(), LoginActivity.class), LOGIN);
				break;
		}
	}
	@Override
	public void onChange() {
		super.onChange();
		// The check runs on each onChange, so as soon as App reports a user, the profile screen
		// replaces this one.
		if(App.getInstance().getuser()!=null){
			MainActivity.getInstance(getActivity()).changFragment(new MyFragment(),true);
		}
	}
	
}
