/*
 * Shows a paged list of users for one game, loaded through GameCenterApi.pier with the game id and
 * install flag from the launch intent. onCreate reads the GameEntity, sets up the list's refresh
 * listener and loads page 1. Each response fills GameDockAdapter: page 1 replaces the rows, later
 * pages append, and footer loading is switched off once the returned page reaches page_total. The
 * shared page field is reset to 1 by a head refresh or a REFRESH_DOCK result and advanced by a
 * footer refresh. Tapping a row opens DockListActivity or DockDetailInfoActivity, chosen by the
 * user's friend_flag.
 */
package com.briveno.qiekenao.activity.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.info.DockDetailInfoActivity;
import com.briveno.qiekenao.ui.info.DockListActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.support.widget.ArrayAdapter;
import common.util.Logger;

public class GameCenterDockActivity extends BaseFragmentActivity implements //
        View.OnClickListener {

    public static final String TAG = GameCenterDockActivity.class.getSimpleName();

    private ExpandListView mListView;

    private TextView tvTitle;
    private Button mBtn_back;

    private int page = 1;

    private GameDockAdapter mAdapter;

    private GameEntity mGameEntity;

    private User mUser;

    /**
     * Stores the entity under "gameEntity", the key onCreate reads back, so this is the expected
     * way to start the screen.
     */
    public static void actionLaunch(Context context, GameEntity gameEntity) {
        Intent intent = new Intent(context, GameCenterDockActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("gameEntity", gameEntity);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Every later load reads gameid and isInstall from this entity, so the intent must carry
        // it as an extra.
        mGameEntity = (GameEntity) getIntent().getExtras().getSerializable("gameEntity");
        setContentView(R.layout.activity_game_center_dock);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.menu_title_dock));
        mBtn_back = (Button) findViewById(R.id.btn_back);
        findViewById(R.id.btn_option).setVisibility(View.GONE);
        mBtn_back.setOnClickListener(this);

        mListView = (ExpandListView) findViewById(R.id.mListView);
        // Starts with footer loading on; the response callback turns it off or on again depending
        // on whether more pages remain.
        mListView.setonRefreshListener(refreshListener, true, true);

        mAdapter = new GameDockAdapter(mContext, mGameEntity.isInstall);
        mListView.setAdapter(mAdapter);


        // The dialog opened here is closed by each of the three callback paths: exception, success
        // and entity error.
        isShowDialog(true);
        taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, page);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * page is final so the callback sees the page that was requested, not whatever the field holds
     * when the reply arrives. For example, if a footer load for page 3 is still pending when a
     * head refresh sets the field to 1, the page 3 reply still appends instead of clearing.
     */
    public void taskGamePier(String gameId, int flag, final int page) {
        GameCenterApi.ParamPier param = new GameCenterApi.ParamPier();
        param.gameid = gameId;
        param.install_flag = flag;
        param.page = page + "";
        GameCenterApi.getInstance(mContext).pier(param,
                new ResultCallback<Page<User>>() {

                    // A network failure only shows a toast and ends the head refresh; rows already
                    // shown are kept.
                    @Override
                    public void onException(Result<Page<User>> errMsg) {
                        isShowDialog(false);
                        mListView.onRefreshHeadComplete();
                        Toast.makeText(mContext,
                                mContext.getResources().getString(R.string.network_error),
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onEntitySuccess(Result<Page<User>> resultMessage) {
                        isShowDialog(false);
                        mListView.onRefreshHeadComplete();

                        // Example: a reply with page 1 of page_total 3 clears, adds its rows and
                        // keeps footer loading on; a later reply with page 3 of 3 appends and
                        // turns footer loading off.
                        if (resultMessage.data != null
                                && resultMessage.data.list != null
                                && resultMessage.data.list.size() > 0) {

                            if (page == 1) {
                                mAdapter.clear();
                            }
                            mAdapter.addAll(resultMessage.data.list);
                            mAdapter.notifyDataSetChanged();
                            // Disable footer loading once the last page is reached
                            if (resultMessage.data.page.intValue() >= resultMessage.data.page_total
                                    .intValue()) {
                                mListView.setonRefreshListener(refreshListener, true,
                                        false);
                            } else {
                                mListView.setonRefreshListener(refreshListener, true,
                                        true);
                            }
                        } else {
                            // A missing or empty first page clears all rows; a footer load keeps them.
                            if (page == 1) {
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // A server-reported error shows its error_msg and leaves the current rows
                    // unchanged.
                    @Override
                    public void onEntityError(Result<Page<User>> errorMessage) {
                        isShowDialog(false);
                        mListView.onRefreshHeadComplete();
                        MessageToast.showToast(errorMessage.error_msg, Toast.LENGTH_SHORT);
                    }
                });
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        // The list position is shifted down by one before it indexes the adapter, so position 1
        // maps to the first row. With 3 rows, position 3 reads index 2, and position 4 fails the
        // check and does nothing.
        @Override
        public void onItemClickListener(View view, int position) {
            if (mAdapter.getCount() > 0
                    && mAdapter.getCount() > position - 1) {
                mUser = mAdapter.getItem(position - 1);
                // A friend_flag of "1" opens DockListActivity; any other value opens the detail
                // screen with the same user.
                if (mAdapter.getItem(position - 1).friend_flag.equals("1")) {
                    DockListActivity.actionLaunch(mContext, mUser);
                } else {
                    DockDetailInfoActivity.actionLaunch(mContext, mUser);
                }
            }
        }

        @Override
        public void onHeadRefresh() {
            // Resetting to 1 makes the callback clear the old rows before adding the new first
            // page.
            page = 1;
            taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, page);
        }

        @Override
        public void onFootRefresh() {
            // Advances the field and then passes it, so each footer load sends the next page;
            // the callback compares the passed value, not the field.
            taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, ++page);
        }
    };

    /**
     * Holds the User rows of the list. The layout resource passed to the superclass is 0 because
     * getView inflates its own row layout.
     */
    class GameDockAdapter extends ArrayAdapter<User> {
        int mIsInstall;

        public GameDockAdapter(Context context, int isInstall) {
            super(context, 0);
            mIsInstall = isInstall;
            Logger.d(TAG, "GameDockAdapter" + isInstall);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            Holder holder;
            // A new row is inflated and its views are looked up only once; recycled rows reuse the
            // Holder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.layout_game_dock_view, null);
                holder = new Holder();
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.iv_dock_item_avatar);
                holder.userName = (TextView) convertView
                        .findViewById(R.id.tv_dock_item_name);
                holder.tipNum = (TextView) convertView
                        .findViewById(R.id.tv_dock_item_num);
                holder.content = (TextView) convertView
                        .findViewById(R.id.tv_dock_item_content);
                holder.btnJoin = (TextView) convertView
                        .findViewById(R.id.iv_dock_item_join);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_dock_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            User user = getItem(position);
            if (user != null) {
                if (!TextUtils.isEmpty(user.avatar)) {
                    // Prefer the large avatar image
                    if (user.avatar.contains("small")) {
                        // This writes back into the stored User, so later binds of the same row
                        // find no "small" left and skip the replacement. Only the first occurrence
                        // changes, e.g. ".../small/a.jpg" becomes ".../big/a.jpg".
                        user.avatar = user.avatar.replaceFirst("small", "big");
                    }
                    BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,
                            R.drawable.default_user_icon).loadImageView(holder.avatar,
                            user.avatar);
                }
                holder.userName.setText(user.nickname);
                // Prefixing an empty string turns a null intro into the text "null" rather than
                // passing null to setText.
                holder.content.setText("" + user.intro);
            }
            // "1" shows the followend label and hides the arrow, and "-1" does the reverse. Any
            // other value leaves both views as a recycled row last set them.
            if (user.friend_flag.equals("1")) {
                holder.ivArrow.setVisibility(View.GONE);
                holder.btnJoin.setVisibility(View.VISIBLE);
                holder.btnJoin.setText(R.string.followend);
            } else if (user.friend_flag.equals("-1")) {
                holder.btnJoin.setVisibility(View.GONE);
                holder.ivArrow.setVisibility(View.VISIBLE);
            }

            // The count badge is hidden on every row, whatever the user data holds.
            holder.tipNum.setVisibility(View.GONE);

            return convertView;
        }

        class Holder {
            ImageView avatar;
            TextView userName;
            TextView tipNum;
            TextView content;
            TextView btnJoin;
            ImageView ivArrow;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult resultCode:" + resultCode);
        // REFRESH_DOCK reloads from the first page and resets the page field.
        if (resultCode == DockDetailInfoActivity.REFRESH_DOCK) {
            // The field is reset as well, so the next footer refresh asks for page 2 rather than
            // continuing from the old position.
            page = 1;
            taskGamePier(mGameEntity.gameid, mGameEntity.isInstall, 1);
        }
    }
}
