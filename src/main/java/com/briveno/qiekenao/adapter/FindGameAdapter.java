/*
 * Binds forums to rows showing an icon and a name. The row layout is shared with another adapter,
 * and its title, new-circle entry and two text lines are hidden once, when the row is inflated. A
 * ViewHolder in the row's tag saves the lookups on recycled rows. setData swaps the list by
 * reference, and a null list counts as empty.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

/**
 * Forums found by FindGameActivity: icon and name. The row layout is shared with GameForumAdapter,
 * whose section title, new-circle entry and count lines stay hidden here. Row clicks are left to
 * the list.
 */
public class FindGameAdapter extends BaseAdapter {
    private Context mContext;
    private List<Forum> appList;

    public FindGameAdapter(Context context, List<Forum> appList) {
        mContext = context;
        this.appList = appList;
    }

    /**
     * Shows the given list, kept by reference. Null shows an empty list.
     */
    public void setData(List<Forum> appList) {
        this.appList = appList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getItem and getView read appList without a null check. They are reached only for
        // positions below this count, which is zero for a null list.
        return appList == null ? 0 : appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to a forum only until the list
        // changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_find_game_item, parent, false);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // Nothing in a bind makes these parts visible again, so recycled rows stay trimmed to
            // the icon and name.
            convertView.findViewById(R.id.rl_title).setVisibility(View.GONE);
            convertView.findViewById(R.id.ll_new_circle).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_text).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Forum forum = appList.get(position);
        holder.tvName.setText(forum.name);
        // The default game icon is passed for both fallback images, so rows without a usable icon
        // still show a game picture.
        BitmapLoader.getInstance(mContext, R.drawable.default_game_icon,
                R.drawable.default_game_icon).loadImageView(holder.ivIcon, forum.icon);
        return convertView;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName;
    }
}
