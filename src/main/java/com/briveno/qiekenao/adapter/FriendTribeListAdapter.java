/*
 * Binds a list of Circle items to rows that show an avatar, a name and a description. getView
 * inflates a row only when no recycled view is passed in. It caches that row's child views in a
 * Holder stored as the row's tag, then fills them from the item at the given position.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.support.widget.ArrayAdapter;

public class FriendTribeListAdapter extends ArrayAdapter<Circle> {

    public FriendTribeListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        Context context = getContext();

        // A recycled row already carries its Holder as its tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.layout_friend_tribe_list_item, null);
            holder = new Holder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.friend_tribe_item_face);
            holder.userName = (TextView) convertView.findViewById(R.id.friend_tribe_name);
            holder.introduction = (TextView) convertView.findViewById(R.id.friend_tribe_introduction);
            holder.btnJoin = (ImageView) convertView.findViewById(R.id.friend_tribe_join);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Circle circle = getItem(position);
        // A null item leaves the row showing whatever it held from its earlier binding.
        if (circle != null) {
            // Resetting to the default icon first keeps a recycled row from showing the previous
            // item's avatar while the new one loads, or when this item has no icon at all.
            holder.avatar.setImageResource(R.drawable.default_user_icon);
            if (!TextUtils.isEmpty(circle.icon)) {
                // This rewrites the item's own icon field, so later binds of the same item see the
                // changed URL. Only the first "small" is replaced: for example ".../small/a.png"
                // becomes ".../big/a.png".
                if (circle.icon.contains("small")) {
                    circle.icon = circle.icon.replaceFirst("small", "big");
                }
                BitmapLoader.getInstance(getContext(), R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(holder.avatar, circle.icon);
            }
            holder.userName.setText(circle.circlename);
            holder.introduction.setText(circle.description);
        }

        return convertView;
    }

    class Holder {
        ImageView avatar;
        TextView userName;
        TextView introduction;
        ImageView btnJoin;
    }
}
