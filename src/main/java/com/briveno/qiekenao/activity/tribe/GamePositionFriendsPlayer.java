/*
 * A tab page that lists the friend players for a game key id, loaded page by page from
 * GameApi.friend into a pull-to-refresh list. createView builds the list and starts the first
 * request behind a loading dialog. A head refresh reloads page 1 and a foot refresh asks for the
 * next page. The shared page field holds the page last asked for, and the callback drops any reply
 * whose page differs from it. Tapping a row opens that user's profile.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.LoadingDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameApi;
import common.api.impl.entity.AppInfo;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.Token;
import common.api.impl.entity.User;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;
import common.support.widget.ArrayAdapter;

/**
 * 玩家好友
 */
public class GamePositionFriendsPlayer extends GamePositionBottomItem {

    private ExpandListView mListView;
    private FriendsPlayerAdapter mAdapter;

    /**
     * The page last requested, starting at 1; head refresh resets it, foot refresh raises it, and
     * a network failure lowers it again.
     */
    private int page = 1;
    private int pageSize = 20;
    private AppInfo mAppInfo;
    private Token mToken = null;
    private String mKeyId;
    private Context mContext;
    private LoadingDialog dialog;

    public GamePositionFriendsPlayer(LayoutInflater inflater, Context context, String keyid) {
        super(inflater);
        mKeyId = keyid;
        mContext = context;
        // The token is read once here, so every request this page makes uses the token stored at
        // construction time.
        mToken = (Token) QKNApp.INSTANCE.getData("data.token");
    }

    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.friend_players);
    }

    @Override
    public View createView(Context context) {

        mListView = new ExpandListView(context);
        mListView.setCacheColorHint(0);
        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.list_line));
        mListView.setDividerHeight(1);
        // Both refresh flags start on; the callback sets the last flag to false once the final
        // page is in, and back to true when page 1 reloads.
        mListView.setonRefreshListener(refreshListener, true, true);
        mAdapter = new FriendsPlayerAdapter();
        mListView.setAdapter(mAdapter);

        // With no key id nothing is fetched and the list stays empty.
        if (mKeyId != null){
            isShowDialog(true);
            taskFriend(mKeyId,page);
        }

        return mListView;
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View view, final int position) {
            // List positions run one ahead of adapter indices; with 5 users, position 5 maps to
            // index 4 and passes, while position 6 would be index 5 and is skipped.
            if (mAdapter.getCount() > 0 && mAdapter.getCount() > position - 1) {
                User user = mAdapter.getItem(position - 1);
                String userid = user.userid;
                UserInfoFragmentActivity.actionLaunch(mContext, userid);
            }
        }


        @Override
        public void onHeadRefresh() {
            if (mKeyId != null) {
                page = 1;
                taskFriend(mKeyId, page);
            }
        }

        @Override
        public void onFootRefresh() {
            if (mKeyId != null) {
                // The page is raised before the request; a network exception lowers it again, so a
                // failed load of page 3 leaves the field at 2.
                page = page + 1;
                taskFriend(mKeyId, page);
            }
        }
    };

    /**
     * Page and size go out as strings; the page argument shadows the field and carries the value
     * just set on it.
     */
    private void taskFriend(final String keyid, int page) {

        GameApi.ParamFriend param = new GameApi.ParamFriend();
        param.access_token = mToken.access_token;
        param.keyid = keyid;
        param.size = String.valueOf(pageSize);
        param.page = String.valueOf(page);

        GameApi.friend(param, memberListener);
    }


    private ResultCallback<Result<Page<User>>> memberListener = new ResultCallback<Result<Page<User>>>() {

        @Override
        protected void onEntityNull() {
            super.onEntityNull();
            isShowDialog(false);
            mListView.onRefreshHeadComplete();
            mListView.onRefreshFootComplete();
        }

        @Override
        protected void onEntityError(Result<Page<User>> entity) {
            super.onEntityError(entity);
            isShowDialog(false);
            mListView.onRefreshHeadComplete();
            mListView.onRefreshFootComplete();
            MessageToast.showToast("" + entity.error_msg, Toast.LENGTH_SHORT);
        }

        @Override
        protected void onEntitySuccess(Result<Page<User>> entity) {
            super.onEntitySuccess(entity);
            // A late reply for another page is ignored, e.g. a page-2 reply arriving after a head
            // refresh reset page to 1; the dialog and refresh indicators are then left as they
            // are.
            if (entity.data.page != page) {
                return;
            }
            isShowDialog(false);
            mListView.onRefreshHeadComplete();
            mListView.onRefreshFootComplete();

            // When total is 0 the list keeps its current rows.
            if (entity.data.total > 0) {
                // Page 1 replaces the rows and turns foot refresh back on; later pages append to
                // them.
                if (page == 1) {
                    mAdapter.clear();
                    mAdapter.addAll(entity.data.list);
                    mAdapter.notifyDataSetChanged();
                    mListView.setonRefreshListener(refreshListener, true, true);
                } else {
                    mAdapter.addAll(entity.data.list);
                    mAdapter.notifyDataSetChanged();
                }

                // Foot refresh is switched off once the returned page reaches page_total, e.g.
                // page 3 of 3.
                if (entity.data.page >= entity.data.page_total) {
                    mListView.setonRefreshListener(refreshListener, true, false);
                }
            }
        }

        @Override
        protected void onException(Exception e, ICancelable... cancelables) {
            super.onException(e, cancelables);
            // Undoes the foot-refresh increment so that the next foot refresh asks for the same
            // page again; page 1 is never lowered.
            if (page > 1) {
                page = page - 1;
            }
            isShowDialog(false);
            mListView.onRefreshHeadComplete();
            mListView.onRefreshFootComplete();
            MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);

        }

        @Override
        protected void onCanceled() {
            super.onCanceled();
        }
    };

    private class FriendsPlayerAdapter extends ArrayAdapter<User> {

        private FriendsPlayerAdapter() {
            super(mContext, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_game_position_friends_player_item, null);
                holder = new Holder();
                holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.userName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            User m = getItem(position);
            if (m!=null) {
                holder.name.setText(m.nickname);
                String avaUrl = m.avatar;
                // The row is reset to the default icon first because a recycled view may still
                // show another user's avatar.
                holder.mAvatar.setTag(R.id.avatar, "default");
                holder.mAvatar.setImageResource(R.drawable.default_user_icon);
                if (!TextUtils.isEmpty(avaUrl)) {
                    // A non-empty URL is loaded with the default icon as both placeholder and
                    // error image; 65 is passed through as given.
                    BitmapLoader.load(avaUrl, holder.mAvatar, R.drawable.default_user_icon, R.drawable.default_user_icon, 65);
                }
            }

            return convertView;
        }

    }


    /**
     * The loading dialog is created on first use and then reused for every later show and dismiss.
     */
    private void isShowDialog(boolean isShow) {
        if (dialog == null) {
            dialog = new LoadingDialog(mContext, mContext.getResources().getString(R.string.main_loading_tips), false);
        }
        if (isShow) {
            dialog.show();
        } else {
            dialog.dismiss();
        }
    }

    class Holder {
        ImageView mAvatar;
        TextView name;
    }

}
