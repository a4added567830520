/*
 * Adapts a list of the user's comments to rows that show the text, the time and the teach name.
 * Row views are recycled through a Holder kept in each view's tag. Tapping a row opens a
 * TeachDetailFragment for that comment's teach.
 */
package com.veltetro.djzc.main.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetro.djzc.R;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.teach.TeachDetailFragment;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.util.TimeHelper;
import com.veltetro.djzc.view.BaseFragment;

import java.util.List;

/**
 * @包名 com.veltetro.djzc.main.my
 * @文件名 MyCommentAdapter.java
 * @函数名 MyCommentAdapter
 */
public class MyCommentAdapter extends BaseAdapter {
    /**
     * The adapter reads this list directly, so the owner must call notifyDataSetChanged after
     * changing it.
     */
    List<Define.MyComment> list;
    Context context;

    public MyCommentAdapter(Context context, List<Define.MyComment> list) {
        this.list = list;
        this.context = context;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Define.MyComment item = list.get(position);
        Holder mHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_mycomment, null);
            mHolder = new Holder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (Holder) convertView.getTag();
        }

        mHolder.content.setText(item.comment);
        mHolder.time.setText(TimeHelper.getTime(item.createTime));
        mHolder.from.setText(item.teachName);

        // A fresh listener is set on each bind, so a recycled row opens the item now at this
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseFragment fragment = new TeachDetailFragment();
                Bundle bundle = new Bundle();
                // Only the id is set on the Teach passed as "item", so the detail fragment gets no
                // other fields from here.
                Define.Teach t = new Define.Teach();
                t.id = item.teachId;
                bundle.putSerializable("item", t);
                fragment.setArguments(bundle);
                MainActivity.getInstance(context).changFragment(fragment);
            }
        });
        return convertView;
    }

    /**
     * Caches the three TextViews so recycled rows skip findViewById; from shows the teach name.
     */
    class Holder {
        TextView from, content, time;

        Holder(View v) {
            content = (TextView) v.findViewById(R.id.mycomment_content);
            from = (TextView) v.findViewById(R.id.mycomment_location);
            time = (TextView) v.findViewById(R.id.mycomment_time);
        }

    }
}
