/*
 * Binds a list of users to rows showing avatar, nickname and intro. A ViewHolder is stored in each
 * row's tag, so a recycled row skips the findViewById lookups. The list is kept by reference, so
 * changes the caller makes to it show after notifyDataSetChanged.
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
 * User search results: avatar, nickname and intro. Row clicks are left to the list, so the row
 * itself handles none.
 */
public class AddFriendsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Never null-checked, so getCount and getView need a non-null list.
     */
    private List<User> list;

    public AddFriendsAdapter(Context context, List<User> list_) {
        mContext = context;
        list = list_;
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
        // The position doubles as the id, so an id names a user only until the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_add_friends_item, parent, false);
            mHolder.userAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            mHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            mHolder.userIntro = (TextView) convertView.findViewById(R.id.user_intro);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        User user = list.get(position);
        mHolder.userName.setText(user.nickname);
        mHolder.userIntro.setText(user.intro);
        // Each bind requests this user's avatar into the reused ImageView, with the default user
        // icon passed as both fallback images.
        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
                R.drawable.default_user_icon).loadImageView(mHolder.userAvatar, user.avatar);
        return convertView;
    }

    class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView userIntro;
    }
}
