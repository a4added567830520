/*
 * Builds the signed-in profile screen. It inflates the layout, wires each menu entry to open its
 * own screen through MainActivity, and fills the name and circular avatar from the current user
 * held by App. When App reports no user, both onCreateView and onChange hand over to
 * MyNotLoginFragment instead. initView must run after the layout is inflated into view, since
 * every lookup reads from that field. onChange refreshes the name at once and re-requests the
 * avatar three seconds later.
 */
package com.veltetro.djzc.main.my;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.special.SpecialPageFragment;
import com.veltetro.djzc.main.teach.HistroyFragment2;
import com.veltetro.djzc.util.CircleTransform;
import com.veltetro.djzc.view.BaseFragment;

public class MyFragment extends BaseFragment implements View.OnClickListener {
	TextView name, feedback;
	View vzt, vpl, vmm, henan, country,back;
	ImageView logo;
	View integral;
	View view;
	RelativeLayout rel;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.fragment_mine, null);
		// Without a signed-in user the screen is replaced, but setup still continues below, so
		// initView has to cope with a null user, which its null checks do.
		if(App.getInstance().getuser()==null){
			MainActivity.getInstance(getActivity()).changFragment(new MyNotLoginFragment(),true);
		}
		initView();
		logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				MainActivity.getInstance(getActivity()).changFragment(new MyinfoFragment());
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MainActivity.getInstance(getActivity()).closeFragment();
			}
		});
		
		

		return view;
	}
	@Override
	public void onChange(){
		
		super.onChange();
		// The user is read fresh from App on each call, so a sign-in or sign-out since creation is
		// picked up here.
		if(App.getInstance().getuser()==null){
			MainActivity.getInstance(getActivity()).changFragment(new MyNotLoginFragment(),true);
		}
		else{
			// Display name rule: a non-empty userName wins, otherwise the account number is shown;
			// e.g. userName "" with accountNo "A1" shows A1.
			if(App.getInstance().getuser().userName!=null&&!"".equals(App.getInstance().getuser().userName)){
				name.setText(App.getInstance().getuser().userName);
			}else{
				name.setText(App.getInstance().getuser().accountNo);
			}
		}


		// reload the avatar after a delay
		new Handler().postDelayed(new Runnable() {
	        public void run() {
				// The runnable runs 3000 ms later, possibly after the fragment is detached, so it
				// re-checks the user and getActivity() before touching Glide; unlike initView it
				// also requires a non-empty userName, so a user known only by account number keeps
				// the current image here.
				if(App.getInstance().getuser()!=null&&App.getInstance().getuser().userName!=null&&!"".equals(App.getInstance().getuser().userName)&&getActivity()!=null){
					Glide.with(getActivity()).load(Urls.IMG_URL+App.getInstance().getuser().headUrl).placeholder(R.drawable.photo).error(R.drawable.photo).transform(new CircleTransform(getActivity())).into(logo);
				}
	        }
	    }, 3000);
		
	}
	private void initView() {
		rel=(RelativeLayout)view.findViewById(R.id.rel);
		back=view.findViewById(R.id.back);
		feedback=(TextView) view.findViewById(R.id.my_feedback);
		
		name = (TextView) view.findViewById(R.id.my_name);
		vzt = view.findViewById(R.id.my_subject);
		vpl = view.findViewById(R.id.my_comment);
		vmm = view.findViewById(R.id.my_password);
		henan = view.findViewById(R.id.my_henan);
		country = view.findViewById(R.id.my_country);
		logo=(ImageView)view.findViewById(R.id.my_logo);
		integral = view.findViewById(R.id.my_integ);
		vzt.setOnClickListener(this);
		vpl.setOnClickListener(this);
		vmm.setOnClickListener(this);
		henan.setOnClickListener(this);
		country.setOnClickListener(this);
		integral.setOnClickListener(this);
		feedback.setOnClickListener(this);
		rel=(RelativeLayout)view.findViewById(R.id.rel);
	    App.getInstance().background(rel);
	    // The points entry ends up hidden in either branch.
	    if(App.getInstance().getuser()==null){
	    	integral.setVisibility(View.GONE);
	    }else{
	    	integral.setVisibility(View.GONE);
	    }
		if(App.getInstance().getuser()!=null){
			
	    	// The avatar URL is Urls.IMG_URL followed by headUrl, drawn as a circle, with the
	    	// default photo shown while loading and on failure; no request is made when headUrl is
	    	// null.
	    	if(App.getInstance().getuser().headUrl!=null){
				Glide.with(getActivity()).load(Urls.IMG_URL+App.getInstance().getuser().headUrl).placeholder(R.drawable.photo).error(R.drawable.photo).transform(new CircleTransform(getActivity())).into(logo);
			}
	    	if(App.getInstance().getuser().userName!=null&&!"".equals(App.getInstance().getuser().userName)){
				name.setText(App.getInstance().getuser().userName);
			}else{
				name.setText(App.getInstance().getuser().accountNo);
			}
	   }
	}

	@Override
	public void onClick(View v) {
		// Each menu entry opens its screen through MainActivity; the two history entries share
		// HistroyFragment2 and differ only by the flag argument, 1 for the Henan entry and 0 for
		// the national one.
		switch (v.getId()) {
		case R.id.my_subject:// 关注专题
			MainActivity.getInstance(getActivity()).changFragment(
					SpecialPageFragment.getFragment(""), 0);
			break;
		case R.id.my_comment:// 我的评论
			MainActivity.getInstance(getActivity()).changFragment(
					new MyCommentFragment());
			break;
		case R.id.my_password:// 设置密码
			MainActivity.getInstance(getActivity()).changFragment(
					new SetPasswordFragment());
			break;
		case R.id.my_henan:// 河南历史
			HistroyFragment2 fragment2 = new HistroyFragment2();
			Bundle b2 = new Bundle();
			b2.putInt("flag", 1);
			fragment2.setArguments(b2);
			MainActivity.getInstance(getActivity()).changFragment(fragment2);
			break;
		case R.id.my_country:// 国家历史
			HistroyFragment2 fragment3 = new HistroyFragment2();
			Bundle b3 = new Bundle();
			b3.putInt("flag", 0);
			fragment3.setArguments(b3);
			MainActivity.getInstance(getActivity()).changFragment(fragment3);
			break;
		case R.id.my_integ:
			// The score string goes under key score, which MyIntegralFragment reads to show the
			// total.
			String score=App.getInstance().getuser().score;
			MyIntegralFragment fragment4=new MyIntegralFragment();
			Bundle b4=new Bundle();
			b4.putString("score", score);
			fragment4.setArguments(b4);
			MainActivity.getInstance(getActivity()).changFragment(fragment4);
			break;
		case R.id.my_feedback:
			MainActivity.getInstance(getActivity()).changFragment(
					new FeedbackFragment());
			break;
		default:
			break;
		}
	}

}
