/*
 * Shows the replies of a comment detail as item_reply_forcommentdetail rows with author, time and
 * content, and hands reply taps back to the owning screen through ReplyOnClickListener. Each row's
 * reply view carries its Define.Reply as a tag, and the click handler reads that tag. The callback
 * therefore receives the reply currently bound to the row, even after the row has been recycled.
 */
package com.veltetro.djzc.main.teach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.model.Define;

import java.util.List;

public class CommentDetailReplyAdapter extends BaseAdapter {

	List<Define.Reply> list;
	Context context;
	ReplyOnClickListener mReplyOnClick;
	public CommentDetailReplyAdapter(List<Define.Reply> list,
			Context context,ReplyOnClickListener replyOnClick) {
		this.list = list;
		this.context = context;
		this.mReplyOnClick = replyOnClick;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Define.Reply item = list.get(position);
		Holder mHolder;
		if(convertView==null){
			convertView = View.inflate(context, R.layout.item_reply_forcommentdetail, null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		mHolder.userName.setText(item.userName);
		mHolder.time.setText(item.time);
		mHolder.content.setText(item.content );
		// The tag is reset on every bind. The listener relies on the tag rather than on position,
		// so it must be set here before any click can arrive.
		mHolder.reply.setTag(item);
		mHolder.reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReplyOnClick.replyOnClick((Define.Reply) v.getTag());
			}
		});
		return convertView;
	}
	
	class Holder{
		public TextView userName;
		public TextView content;
		public TextView time;
		public View reply;
	
		Holder(View v){
			userName = (TextView) v.findViewById(R.id.reply_name);
			content = (TextView) v.findViewById(R.id.reply_content);
			time = (TextView) v.findViewById(R.id.reply_time);
			reply = v.findViewById(R.id.reply_reply);
		}	
	}
	/**
	 * Implemented by the screen that owns the list. The listener passed to the constructor must be
	 * non-null, because getView calls it without a check.
	 */
	public interface ReplyOnClickListener{
		public void  replyOnClick(Define.Reply r);
	}
}
