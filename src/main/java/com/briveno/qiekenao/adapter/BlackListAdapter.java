/*
 * Lists blocked users with avatar and nickname, and a recover control per row. A tap on that
 * control passes the user's userid to IOnClickLinstener.onRecover. The adapter holds the caller's
 * list directly, and a null list shows as empty. Rows reuse their views through a ViewHolder in
 * the view tag.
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

public class BlackListAdapter extends BaseAdapter {
    private Context mContext;
    private List<User> mList;
    /**
     * Starts as a no-op, but the constructor always replaces it with the given listener.
     */
    private IOnClickLinstener mIOnClickLinstener = new IOnClickLinstener() {
        
        @Override
        public void onRecover(String userId) {
        
        }
    };

    public interface IOnClickLinstener {
        void onRecover(String userId);
    }

    public BlackListAdapter(Context context, List<User> list,
            IOnClickLinstener onClickLinstener) {
        this.mContext = context;
        this.mList = list;
        mIOnClickLinstener = onClickLinstener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested from it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.black_list_item_view, null);
            mHolder.userAvatar = (ImageView) convertView
                    .findViewById(R.id.iv_black_avatar);
            mHolder.userName = (TextView) convertView
                    .findViewById(R.id.iv_black_name);
            mHolder.operate = (TextView) convertView
                    .findViewById(R.id.btn_revert);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final User user = mList.get(position);

        mHolder.userName.setText(user.nickname);
        // Swaps the first "small" for "big" in the stored avatar URL, changing the shared User
        // object; the avatar must be non-null.
        if (user.avatar.contains("small")) {
            user.avatar = user.avatar.replaceFirst("small", "big");
        }

        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
                R.drawable.default_user_icon).loadImageView(
                mHolder.userAvatar, user.avatar);
        // Each bind sets a new listener holding that row's user, so a recycled row recovers the
        // user it now shows.
        mHolder.operate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mIOnClickLinstener.onRecover(user.userid);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView operate;
    }
}
