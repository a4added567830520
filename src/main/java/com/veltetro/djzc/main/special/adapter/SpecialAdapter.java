/*
 * Feeds a list view with one row per special topic, showing its name, icon and completion
 * percentage, and opens that topic's content list when a row is tapped. Rows are inflated once and
 * then reused through a holder kept in the view's tag, and each getView call rebinds the reused
 * row to the item at its position. A tap serializes the whole item to JSON with Gson, passes it to
 * SpecialListFragment, and swaps that fragment in through the hosting MainActivity.
 */
package com.veltetro.djzc.main.special.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.main.App;
import com.veltetro.djzc.main.MainActivity;
import com.veltetro.djzc.main.special.SpecialListFragment;
import com.veltetro.djzc.model.Define;

import java.util.List;

public class SpecialAdapter extends BaseAdapter {
    FragmentActivity context;
    List<Define.Special> list;
    boolean isDone;

    /**
     * The adapter keeps the caller's list reference, so later edits to that list appear after
     * notifyDataSetChanged.
     */
    public SpecialAdapter(FragmentActivity context, List<Define.Special> list, boolean isDone) {
        this.context = context;
        this.list = list;
        this.isDone = isDone;
    }

    /**
     * This form leaves isDone at its Java default of false.
     */
    public SpecialAdapter(FragmentActivity context, List<Define.Special> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in the tag. Recycled rows skip the
        // findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_special, null);
            holder = new ViewHolder();
            holder.item = (LinearLayout) convertView.findViewById(R.id.item_special_item);
            holder.title = (TextView) convertView.findViewById(R.id.item_special_from);
            holder.percent = (TextView) convertView.findViewById(R.id.item_special_percent);
            holder.img = (ImageView) convertView.findViewById(R.id.item_special_img);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(list.get(pos).subjectName);
        // The value gets a trailing percent sign, so 75 is shown as "75%".
        holder.percent.setText(list.get(pos).subjectUserPercent + "%");
        // The icon path is appended to the shared image base URL, and Glide loads it
        // asynchronously into the reused ImageView.
        Glide.with(context).load(Urls.IMG_URL + list.get(pos).subjectIco).into(holder.img);
        // The percentage is hidden when no user is signed in. The else branch must make it visible
        // again, because a recycled row may still carry GONE from an earlier bind.
        if (App.getInstance().getuser() == null) {
            holder.percent.setVisibility(View.GONE);
        } else {
            holder.percent.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on every bind, so a recycled row opens the item at its
        // current position. The cast requires the adapter's context to be a MainActivity.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).changFragment(SpecialListFragment.getFragment(
                        new Gson().toJson(list.get(pos))));
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout item;
        TextView title;
        TextView percent;
        ImageView img;
        TextView time;
    }
}
