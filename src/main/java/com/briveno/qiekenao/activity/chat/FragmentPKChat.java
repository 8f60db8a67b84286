/*
 * Lists the current user's PK chat rooms by joining local chat-room records with the server's list
 * of the user's pk circles. getChatRoomList reads rooms of type "4" from the database. When any
 * exist, taskGetPKListByUser fetches circles from CircleApi, keeps the matching rooms and
 * decorates them with circle data. Every change to the shown list goes through
 * notifyDataSetChanged, which refills mList on the UI thread and toggles the empty-state text.
 * Pulling the header reloads the list, tapping a row opens ChatPKActivity, and the right-side item
 * action clears that room's messages and broadcasts refresh_single_lastmessage.
 */
package com.briveno.qiekenao.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.ChallengeMsgAdapter;
import com.briveno.qiekenao.adapter.FragmentPKChatAdapter;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBCircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.widget.SwipeListView_v1;

import common.database.xmpp.single.DBChatRoomMessage;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's right-item listener, so swipe actions on rows come back to
 * onRightItemClick.
 */
public class FragmentPKChat extends Fragment implements
        ChallengeMsgAdapter.onRightItemClickListener {
    private static final String TAG = FragmentPKChat.class.getSimpleName();

    private View mView;

    private SwipeListView_v1 mListView;
    private TextView tvNoMessage;

    private FragmentPKChatAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. notifyDataSetChanged refills it in place, so the adapter
     * keeps the same list object.
     */
    private List<DBChatRoomMessage> mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_chat_tribe_view, null);
        initView();
        return mView;
    }

    private void initView() {

        mListView = (SwipeListView_v1) mView.findViewById(R.id.mListView);
        tvNoMessage = (TextView) mView.findViewById(R.id.tv_no_message);

        mList = new ArrayList<DBChatRoomMessage>();
        mAdapter = new FragmentPKChatAdapter(getActivity(), mList, this);
        mListView.setAdapter(mAdapter);
        // Registers the listener whose onHeadRefresh reloads the list with isRefresh true.
        mListView.setonRefreshListener(refreshListener, true, false);

        // The first load passes false, so it never ends a header refresh.
        getChatRoomList(false);
    }


    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int position) {
            // Row positions sit one above mList indices: position 1 reads mList.get(0).
            DBChatRoomMessage chatRoomMsg = mList.get(position - 1);
            if (chatRoomMsg != null) {
                // Only circleid and circlename are filled; the room's userId holds the circle id.
                Circle circle = new Circle();
                circle.circleid = chatRoomMsg.userId;
                circle.circlename = chatRoomMsg.nickname;
                if (circle != null) {
                    ChatPKActivity.actionLaunch(getActivity(), circle);
                }
            }
        }

        @Override
        public void onHeadRefresh() {
            getChatRoomList(true);
        }

        @Override
        public void onFootRefresh() {

        }
    };


    @Override
    public void onRightItemClick(View v, int position) {
        // Unlike the item-click handler, this position indexes mList directly.
        DBChatRoomMessage item = mList.get(position);
        if (item != null) {
            Logger.d(TAG, "item userid:" + item.userId);
            deleteChatRoomForSingle(item);
        }
    }

    /**
     * Issues two independent database calls. The first marks the user's unread circle messages for
     * this room as read, and its result is ignored. The second clears the room-type "4" messages.
     * Only a successful clear sends the broadcast, and mList is not changed here.
     */
    public void deleteChatRoomForSingle(final DBChatRoomMessage item) {
        DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(getActivity()), item.userId, new IDBCallback<Integer>() {
            @Override
            public void exception(Exception e, ICancelable... cancelables) {

            }

            @Override
            public void canceled() {

            }

            @Override
            public void success(Integer callback, ICancelable... cancelables) {

            }
        });
        DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(Users.getUserid(getActivity()), item.userId, "4", new IDBCallback<Void>() {

            @Override
            public void exception(Exception e, ICancelable... cancelables) {
                Logger.d(TAG, "deleteChatRoom exception:");
            }

            @Override
            public void canceled() {

            }

            @Override
            public void success(Void callback, ICancelable... cancelables) {
                // The fragment may be detached by the time the database answers; in that case
                // nothing is sent.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent("refresh_single_lastmessage");
                        activity.sendBroadcast(intent);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * isRefresh is true for pull-to-refresh, and then every outcome ends the header refresh. The
     * first load passes false.
     */
    public void getChatRoomList(final boolean isRefresh) {
        final String selfId = Users.getUserid(getActivity());

        DBChatRoomMessage chatMessage = new DBChatRoomMessage();
        chatMessage.roomType = "4";
        chatMessage._uid = selfId;
        // The query is scoped to selfId and uses a template record with room type "4".
        DBChatRoomMessageApi.getInstance().getChatRoomMeaageList(selfId, chatMessage, new IDBCallback<List<DBChatRoomMessage>>() {

            @Override
            public void exception(Exception e, ICancelable... cancelables) {
                onRefreshHeadComplete(isRefresh);
                Logger.d(TAG, "exception:" + e.toString());
            }

            @Override
            public void canceled() {
                onRefreshHeadComplete(isRefresh);
            }

            @Override
            public void success(final List<DBChatRoomMessage> callback, ICancelable... cancelables) {
                Logger.d(TAG, "success----callback--->:" + callback);
                // If the fragment is detached, the method returns without ending a header refresh.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // A non-empty result still needs the server check, so it moves to the UI thread
                // and calls taskGetPKListByUser. A null or empty result is shown directly, which
                // empties the list and shows the no-message text.
                if (callback != null && callback.size() > 0) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            taskGetPKListByUser(callback, isRefresh);
                        }
                    });
                } else {
                    onRefreshHeadComplete(isRefresh);
                    notifyDataSetChanged(callback);
                }
            }
        });
    }

    /**
     * The visibility change is always posted to the UI thread, so this can be called from any
     * thread. It does nothing once the fragment is detached.
     */
    private void showNoMessageView(final boolean isShown) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShown) {
                    tvNoMessage.setVisibility(View.VISIBLE);
                } else {
                    tvNoMessage.setVisibility(View.GONE);
                }
            }
        });
    }

    private void onRefreshHeadComplete(boolean isRefresh) {
        // Only a pull-to-refresh starts the header animation, so only then is it ended.
        if (isRefresh) {
            mListView.onRefreshHeadComplete();
        }
    }

    private void taskGetPKListByUser(final List<DBChatRoomMessage> listChatRoom, final boolean isRefresh) {
        // Every outcome ends a header refresh first.
        CircleApi.getInstance(getActivity()).listByUser(Users.getUserid(getActivity()), "pk", new ResultCallback<Page<Circle>>() {
            @Override
            public void onException(final Result<Page<Circle>> e) {
                onRefreshHeadComplete(isRefresh);
                Logger.d(TAG, "onException");
            }

            @SuppressWarnings("unused")
            @Override
            public void onEntitySuccess(Result<Page<Circle>> pagecircle) {
                onRefreshHeadComplete(isRefresh);
                // Only rooms whose circle the server still lists are shown, so an empty server list
                // empties the display. A null server list, or an empty local list, leaves it
                // unchanged.
                if (pagecircle.data.list != null) {
                    List<DBChatRoomMessage> mtempList = new ArrayList<DBChatRoomMessage>();
                    if (listChatRoom.size() != 0) {
                        for (DBChatRoomMessage item : listChatRoom) {
                            Circle probe = new Circle();
                            probe.circleid = item.userId;
                            // indexOf uses Circle.equals to compare each listed circle against a
                            // probe that carries only circleid, taken from the room's userId.
                            int index = pagecircle.data.list.indexOf(probe);
                            if (index != -1) {
                                Circle circle = pagecircle.data.list.get(index);
                                item.nickname = circle.circlename;
                                // standby holds progress_flag as text.
                                item.standby = circle.pk_info.progress_flag + "";
                                int number = circle.pk_info.from_info.supportcnt + circle.pk_info.to_info.supportcnt;
                                // lastMessage packs three values joined by hyphens: the role, the
                                // total support count of both sides, and pk_index. Example:
                                // my_role 1, supportcnt 3 and 4, and pk_index 2 give "1-7-2".
                                item.lastMessage = circle.pk_info.my_role + "-" + number + "-" + circle.pk_info.pk_index;
                                mtempList.add(item);
                            }
                        }
                        notifyDataSetChanged(mtempList);
                    }
                }
            }

            @SuppressWarnings("unused")
            @Override
            public void onEntityError(Result<Page<Circle>> pagecircle) {
                onRefreshHeadComplete(isRefresh);
                // Errors are only logged; the shown list stays as it was.
                Logger.d(TAG, "onEntityError" + pagecircle.error_msg);
            }
        });
    }

    /**
     * Refills mList on the UI thread and tells the adapter; a null list leaves it empty. Returns
     * without changes if the fragment is detached.
     */
    private void notifyDataSetChanged(final List<DBChatRoomMessage> list) {
        Logger.d(TAG, "notifyDataSetChanged");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mList.clear();
                if (list != null)
                    mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                // The empty-state text is shown exactly when mList ends up empty.
                if (mList.size() > 0)
                    showNoMessageView(false);
                else
                    showNoMessageView(true);
            }
        });
    }
}
