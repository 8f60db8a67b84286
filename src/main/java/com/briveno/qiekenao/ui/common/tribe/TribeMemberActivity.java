/*
 * Shows a tribe's members in a grid, loads them from CircleApi when the screen opens, and lets
 * members invite friends or, when inTribeFlag is 2, remove members after a long press and a
 * confirm dialog. The intent extras give circleId and inTribeFlag, which the layout setup and the
 * first load both read. Invites go out to SelectFriendActivity and come back through
 * onActivityResult. Kicks rely on userId and position_ being stored at long press. A successful
 * invite or kick sets isModify, and leaving the screen then returns the current mList to the
 * caller.
 */
package com.briveno.qiekenao.ui.common.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.TribeMemberAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;

import common.http.entry.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the loaded members in mList, which is the same list object the adapter renders, so each
 * change to mList is followed by notifyDataSetChanged.
 */
public class TribeMemberActivity extends BaseFlingBackActivity implements View.OnClickListener {

    private TextView tvTitle;
    private Button btnBack;
    private String circleId;// 部落id
    private GridView mGridView;
    private TribeMemberAdapter adapter;
    private List<User> mList;
    /**
     * Passed to setResult as the result code, not used as a request code, so the caller must check
     * resultCode against this value.
     */
    public final static int REQUEST_MEMBER = 100;
    private RelativeLayout rlBottom;
    private ImageView ivDelete;
    private TextView tvBottomTitle;
    private int inTribeFlag;// 1表示普通成员，2表示管理员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the visibility check and the member load below, since both read circleId
        // and inTribeFlag set here.
        onNewIntent(getIntent());
        setContentView(R.layout.activity_tribe_member);
        mList = new ArrayList<>();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        mGridView = (GridView) findViewById(R.id.tribe_member_grid);
        // 底部的添加item
        rlBottom = (RelativeLayout) findViewById(R.id.ll_bottom);
        ivDelete = (ImageView) findViewById(R.id.iv_bottom_right);
        ivDelete.setVisibility(View.GONE);
        findViewById(R.id.btn_option).setVisibility(View.INVISIBLE);
        tvBottomTitle = (TextView) findViewById(R.id.tv_bottom_title);
        tvBottomTitle.setText(mContext.getString(R.string.add_tribe_member));
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.add_member_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvBottomTitle.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setText(getResources().getString(R.string.tribe_member));
        adapter = new TribeMemberAdapter(mContext, mList);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(itemListener);
        mGridView.setOnItemLongClickListener(itemLongListener);
        btnBack.setOnClickListener(this);
        rlBottom.setOnClickListener(this);
        // The add row is shown for flag 1 or 2, and the flag defaults to 1 when the extra is
        // missing, so the row is hidden only when a caller passes some other value.
        if (inTribeFlag == 1 || inTribeFlag == 2) {
            rlBottom.setVisibility(View.VISIBLE);
        } else {
            rlBottom.setVisibility(View.GONE);
        }
        // Index 0 is the confirm entry, which is why the click handler treats positon 0 as the
        // confirm choice.
        String[] items = {getString(R.string.ok), getString(R.string.cancel)};
        listDialog = new SimpleListDialog(mContext, items, new ListDialog.IOnListItemClickListener() {

            @Override
            public void onListItemClick(ListDialog dialog, int positon) {
                dialog.dismiss();
                if (positon == 0) {// 确定
                    // userId and position_ come from the last long press, because one dialog
                    // instance is reused for every member.
                    teskKickedCircle(circleId, userId, position_);
                }
            }
        });
        // The loading dialog is shown here, and each of the three callback branches in
        // taskTribeMember hides it again.
        isShowDialog(true);
        taskTribeMember(circleId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The key is spelled "cricleId" here and in actionLaunch, and both spellings must stay
        // identical or circleId becomes null.
        circleId = intent.getStringExtra("cricleId");
        inTribeFlag = intent.getIntExtra("inTribeFlag", 1);
    }

