/*
 * Shows a forum's players in a pull-to-refresh list built from two server lists: one requested
 * with flag 1 and one requested with flag 0. On a page 1 reply, the first user of each list gets a
 * section heading in its title. When no forum is passed in, the forum is fetched by id first, and
 * both lists load once it arrives. Each reply updates its own list and then rebuilds a merged
 * list, flag 1 entries first; the adapter shows this list and the click handlers index into it.
 * Only the flag 0 list pages, driven by footer refresh and playerPage.
 */
package com.briveno.qiekenao.ui.game.forum;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.GameForumAdapter;
import com.briveno.qiekenao.ui.common.chat.ChatSingleActivity;
import com.briveno.qiekenao.ui.game.OnForumListener;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends ScrollTabHolderFragment {

    private static final String ARG_POSITION = "position";

    /**
     * Notified after a header pull so the host can refresh as well; it may be null, which
     * onHeadRefresh checks.
     */
    private GameForumActivitys.IZOnRefreshListener refreshHeadListener;
    /**
     * Forum id from the arguments; it is used to fetch the forum when none was passed, and by
     * header refresh.
     */
    private int id;
    private int mPosition;
    private Context mContext;
    private View view;
    private ExpandListView mListView;
    private GameForumAdapter<User> adapter;
    /**
     * Flag 0 players, appended page by page.
     */
    private List<User> mPlayerList;
    private Forum forum;
    private View placeHolderView;
    private LinearLayout llNoMessage;
    private TextView tvNoMessage;
    /**
     * Next flag 0 page to request; it starts at 1 and advances only after a flag 0 page that is
     * not the last.
     */
    private int playerPage = 1;
    /**
     * Merged list handed to the adapter; click positions index into it, so getOrderList refills it
     * in place to keep positions matching the rows.
     */
    private List<User> list;
    /**
     * Flag 1 players; replaced on each page 1 reply and never paged.
     */
    private List<User> myPlayerList;

    /**
     * Puts position, id and forum in the arguments that onCreate reads back, while the refresh
     * listener is set directly on the instance. Forum may be null, which makes initView load it by
     * id.
     */
    public static Fragment actionLaunch(int position, Forum forum, int id, GameForumActivitys.IZOnRefreshListener listener) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.refreshHeadListener = listener;

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt("id", id);
        b.putSerializable("forum", forum);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lists are created here, before onCreateView, because initView hands mPlayerList to
        // the adapter and replies may write to all three.
        mContext = getActivity();
        mPosition = getArguments().getInt(ARG_POSITION);
        forum = (Forum) getArguments().getSerializable("forum");
        id = getArguments().getInt("id");
        list = new ArrayList<User>();
        mPlayerList = new ArrayList<User>();
        myPlayerList = new ArrayList<User>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_listview, null);
        mListView = (ExpandListView) view.findViewById(R.id.mListView);
        // Inflated against the list so it gets layout params, but not attached; initView adds it
        // as a header.
        placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);

        // Empty-state footer, attached only by showNoMessageView; its title row is hidden.
        llNoMessage = (LinearLayout) inflater.inflate(R.layout.activity_forum_circle_footview, null);
        tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
        llNoMessage.findViewById(R.id.rl_title).setVisibility(View.GONE);
        initView();
        return view;
    }

    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

        }

        @Override
        public void onItemClickListener(View v, int position) {

        }

        @Override
        public void onHeadRefresh() {
            // Restarts paging: both lists reload from page 1 so their replies clear them, and the
            // flag 0 reply ends the header spinner.
            playerPage = 1;
            taskFriendList(id, 1, playerPage);
            taskFriendList(id, 0, playerPage);
            if (refreshHeadListener != null) {
                refreshHeadListener.onRefresh();
            }
        }

        @Override
        public void onFootRefresh() {
            // Requests the next flag 0 page; its reply calls onRefreshComplete with that page
            // number.
            taskFriendList(id, 0, playerPage);
        }
    };

    private void initView() {
        // The header is added before setAdapter, which older ListView versions require. Footer
        // loading starts off and is turned on by a reply that reports more pages.
        mListView.addHeaderView(placeHolderView);
        mListView.setonRefreshListener(refreshListener, true, false);
        // The adapter starts on mPlayerList but later receives the merged list through setData.
        adapter = new GameForumAdapter(mContext, mPlayerList, GameForumAdapter.TYPE_USERPLAYER);
        adapter.setOnForumListener(listener);
        mListView.setAdapter(adapter);
        if (forum == null) {
            taskInfo(id);
        } else {
            taskFriendList(forum.id, 1, playerPage);
            taskFriendList(forum.id, 0, playerPage);
        }
    }

    private OnForumListener listener = new OnForumListener() {
        @Override
        public void onAvatarClick(int position) {
            // Indexes the merged list, whose order matches the adapter rows because setData
            // receives that same list.
            User mUser = list.get(position);
            PersonalHomeActivity.actionLaunch(mContext, mUser.userid);
        }

        @Override
        public void onItemClick(int position) {
            // With both lists empty, the adapter was given null, so there is no user to open.
            if (list.size() == 0) {
                return;
            }
            User user = list.get(position);

            // A friend_flag of "1" opens a one-to-one chat; any other value, including null, opens
            // the profile.
            if ("1".equals(user.friend_flag)) {
                ChatSingleActivity.actionLaunch(mContext, user, 0);
            } else {
                PersonalHomeActivity.actionLaunch(mContext, user.userid);
            }
        }
    };

    /*
     获取论坛版块信息
     */
    private void taskInfo(int id) {
        ForumApi.getInstance(mContext).info(id, 0, new ResultCallback<Forum>() {
            @Override
            public void onException(Result<Forum> e) {
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Forum> entity) {
                // Only a non-null forum starts the player loads; a null body leaves the list
                // unloaded and shows no message.
                if (entity.data != null) {
                    forum = entity.data;
                    taskFriendList(forum.id, 1, playerPage);
                    taskFriendList(forum.id, 0, playerPage);
                }

            }

            @Override
            public void onEntityError(Result<Forum> err) {
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 版块玩家列表
     *
     * @param id 必须
     */

    private void taskFriendList(int id, final int flag, final int page) {
        ForumApi.getInstance(mContext).userlist(id, flag, page, new ResultCallback<Page<User>>() {
            @Override
            public void onException(Result<Page<User>> e) {
                // Only flag 0 replies end the refresh spinner, so a header pull stops spinning
                // when the flag 0 request finishes, whatever happens to the flag 1 request.
                if (flag == 0) {
                    onRefreshComplete(page);
                }
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Page<User>> entity) {
                if (flag == 0) {
                    onRefreshComplete(page);
                }
                // Empty or missing page: on page 1 that list is cleared and the view rebuilt,
                // which can show the empty footer; an empty later page changes nothing.
                if (entity.data == null || entity.data.list == null || entity.data.list.size() == 0) {
                    if (page == 1) {
                        if (flag == 1) {
                            myPlayerList.clear();
                        } else {
                            mPlayerList.clear();
                        }
                        adapter.setData(getOrderList(), 3);
                    }
                    return;
                }
                // A page 1 reply replaces the list and puts the section heading on its first user,
                // so each section's first row carries its heading text.
                if (page == 1) {
                    if (flag == 1) {
                        myPlayerList.clear();
                        entity.data.list.get(0).title = mContext.getResources().getString(R.string.my_friend);
                    } else {
                        mPlayerList.clear();
                        entity.data.list.get(0).title = mContext.getResources().getString(R.string.other_friend);
                    }
                }
                if (flag == 1) {
                    myPlayerList.addAll(entity.data.list);
                } else {
                    mPlayerList.addAll(entity.data.list);
                }
                adapter.setData(getOrderList(), 3);
                // Only the flag 0 list pages, so only its replies move playerPage and the footer.
                if (flag == 1) {
                    return;
                }
                // Footer loading stays on only while pages remain. playerPage advances after any
                // non-last page of the flag 0 list.
                if (entity.data.page >= entity.data.page_total) {
                    mListView.setonRefreshListener(refreshListener, true, false);
                } else {
                    // Example: a reply for page 1 of 3 sets playerPage to 2 and enables footer
                    // loading; a reply for page 3 of 3 disables it.
                    playerPage++;
                    mListView.setonRefreshListener(refreshListener, true, true);
                }

            }

            @Override
            public void onEntityError(Result<Page<User>> err) {
                if (flag == 0) {
                    onRefreshComplete(page);
                }
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Refills the shared list in place with flag 1 players, then flag 0 players. With both empty
     * it returns null and shows the empty footer; otherwise it removes that footer.
     */
    private List<User> getOrderList() {
        list.clear();
        if ((mPlayerList == null || mPlayerList.size() == 0) && (myPlayerList == null || myPlayerList.size() == 0)) {
            showNoMessageView(true);
            return null;
        }else{
            showNoMessageView(false);
        }
        list.addAll(myPlayerList);
        list.addAll(mPlayerList);
        return list;
    }

    private void onRefreshComplete(int page) {
        // page is the value captured when the request was sent, so a footer request for page 2
        // ends the footer spinner even if playerPage has changed since.
        if (page == 1) {
            mListView.onRefreshHeadComplete();
        } else {
            mListView.onRefreshFootComplete();
        }
    }

    private void showNoMessageView(boolean b) {
        if (b) {
            // A count of two is taken to mean the empty footer is attached, so it is removed
            // before being added again to avoid a duplicate.
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
            tvNoMessage.setText(mContext.getResources().getString(R.string.temp_no_user));
            mListView.addFooterView(llNoMessage);
        } else {
            if (mListView.getFooterViewsCount() == 2) {
                mListView.removeFooterView(llNoMessage);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mScrollTabHolder comes from the parent class; the list reports its scrolls to it along
        // with this tab's position.
        mListView.setScrollTabHolder(mScrollTabHolder);
        mListView.setPagePostion(mPosition);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // With a zero offset and the list already past its first row, the current position is
        // kept; otherwise row 2 is placed scrollHeight pixels from the top.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(2, scrollHeight);
    }
}
