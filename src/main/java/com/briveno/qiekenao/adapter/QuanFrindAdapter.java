/*
 * Binds a list of User rows to friend-list item views and, depending on the mode integer given at
 * construction, shows intros, invite buttons or selection check boxes. getView reads each row from
 * mQuanList and fills a cached holder. In selecting modes it routes row and check box clicks into
 * onChecked and onUnChecked. Those keep the position-keyed selectFlag map and the selected-user
 * list mMemberArrayList in step and hand that list to the SelectFriendListener. remarkSelectStatus
 * pre-selects users by id, and setInitSelectNum sets how many earlier selections count toward the
 * cap. Section headers appear where a row's pinyin key differs from the previous row's.
 */
package com.briveno.qiekenao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.support.widget.ArrayAdapter;
import common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanFrindAdapter extends ArrayAdapter<User> {
    private final String TAG = "QuanFrindAdapter";
    private ArrayList<User> mQuanList;
    private SelectFriendListener mListener;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Maps a row position to true when that row is checked; a missing key means unchecked, so
     * entries are tied to positions in mQuanList and no longer match if that list is reordered.
     */
    private HashMap<Integer, Boolean> selectFlag;
    /**
     * Selected users in selection order; the same instance is passed to every selectFriendListener
     * call, so the listener sees later changes to it.
     */
    private ArrayList<User> mMemberArrayList;

    private int fromFlag;
    /**
     * Count of selections made before this screen, added to the list size when enforcing the limit
     * in onChecked; stays 0 until setInitSelectNum gets a non-null array.
     */
    private int initNum;
    private SelectFriendActivity.InvokeOverlayCallback mCallback;

    public QuanFrindAdapter(Context context, ArrayList<User> list,
                            SelectFriendListener listener, SelectFriendActivity.InvokeOverlayCallback callback, int flag) {
        super(context, -1);
        mQuanList = list;
        mListener = listener;
        mContext = context;
        fromFlag = flag;
        mCallback = callback;
        mInflater = LayoutInflater.from(mContext);
        mMemberArrayList = new ArrayList<User>();
        selectFlag = new HashMap<Integer, Boolean>();
        Logger.d(TAG, "fromFlag:" + fromFlag);
    }

    public ArrayList<User> getQuanList() {
        return mQuanList;
    }

    public interface SelectFriendListener {
        public void selectFriendListener(ArrayList<User> list);

        public void onItemClickLinstener(int position);

        public void inviteFriend(String name);
    }

    /**
     * Pre-selects each id by probing mQuanList with a User carrying only that userid, so a match
     * depends on User.equals comparing on userid. Ids not found are skipped, while a repeated id
     * or a second call adds the same user to mMemberArrayList again. The listener is told only
     * when the selected list is non-empty afterwards.
     */
    public void remarkSelectStatus(String[] ids) {
        for (String id : ids) {
            User userEntity = new User();
            userEntity.userid = id;
            int index = mQuanList.indexOf(userEntity);
            if (index != -1) {
                selectFlag.put(index, true);
                mMemberArrayList.add(mQuanList.get(index));
            }
        }
        if (mMemberArrayList.size() > 0) {
            mListener.selectFriendListener(mMemberArrayList);
        }
    }

    public void setInitSelectNum(String[] ids) {
        // A null array keeps the previous count.
        if (ids != null) {
            initNum = ids.length;
        }

    }

    @Override
    public int getCount() {
        return mQuanList.size();
    }

    @Override
    public User getItem(int position) {
        return mQuanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is built once per inflated row and stored as the view tag, so recycled views
        // skip the findViewById lookups.
        ItemWiget wiget;
        if (convertView == null) {
            wiget = new ItemWiget();
            convertView = mInflater.inflate(R.layout.layout_frind_list_item, null);
            wiget.alpha = (TextView) convertView.findViewById(R.id.alpha);
            wiget.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            wiget.tvIntro = (TextView) convertView.findViewById(R.id.tv_intro);
            wiget.invite = (TextView) convertView.findViewById(R.id.btn_invite);
            wiget.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avator);
            wiget.py_title_ly = (LinearLayout) convertView.findViewById(R.id.py_title);
            wiget.checkBox = (CheckBox) convertView.findViewById(R.id.choose_friend_checkbox);
            convertView.setTag(wiget);
        } else {
            wiget = (ItemWiget) convertView.getTag();
        }
        try {
            final User userEntity = getItem(position);


            wiget.tvName.setText(userEntity.nickname);
            // Mode 0 is a plain list: the intro is shown and the check box hidden, a row click
            // reports the position to the listener, and an avatar click opens that user's home
            // page.
            if (fromFlag == 0) {
                wiget.tvIntro.setVisibility(View.VISIBLE);
                wiget.tvIntro.setText(userEntity.intro);
                wiget.checkBox.setVisibility(View.GONE);
                // The swap from small to big rewrites avatar on the User object itself, so the
                // change stays in mQuanList; only the first occurrence is replaced.
                if (!TextUtils.isEmpty(userEntity.avatar) && userEntity.avatar.contains("small")) {
                    userEntity.avatar = userEntity.avatar.replaceFirst("small", "big");
                }
                BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                        .loadImageView(wiget.ivAvatar, userEntity.avatar);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mListener.onItemClickLinstener(position);
                    }
                });
                wiget.ivAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PersonalHomeActivity.actionLaunch(mContext, userEntity.userid);
                    }
                });
            } else if (fromFlag == 3 || fromFlag == 4) {
                // Modes 3 and 4 show an invite button instead of a check box; its click sends name
                // in mode 3 and nickname in mode 4 to inviteFriend.
                wiget.checkBox.setVisibility(View.GONE);
                wiget.invite.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(userEntity.avatar) && userEntity.avatar.contains("small")) {
                    userEntity.avatar = userEntity.avatar.replaceFirst("small", "big");
                }
                BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                        .loadImageView(wiget.ivAvatar, userEntity.avatar);
                wiget.invite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String nickName;
                        if (fromFlag == 3) {
                            nickName = userEntity.name;
                        } else {
                            nickName = userEntity.nickname;
                        }
                        mListener.inviteFriend(nickName);
                    }
                });
            } else if (fromFlag == 5) {
                // Mode 5 hides the avatar and loads no image, but still gets the check box
                // handling below.
                wiget.ivAvatar.setVisibility(View.GONE);
            } else {

                // Any other mode only loads the avatar here.
                if (!TextUtils.isEmpty(userEntity.avatar) && userEntity.avatar.contains("small")) {
                    userEntity.avatar = userEntity.avatar.replaceFirst("small", "big");
                }
                BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
                        .loadImageView(wiget.ivAvatar, userEntity.avatar);
            }
            // Every mode except 0, 3 and 4 is a selection mode; the check box state is restored
            // from selectFlag because the view may be recycled from another position.
            if (fromFlag != 0 && fromFlag != 3 && fromFlag != 4) {
                wiget.checkBox.setChecked(selectFlag.get(position) != null);
                final ItemWiget finalWiget = wiget;
                // A row click does not toggle the check box by itself, so the state is flipped
                // here first and then handed to onChecked or onUnChecked.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "onClick position:" + position);
                        if (finalWiget.checkBox.isChecked()) {
                            finalWiget.checkBox.setChecked(false);
                            onUnChecked(position, userEntity);
                        } else {
                            finalWiget.checkBox.setChecked(true);
                            onChecked(position, userEntity, finalWiget.checkBox);
                        }
                    }
                });
                final ItemWiget finalWiget1 = wiget;
                // A tap on the check box has already toggled it when this runs, so its new state
                // decides which handler is called.
                wiget.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "onClick isChecked:" + finalWiget1.checkBox.isChecked());
                        if (finalWiget1.checkBox.isChecked()) {
                            onChecked(position, userEntity, finalWiget1.checkBox);
                        } else {
                            onUnChecked(position, userEntity);
                        }
                    }
                });

            }
            // A header with the pinyin key is shown when the previous row's key does not contain
            // this one, for example keys A then B put a header on B, while A then A hide it. Row 0
            // compares against a single space, so it gets a header unless its key is empty or a
            // space. The overlay callback receives the key each time a header is shown.
            String currentStr = userEntity.mFrindPy;

            String previewStr = (position - 1) >= 0 ? mQuanList.get(position - 1).mFrindPy : " ";
            if (!previewStr.contains(currentStr)) {
                wiget.py_title_ly.setVisibility(View.VISIBLE);
                wiget.alpha.setText(currentStr);
                mCallback.onCallback(currentStr);
            } else {
                wiget.py_title_ly.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            // Any failure while binding is only printed, and the row is still returned, possibly
            // partly filled.
            System.gc();

            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return convertView;
    }

    private void onChecked(int position, User userEntity, CheckBox checkBox) {
        // The check uses the size before adding: with initNum 0 and 18 already selected, 0 + 18 >
        // 18 is false so a 19th is accepted, and the next attempt is refused. On refusal the box
        // is unchecked again, since both callers set it to checked before calling.
        if (mMemberArrayList != null && (initNum + mMemberArrayList.size()) > 18) {
            checkBox.setChecked(false);
            MessageToast.showToast(mContext.getResources()
                    .getString(R.string.have_twtnty_tags), Toast.LENGTH_SHORT);
        } else {
            selectFlag.put(position, true);
            mMemberArrayList.add(userEntity);
            mListener.selectFriendListener(mMemberArrayList);
        }
    }

    private void onUnChecked(int position, User userEntity) {
        // Removal from the list goes through User.equals and drops the first matching entry.
        selectFlag.remove(position);
        mMemberArrayList.remove(userEntity);
        mListener.selectFriendListener(mMemberArrayList);
    }

    /**
     * View holder cached in each row's tag; its fields are filled once, when the row is inflated.
     */
    class ItemWiget {

        TextView tvName, tvIntro, invite, alpha;
        ImageView ivAvatar;
        LinearLayout py_title_ly;
        CheckBox checkBox;
    }

    /**
     * @return the mSelectFriendListener
     */
    public SelectFriendListener getmSelectFriendListener() {
        return mListener;
    }

    /**
     * @param selectFriendListener the mSelectFriendListener to set
     */
    public void setmSelectFriendListener(SelectFriendListener selectFriendListener) {
        // The click listeners read this field when they fire, so a new listener also takes over
        // rows that are already bound.
        this.mListener = selectFriendListener;
    }

}
