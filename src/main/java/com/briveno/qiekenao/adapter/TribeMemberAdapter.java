/*
 * Supplies grid cells for a list of User members. getView inflates or reuses the member item
 * layout and keeps the avatar and name views in a ViewHolder on the cell's tag. It then sets the
 * nickname and passes the avatar address to BitmapLoader, giving the default user icon for both of
 * its image arguments.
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
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import java.util.List;

/**
 * Tribe members in a grid: avatar over nickname. Clicks and long presses are the grid's, so the
 * cells handle none.
 */
public class TribeMemberAdapter extends BaseAdapter {
    private Context mContext;
    private List<User> mList;

    public TribeMemberAdapter(Context context, List<User> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // The list must not be null here, since its size is read directly with no empty fallback.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent with false gives the cell the grid's layout parameters
            // without attaching it; the grid attaches the returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_tribe_member_item, parent, false);
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_member_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User user = mList.get(position);
        holder.tvName.setText(user.nickname);
        // There is no empty check, unlike RecommendTribeAdapter, so every bind passes avatar to
        // BitmapLoader as it is.
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
                R.drawable.default_user_icon).loadImageView(holder.ivAvatar, user.avatar);
        return convertView;
    }

    class ViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
    }
}
