/*
 * Binds a list of Define.Comment objects to item_comment rows and lets the user like a comment.
 * getView recycles rows through Holder, fills in avatar, text, author, time and like count, and
 * attaches a click handler to the like area. A click that passes the checks updates the bound
 * comment object and the row at once. It then sends accessToken and commentId through the single
 * RequestHelper built in the constructor, whose callback only reports the outcome as a toast.
 * Because the like state lives on the comment objects, a later rebind of the same position shows
 * the updated count.
 */
package com.veltetro.djzc.main.teach.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.RequestHelper;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.model.Model;
import com.veltetro.djzc.util.AlertHelper;
import com.veltetro.djzc.util.TimeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter{

	Context context;

	List<Define.Comment> list;

	RequestHelper mRequestHelper;

	public CommentAdapter(Context context, List<Define.Comment> list) {
		this.context = context;
		this.list = list;
		// One request helper serves every row, and each like click reuses it with fresh
		// parameters. Its single callback is shared, so a response is not tied back to a
		// particular row or comment.
		mRequestHelper = new RequestHelper(context, Model.SMS.class,
				Urls.zanyixia);
		mRequestHelper.SetCallback(new RequestHelper.RequestCallBack() {

			@Override
			public void onSuccess(Model.BaseModel<?> result) {
				// A code of 200 in the parsed body counts as success, and any other code shows the
				// server's msg. onFail shows the raw response text instead.
				if (result.code == 200) {
					AlertHelper.showToast("点赞成功");
				} else {
					AlertHelper.showToast(result.msg);
				}

			}

			@Override
			public void onFail(int status_code, String response_string) {
				AlertHelper.showToast(response_string);
			}
		});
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder mHolder;
		final Define.Comment item = list.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_comment, null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// Position 0 hides item_comment_view and binds nothing, so a recycled row keeps its old
		// contents in its hidden children. Every other position must set the view back to VISIBLE,
		// because the row may have been used for position 0 before.
		if (position == 0) {
			mHolder.view.setVisibility(View.GONE);
		} else {
			mHolder.view.setVisibility(View.VISIBLE);

			mHolder.replylv.setVisibility(View.VISIBLE);
			Glide.with(context).load(Urls.IMG_URL+item.hedUrl).into(mHolder.logo);
			mHolder.content.setText(item.comment);
			// Prefers userName and falls back to creator only when userName is null. An empty
			// userName is still shown.
			if(item.userName!=null) {
				mHolder.name.setText(item.userName);
			}else{
				mHolder.name.setText(item.creator);
			}
			mHolder.time.setText(TimeHelper.getTime(item.createTime));
			mHolder.dingtv.setText(""+item.agreeNum);
			// A resource id of 0 clears the image, so an unliked comment shows no icon instead of
			// the liked icon left behind by a recycled row.
			mHolder.dingimg.setImageResource(item.has ? R.drawable.teach_ico3_h : 0);
			mHolder.ding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in order: first whether the comment is already liked, then
					// whether the user is logged in (a non-null access token). Only after both
					// pass does the row update and the request go out.
					if(item.has){
						AlertHelper.showToast("你已经赞过了！");
					}else {
						if(App.getInstance().getAccessToken()==null){
							AlertHelper.showToast("请先登录");
						}else {
							// The count and flag change before the request is sent: agreeNum 4
							// shows 5 immediately and has becomes true. The request callback does
							// not touch either value.
							mHolder.dingtv.setText(""+(++item.agreeNum));
							mHolder.dingimg.setImageResource(R.drawable.teach_ico3_h);
							item.has = true;
							Map<String, String> params = new HashMap<String, String>();
							params.put("accessToken", App.getInstance().getAccessToken());
							params.put("commentId",item.id);
							mRequestHelper.baseRequest(params);
						}
					}
				}
			});
		}

		return convertView;
	}

	class Holder {
		ImageView logo;
		TextView name;
		TextView time;
		TextView content;
		TextView dingtv;
		View ding;
		ImageView dingimg;
		ListView replylv;
		View view;

		Holder(View v) {
			content = (TextView) v.findViewById(R.id.item_comment_content);
			name = (TextView) v.findViewById(R.id.item_comment_name);
			time = (TextView) v.findViewById(R.id.item_comment_time);
			dingtv =  (TextView) v.findViewById(R.id.item_comment_ding_tv);
			ding  = v.findViewById(R.id.item_comment_ding);
			logo = (ImageView) v.findViewById(R.id.item_comment_logo);
			dingimg = (ImageView) v.findViewById(R.id.item_comment_ding_img);
			replylv = (ListView) v.findViewById(R.id.item_comment_lv);
			view = v.findViewById(R.id.item_comment_view);
		}
	}
}
