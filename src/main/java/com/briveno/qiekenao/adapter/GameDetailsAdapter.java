/*
 * Fills a ranking list from a list of User entries, with one row per user showing rank, avatar,
 * best score and nickname. Rows are recycled through a ViewHolder kept in each row's tag, and the
 * holder is also held in a field that every getView call overwrites.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

public class GameDetailsAdapter extends BaseAdapter {

    public List<User> lvList;
    /**
     * This is shared across calls: each getView replaces it with the holder of the row being
     * bound. It therefore reflects only the most recently bound row.
     */
    ViewHolder holder;
    private Context context;

    public GameDetailsAdapter(List<User> lvList, Context context) {
        this.lvList = lvList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lvList != null ? lvList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lvList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_game_ranking_listview_item, null);
            holder.userId = (TextView) convertView.findViewById(R.id.user_id_item);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon_item);
            holder.ivPkIcon = (ImageView) convertView.findViewById(R.id.iv_pk_icon);
            holder.maxScore = (TextView) convertView.findViewById(R.id.user_maxscore_item);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = lvList.get(position);
        // Hidden on every bind, so the PK icon never shows in these rows, including recycled ones.
        holder.ivPkIcon.setVisibility(View.GONE);
        // The rank is the position plus one, so position 0 shows "1" and position 9 shows "10".
        holder.userId.setText("" + (position + 1));
        String avatar = user.avatar;
        // Swaps the first "small" in the avatar URL for "big" on a local copy, which leaves the
        // User's own avatar field unchanged. An empty avatar skips the swap and is passed to the
        // loader as it is.
        if (!TextUtils.isEmpty(avatar) && avatar.contains("small")) {
            avatar = avatar.replaceFirst("small", "big");
        }
        BitmapLoader.getInstance(context, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.userIcon, avatar);
        holder.maxScore.setText(user.maxscore);
        holder.userName.setText(user.nickname);
        return convertView;
    }

    class ViewHolder {
        TextView userId;
        ImageView userIcon;
        TextView maxScore;
        TextView userName;
        TextView userZanNum;
        ImageView userZanIcon;
        ImageView ivPkIcon;
    }
}
