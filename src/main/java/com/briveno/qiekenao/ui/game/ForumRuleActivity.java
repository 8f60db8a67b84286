/*
 * Shows a forum's rules and moderators from the Forum passed in the launch intent, and lets a
 * follower ask to become a moderator. initViews reads the forum and puts the admin with roleid 1
 * in the manager row and the others in a list served by ForumRuleAdapter. It also decides whether
 * the apply row is visible. Tapping that row opens the confirmation dialog built in onCreate,
 * whose confirm button sends applyadmin for the forum's id, while tapping the manager icon or a
 * list item opens that user's home page.
 */
package com.briveno.qiekenao.ui.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.FixedListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class ForumRuleActivity extends BaseFlingBackActivity {
    private static final String TAG = ForumRuleActivity.class.getSimpleName();

    /**
     * The forum travels as a Serializable extra under the key "forum", the same key onNewIntent
     * reads back.
     */
    public static void actionLaunch(Context context, Forum forum) {
        Intent intent = new Intent(context, ForumRuleActivity.class);
        intent.putExtra("forum", forum);
        context.startActivity(intent);
    }

    @InjectView(R.id.rl_send_moderator)
    RelativeLayout rlApplyAdmin;
    @InjectView(R.id.iv_manager_icon)
    ImageView ivManIcon;
    @InjectView(R.id.tv_add_moderator)
    TextView tvApplyName;
    @InjectView(R.id.tv_rule)
    TextView tvRule;
    @InjectView(R.id.tv_manager_name)
    TextView tvManName;

    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.iv_add_moderator)
    ImageView ivApplyIcon;
    @InjectView(R.id.btn_back)
    Button btnBack;
    @InjectView(R.id.btn_option)
    Button btnOption;
    @InjectView(R.id.mListView)
    FixedListView mListView;
    @InjectView(R.id.ll_manager)
    LinearLayout llManager;

    private Forum forum;
    private User manUser;
    private List<User> ruleList;
    private ForumRuleAdapter adapter;
    private CustomDialog dialog;

    @Override
    protected void onNewIntent(Intent intent) {
        // initViews calls this with the launch intent, so forum is set before any view is filled.
        // A missing extra leaves it null.
        forum = (Forum) intent.getSerializableExtra("forum");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_rule_view);
        ButterKnife.inject(this);
        // The dialog is built before the views are filled. Its callback reads forum only when a
        // button is pressed.
        initDialog();
        initViews();
    }

    private void initDialog() {
        dialog = new CustomDialog(mContext, getResources().getString(R.string.are_aplay_moderator), "", false, new CustomDialog.IOnClickLinstener() {
            @Override
            public void onClick(Dialog dialog, int position) {
                // Only position 0 sends the application, and every choice dismisses the dialog.
                if (position == 0) {
                    applyadmin(forum.id);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initViews() {
        // Everything below depends on forum. When it is null, only the title and the hidden option
        // button are set up.
        onNewIntent(getIntent());
        ruleList = new ArrayList<>();
        btnOption.setVisibility(View.INVISIBLE);
        tvTitle.setText(R.string.rule_text);
        if (forum != null) {
            String name = null;
            if (forum.admin_list != null && forum.admin_list.size() > 0) {
                // An admin with roleid 1 fills the manager row, and every other admin goes into
                // ruleList. If several have roleid 1, the last one found is the one shown.
                for (User user : forum.admin_list) {
                    if (user.roleid == 1) {
                        manUser = user;
                        name = user.nickname;
                        BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(ivManIcon, user.avatar);
                        tvManName.setText(user.nickname);
                    } else {
                        ruleList.add(user);
                    }
                }
            }
            // The manager row is hidden when no admin has roleid 1 or that admin's nickname is
            // empty.
            if (TextUtils.isEmpty(name)) {
                llManager.setVisibility(View.GONE);
            }
            adapter = new ForumRuleAdapter();
            mListView.setAdapter(adapter);
            if (!TextUtils.isEmpty(forum.rule)) {
                tvRule.setText(forum.rule);
            } else {
                tvRule.setText(getResources().getString(R.string.rule_content));
            }

            //申请版主
            if (forum.admin_flag == 1 || forum.admin_flag == 2 || (ruleList != null && ruleList.size() >= 2)) {
                rlApplyAdmin.setVisibility(View.GONE);
            } else {
                rlApplyAdmin.setVisibility(View.VISIBLE);
            }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (ruleList != null && ruleList.size() != 0) {
                        // The list has no offset here, so position indexes ruleList directly.
                        User user = ruleList.get(position);
                        PersonalHomeActivity.actionLaunch(mContext, user.userid);
                    }
                }
            });
        }
    }

    @OnClick({R.id.btn_back, R.id.rl_send_moderator, R.id.iv_manager_icon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_manager_icon:
                if (manUser != null) {
                    PersonalHomeActivity.actionLaunch(mContext, manUser.userid);
                }
                break;
            case R.id.iv_add_moderator:
            case R.id.rl_send_moderator:
                if (forum != null) {
                    // Only a forum follower (follow_flag 1) gets the confirmation dialog. Anyone
                    // else gets a toast instead.
                    if (forum.follow_flag == 1) {
                        dialog.show();
                    } else {
                        MessageToast.showToast(R.string.alert_no_follow, Toast.LENGTH_SHORT);
                    }
                }
                break;
        }

    }

    /**
     * isShowDialog(true) is paired with isShowDialog(false) in each of the three callbacks, so
     * every outcome ends the indicator it starts.
     */
    private void applyadmin(int id) {
        isShowDialog(true);
        ForumApi.getInstance(mContext).applyadmin(id, new ResultCallback<Void>() {
            @Override
            public void onException(Result<Void> e) {
                isShowDialog(false);
                MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntitySuccess(Result<Void> entity) {
                isShowDialog(false);
                MessageToast.showToast(R.string.send_succres, Toast.LENGTH_SHORT);
            }

            @Override
            public void onEntityError(Result<Void> err) {
                isShowDialog(false);
                MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
            }
        });
    }

    // =================adapter================

    class ForumRuleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads ruleList directly, so the adapter shows the moderators gathered in initViews.
            return ruleList.size();
        }

        @Override
        public Object getItem(int position) {
            return ruleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through the ViewHolder kept in its tag, and inflates a new row
         * only when none is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item, null);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            User user = ruleList.get(position);
            // Shows default_user_icon as the placeholder while the avatar loads.
            BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(viewHolder.ivIcon, user.avatar);
            viewHolder.tvName.setText(user.nickname);
            return convertView;
        }

        class ViewHolder {
            private ImageView ivIcon;
            private TextView tvName;
        }
    }
}