    /**
     * Casts context to Activity to start for a result, so a non-Activity context throws
     * ClassCastException.
     */
    public static void actionLaunch(Context context, String circleId, int inTribeFlag, int requestCode) {
        Intent intent = new Intent(context, TribeMemberActivity.class);
        intent.putExtra("cricleId", circleId);
        intent.putExtra("inTribeFlag", inTribeFlag);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position indexes mList directly, since the adapter was built on this same
            // list.
            User user = mList.get(position);
            PersonalHomeActivity.actionLaunch(mContext, user.userid);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Without any successful invite or kick, the screen finishes without setting a
                // result.
                if (isModify) {
                    Intent intent = new Intent(mContext, TribeManagerActivity.class);
                    // mList is an ArrayList, which is Serializable, so it can be put into the
                    // intent with this cast.
                    intent.putExtra("member", (Serializable) mList);
                    setResult(TribeMemberActivity.REQUEST_MEMBER, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.ll_bottom:
                // REQUESTCODE_TRIBE must match the check in onActivityResult. Current member ids
                // are passed along with the tribe id.
                SelectFriendActivity.actionLaunch(mContext, 2, circleId, SelectFriendActivity.REQUESTCODE_TRIBE,
                        getUserIds(mList));
                break;
            default:
                break;
        }
    }

    /**
     * 得到已选中成员的id
     */
    private String[] getUserIds(List<User> userIds) {
        // Keeps list order: for example, members with ids "a" and "b" give ["a", "b"], and an
        // empty list gives an empty array.
        String[] ids = new String[userIds.size()];
        for (int i = 0; i < userIds.size(); i++) {
            ids[i] = userIds.get(i).userid;
        }
        return ids;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回结果
        if (requestCode == SelectFriendActivity.REQUESTCODE_TRIBE) {
            if (data != null) {
                String userIds = data.getStringExtra("userIds");
                // A null or empty selection skips the invite call entirely.
                if (!TextUtils.isEmpty(userIds)) {
                    teskInviteAddCircle(circleId, userIds);
                }
            }
        }
    }

    /**
     * Set to true only by a successful invite or kick, and checked on back to decide whether the
     * member list is sent back.
     */
    private boolean isModify;
    private SimpleListDialog listDialog;
    private String userId;
    private int position_;
    private AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only flag 2 may remove members, and the admin's own entry, matched against
            // TribeManagerActivity.adminUserId, is refused.
            if (inTribeFlag == 2) {
                User user = mList.get(position);
                if (user.userid.equals(TribeManagerActivity.adminUserId)) {
                    Toast.makeText(mContext, getResources().getString(R.string.not_remove_oneself), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String title = getResources().getString(R.string.is_remove_member) + user.nickname;
                    listDialog.getTitleView().setText(title);
                    listDialog.show();
                    userId = user.userid;
                    position_ = position;
                }
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.remove_member_tip), Toast.LENGTH_SHORT)
                        .show();
            }
            // Returning true consumes the long press, so no item click fires after it.
            return true;
        }
    };
    
    private void taskTribeMember(String circleId) {
        CircleApi.getInstance(mContext).memberList(circleId, new ResultCallback<Page<User>>() {

            @Override
            public void onException(Result<Page<User>> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntityError(Result<Page<User>> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Page<User>> entity) {
                isShowDialog(false);
                // mList is replaced only when total is above zero, so with a total of 0 the grid
                // keeps its current entries.
                if (entity.data.total > 0) {
                    mList.clear();
                    mList.addAll(entity.data.list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void teskInviteAddCircle(String circleid, String memberids) {
        isShowDialog(true);
        CircleApi.getInstance(mContext).invite(circleid, memberids, new ResultCallback<Void>() {

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                isModify = true;
                // If the current user is the tribe admin, the member list is reloaded from the
                // server. Otherwise only a toast is shown and mList stays unchanged.
                if (TribeManagerActivity.adminUserId.equals(UserHelper.mUser.userid)) {
                    Toast.makeText(mContext, getResources().getString(R.string.add_friend_success), Toast.LENGTH_SHORT)
                            .show();
                    taskTribeMember(circleId);
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.invite_sent_success), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * memberids is the single userId chosen in the dialog, and position is that member's index in
     * mList at the time of the long press.
     */
    private void teskKickedCircle(String circleid, String memberids, final int position) {
        isShowDialog(true);
        CircleApi.getInstance(mContext).kick(circleid, memberids, new ResultCallback<Void>() {

            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntityError(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, entity.error_msg + "", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                Toast.makeText(mContext, getResources().getString(R.string.success_kick), Toast.LENGTH_SHORT).show();
                isModify = true;
                // Removes the entry by the stored index instead of by id, which relies on mList
                // not changing between the long press and this callback.
                mList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and gets the same result handling as the back button,
        // while other keys go to the base class.
        boolean intercept = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isModify) {
                Intent intent = new Intent(mContext, TribeManagerActivity.class);
                intent.putExtra("member", (Serializable) mList);
                setResult(TribeMemberActivity.REQUEST_MEMBER, intent);
                finish();
            } else {
                finish();
            }
        } else {
            intercept = super.onKeyDown(keyCode, event);
        }
        return intercept;
    }
}
