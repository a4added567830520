/*
 * Binds a list of news items to rows of an AdapterView, recycling row views through a holder kept
 * in the view's tag and loading each thumbnail with Glide. setData swaps the backing list and
 * triggers a redraw. The list field is public, so code that changes it directly must notify the
 * adapter itself.
 */
package com.veltetro.djzc.main.news;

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

import java.util.List;

public class NewsAdapter extends BaseAdapter {
    Context context;
    public List<Define.News> list;

    public void setData(List<Define.News> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public NewsAdapter(Context context, List<Define.News> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null from construction on, since every method reads it directly.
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
        ViewHolder vh = null;
        // A row is inflated only when no recycled view is passed in; the holder stored as its tag
        // saves the findViewById lookups on reuse.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_news, null);
            vh.title = (TextView) convertView.findViewById(R.id.item_news_title);
            vh.des = (TextView) convertView.findViewById(R.id.item_news_des);
            vh.from = (TextView) convertView.findViewById(R.id.item_news_from);
            vh.img = (ImageView) convertView.findViewById(R.id.item_news_img);
            vh.play = (ImageView) convertView.findViewById(R.id.item_news_play);
            vh.imgLayout = (FrameLayout) convertView.findViewById(R.id.item_news_imglayout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Every shown field is set on every call, including hiding the play icon, because a
        // recycled row keeps whatever the previous item left in it.
        if ("video".equals(list.get(position).type))
            vh.play.setVisibility(View.VISIBLE);
        else
            vh.play.setVisibility(View.GONE);
        vh.title.setText(list.get(position).title);

        if (list.get(position).jianjie != null) {
            vh.des.setText(list.get(position).jianjie.trim());
        } else {
            vh.des.setText("");
        }
        vh.from.setText("来源:" + list.get(position).source + " | 时间:"
                + list.get(position).getTime());
        vh.imgLayout.setVisibility(View.VISIBLE);
        String imgPath = list.get(position).imgPath;
        // Relative paths get the image base URL in front: a path "a/b.jpg" becomes Urls.IMG_URL +
        // "a/b.jpg". Any value starting with "http", https included, is used as it is.
        if (!imgPath.startsWith("http"))
            imgPath = Urls.IMG_URL + imgPath;
        Glide.with(context).load(imgPath).centerCrop().placeholder(R.drawable.default_img).error(R.drawable.default_img).into(vh.img);
        return convertView;
    }

    class ViewHolder {
        TextView title, des, from;
        ImageView img, play;
        FrameLayout imgLayout;
    }
}
