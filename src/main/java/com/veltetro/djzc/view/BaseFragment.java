/*
 * Overridable hooks: the variants taking data forward to the no-argument ones, and onClose(Object)
 * returns null.
 */
package com.veltetro.djzc.view;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public void onChange(Object data){
		onChange();
	}
	
	public void onChange(){
		
	}
	
	public Object onClose(Object data){
		onClose();
		return null;
	}
	
	public void onClose(){
		
	}
}
