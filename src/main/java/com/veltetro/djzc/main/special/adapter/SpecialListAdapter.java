/*
 * Feeds a list view with the content entries of one special topic: title, description, a source
 * and time line, an optional thumbnail, and a play marker with how far the user has watched. Rows
 * are reused through a ViewHolder kept in the view's tag. Each bind sets the visibility of every
 * optional view, so a recycled row never keeps the previous item's state. The list field is
 * public, so callers can change its entries and then call notifyDataSetChanged.
 */
package com.veltetro.djzc.main.special.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veltetro.djzc.R;
import com.veltetro.djzc.http.Urls;
import com.veltetro.djzc.model.Define;
import com.veltetro.djzc.util.Utility;

import java.util.List;

public class SpecialListAdapter extends BaseAdapter {
    Context context;
    public List<Define.SpecialContent> list;

    public SpecialListAdapter(Context context, List<Define.SpecialContent> list) {
        this.context = context;
        this.list = list;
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
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its views. A recycled row takes the
        // cached holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_special_content, null);

            holder.title = (TextView) convertView.findViewById(R.id.item_news_title);
            holder.des = (TextView) convertView.findViewById(R.id.item_news_des);
            holder.from = (TextView) convertView.findViewById(R.id.item_news_from);
            holder.img = (ImageView) convertView.findViewById(R.id.item_news_img);
            holder.play = (ImageView) convertView.findViewById(R.id.item_news_play);
            holder.imgLayout = (FrameLayout) convertView.findViewById(R.id.item_news_imglayout);
            holder.time = (TextView) convertView.findViewById(R.id.item_news_time);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All fields below come from this one entry, so the row always matches its position.
        Define.SpecialContent spec = list.get(position);

        // A negative subjectContentUserPercent hides the play icon. Zero or above shows it. For
        // example, -1 hides both views, 0 shows play but no progress text, and 120 shows play plus
        // the progress text.
        if (spec.subjectContentUserPercent < 0) {
            holder.play.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        } else {
            holder.play.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
        }

        holder.title.setText(spec.contentTitle);
        holder.des.setText(spec.contentText);
        // Joins contentSource and the entry's formatted getTime value into one labelled line.
        holder.from.setText("来源:" + spec.contentSource + " | 时间:" + spec.getTime());
        // The progress text appears only for values above zero, and this check overrides the time
        // visibility set just above. The value is formatted by Utility.secToHour.
        if (spec.subjectContentUserPercent > 0) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText("观看至 " + Utility.secToHour(spec.subjectContentUserPercent));
        } else {
            holder.time.setVisibility(View.GONE);
        }
        // The thumbnail frame shows only when contentIco is neither null nor empty; otherwise the
        // whole frame collapses. Glide shows default_img while loading and on error, and
        // center-crops the result.
        if (spec.contentIco != null && !"".equals(spec.contentIco)) {
            holder.imgLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(Urls.IMG_URL + spec.contentIco).placeholder(R.drawable.default_img)
                    .error(R.drawable.default_img).centerCrop().into(holder.img);
        } else {
            holder.imgLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView title, des, from, time;
        ImageView img, play;
        FrameLayout imgLayout;
    }
}
