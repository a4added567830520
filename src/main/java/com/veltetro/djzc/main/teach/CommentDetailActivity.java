/*
 * Shows one comment thread as a list with a header view and lets the signed-in user add replies
 * below it. Replies live only in the in-memory list that the adapter also holds, so sending
 * appends to that list and refreshes the view without any network call. Tapping a reply in the
 * adapter prefills the input box with an @-mention and opens the keyboard, while touching the list
 * hides it again. The current user is re-read on every resume, so a login finished in
 * LoginActivity applies once the user comes back.
 */
package com.veltetro.djzc.main.teach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.my.LoginActivity;
import com.veltetro.djzc.main.teach.adapter.CommentDetailReplyAdapter;
import com.veltetro.djzc.model.Define;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailActivity extends Activity implements
		View.OnClickListener, CommentDetailReplyAdapter.ReplyOnClickListener {
	CommentDetailReplyAdapter adapter;
	View headView;
	TextView back;
	ListView lv;
	EditText edreply;
	View replybtn;
	Define.User user;
	List<Define.Reply> list;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_comment_detail);
		// initView must run first because inithead and initData both use lv.
		initView();//初始化
		inithead();
		initData();
		// imm is set after initData registers the touch listener, but the listener reads it only
		// when a touch happens.
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		// Re-read on each resume so that returning from LoginActivity after a successful login
		// lets the next send go through.
		user =App.getInstance().getuser();
		super.onResume();
	}
	private void inithead(){
		headView=LayoutInflater.from(this).inflate(R.layout.comment_head, null);
		// The header is added before initData sets the adapter, which is the order older ListView
		// versions require.
		lv.addHeaderView(headView);
	}
	private void initData() {
		list=new ArrayList<Define.Reply>();
		// The adapter keeps this same list, and sendReply adds to it and then calls
		// notifyDataSetChanged.
		adapter=new CommentDetailReplyAdapter(list, this, this);
		lv.setAdapter(adapter);
		lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(edreply.getApplicationWindowToken(), 0);
				}
				// Returning false leaves the touch to the ListView, so scrolling and item clicks
				// still work.
				return false;
			}
		});
	}
	private void initView() {
		lv=(ListView) findViewById(R.id.comment_detail_lv);
		back=(TextView) findViewById(R.id.back);
		edreply=(EditText) findViewById(R.id.comment_edreply);
		replybtn=findViewById(R.id.comment_btnreply);
		back.setOnClickListener(this);
		replybtn.setOnClickListener(this);
	}

	@Override
	public void replyOnClick(Define.Reply reply) {
		// The box is replaced with a reply prefix, the user name and a colon, and any text typed
		// before is dropped.
		edreply.setText("回复  @"+reply.userName+" :");
		edreply.requestFocus();
		Editable etext = edreply.getText(); 
		// Puts the cursor at the end so typing goes on after the mention.
		Selection.setSelection(etext, etext.length());
		imm.showSoftInput(edreply,0);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.comment_btnreply:
			// The keyboard is hidden in both branches, whether or not the user is signed in.
			if(imm.isActive()){
				imm.hideSoftInputFromWindow(edreply.getApplicationWindowToken(), 0);
			}
			// Without a user, the typed text stays in the box and the login screen opens.
			if (user==null) {
				Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_LONG).show();
				startActivity(new Intent(CommentDetailActivity.this, LoginActivity.class));
			}else {
				String reply=edreply.getText().toString();
				// An empty box sends nothing and shows no message.
				if (reply!=null&&!"".equals(reply)) {
					sendReply(reply);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Adds the reply locally with a fixed author and date string, clears the input, then refreshes
	 * the list.
	 */
	private void sendReply(String reply) {
		list.add(new Define.Reply("张三", "2015-10-30", reply));
		edreply.setText("");
		adapter.notifyDataSetChanged();
		Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
	}

}
