/*
 * Lists users with avatar, nickname and intro, each with a join image. The adapter holds the
 * caller's list itself, not a copy, so the caller's changes show after notifyDataSetChanged. Rows
 * reuse their views through a ViewHolder kept in the view tag. A tap on the join image reports the
 * row position to IUserJoinListener.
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

public class AddBosomFriendAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<User> list;
    private IUserJoinListener mListener;

    public interface IUserJoinListener {
        void JoinItem(int position);// 向好友
    }

    public AddBosomFriendAdapter(Context context, IUserJoinListener listener,
            List<User> list_) {
        mContext = context;
        list = list_;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no empty fallback.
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
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        ViewHolder mHolder;
        // New rows are inflated without a parent, and their child views are looked up once and
        // kept in the holder for reuse.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_add_bosomfriend_item, null);
            mHolder.userAvatar = (ImageView) convertView
                    .findViewById(R.id.user_avatar);
            mHolder.userName = (TextView) convertView
                    .findViewById(R.id.user_name);
            mHolder.userIntro = (TextView) convertView
                    .findViewById(R.id.user_intro);
            mHolder.userJoin =
            		(ImageView) convertView
                    .findViewById(R.id.user_join);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final User user = list.get(position);

        mHolder.userName.setText(user.nickname);
        mHolder.userIntro.setText(user.intro);
        // Rewrites the first "small" in the URL to "big" on the User itself, so the change
        // persists and is not repeated on later binds: ".../small/a.jpg" becomes ".../big/a.jpg".
        // The avatar must be non-null here.
        if (user.avatar.contains("small")) {
            user.avatar = user.avatar.replaceFirst("small", "big");
        }

        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
                R.drawable.default_user_icon).loadImageView(
                mHolder.userAvatar, user.avatar);
        // The final position is captured per bind, so a recycled row reports its current index.
        mHolder.userJoin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.JoinItem(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView userIntro;
        private ImageView userJoin;
    }
}
